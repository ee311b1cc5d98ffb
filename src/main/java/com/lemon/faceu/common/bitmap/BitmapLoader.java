/*
 * Loads Bitmaps from five kinds of input: a fetched FileSource resource whose bytes are run
 * through a key before decoding, a fetched resource decoded as-is, a local file, an app asset, and
 * a video file's thumbnail. Every loader first asks AppContainer's bitmap cache, keyed by path or
 * uri, the FileSource (or null) and the target spec, and returns a hit without touching storage.
 * Only loadEncoded and loadStream write results back, both under the key (uri, src, null), so
 * either can return a bitmap the other cached. Caught failures are logged and become a null
 * result.
 */
package com.lemon.faceu.common.bitmap;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.cache.FileUtils;
import com.lemon.faceu.common.resource.ResourceFetcher;
import com.lemon.faceu.sdk.source.FileSource;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.Refs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    private static final String TAG = "LoadUtil";

    /**
     * On a cache miss, ResourceFetcher fills size with the resource length and returns a stream,
     * and that length sizes the exact read in decodeFromStream. A null stream only logs and
     * returns null. Once a stream is open it is closed in every case, and any exception from
     * reading or decoding is logged and gives null.
     */
    public static Bitmap loadEncoded(FileSource src, String uri, byte[] key) {
        Bitmap bitmap = AppContainer.getInstance().getBitmap(uri, src, null);
        if (bitmap != null) {
            Logger.debug(TAG, "find bitmap from cache");
        } else {
            Logger.debug(TAG, "load Encode Interal file: " + uri);
            Refs.LongRef size = new Refs.LongRef(0L);
            InputStream inStream = ResourceFetcher.fetch(src, FileUtils.toUri(uri), size);
            if (inStream == null) {
                Logger.debug(TAG, "can't inputStream for url: " + uri);
            } else {
                try {
                    // The long size is narrowed to int; a negative result makes the buffer
                    // allocation in decodeFromStream throw, and the catch below turns that into
                    // null.
                    int originalLength = (int) size.value;
                    Logger.info(TAG, "file size: " + originalLength);
                    bitmap = decodeFromStream(inStream, originalLength, key);
                } catch (Exception e) {
                    Logger.error(TAG, "exception on load from file, " + e.getMessage());
                    bitmap = null;
                } finally {
                    CommonUtil.closeQuietly(inStream);
                }

                // Only a decoded bitmap is cached, so a failed load goes back to storage on the
                // next call.
                if (bitmap != null) {
                    AppContainer.getInstance().putBitmap(uri, src, null, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Reads exactly length bytes, looping over read calls. A stream that ends early is logged and
     * yields null without decoding. The buffer goes through decodeBytes with the key before
     * BitmapFactory sees it.
     */
    public static Bitmap decodeFromStream(InputStream inStream, int length, byte[] key) throws IOException {
        Bitmap bitmap = null;

        byte[] buffer = new byte[length];
        int readNum = 0;
        int n;
        // The loop also stops when read returns 0 or -1, leaving readNum short so the error branch
        // runs. For length 0 the loop never runs and the empty buffer goes on to decodeBytes and
        // BitmapFactory.
        while (readNum < length && (n = inStream.read(buffer, readNum, length - readNum)) > 0) {
            readNum += n;
        }
        if (readNum != length) {
            Logger.error(TAG, "origin file size: %d, read length: %d", length, readNum);
        } else {
            // decodeBytes gets the buffer and key and its return value is not used; BitmapFactory
            // then decodes that same buffer.
            CommonUtil.decodeBytes(buffer, key); //解码
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        }

        return bitmap;
    }

    /**
     * Follows the same fetch, close and cache path as loadEncoded, but BitmapFactory reads the
     * stream directly, so the size filled by ResourceFetcher is never read.
     */
    public static Bitmap loadStream(FileSource src, String uri) {
        Bitmap bitmap = AppContainer.getInstance().getBitmap(uri, src, null);
        if (bitmap != null) {
            Logger.debug(TAG, "find bitmap from cache");
        } else {
            Refs.LongRef size = new Refs.LongRef(0L);
            InputStream inStream = ResourceFetcher.fetch(src, FileUtils.toUri(uri), size);
            if (inStream == null) {
                Logger.debug(TAG, "can't inputStream for url: " + uri);
            } else {
                try {
                    try {
                        // An OutOfMemoryError on the first decode triggers one more decodeStream
                        // call on the same stream. An Error from that second call, or any other
                        // Error or Exception, is logged and yields null.
                        bitmap = BitmapFactory.decodeStream(inStream);
                    } catch (OutOfMemoryError outOfMemoryError) {
                        bitmap = BitmapFactory.decodeStream(inStream);
                    }
                } catch (Error error) {
                    Logger.error(TAG, "load failed!" + error.getMessage());
                    bitmap = null;
                } catch (Exception e) {
                    Logger.error(TAG, "load failed!" + e.getMessage());
                    bitmap = null;
                } finally {
                    CommonUtil.closeQuietly(inStream);
                }

                if (bitmap != null) {
                    AppContainer.getInstance().putBitmap(uri, src, null, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Reads the cache with target in the key but never stores, so each miss decodes from disk
     * again; a missing file returns null. A null target decodes at full size. Otherwise a
     * bounds-only pass reads the dimensions to pick inSampleSize, a second pass decodes, and a
     * result smaller than the target is stretched.
     */
    public static Bitmap loadFile(String path, BitmapSpec.Target target) {
        Bitmap bitmap = AppContainer.getInstance().getBitmap(path, null, target);
        if (bitmap == null) {
            File file = new File(path);
            if (!file.exists()) {
                Logger.debug(TAG, "file not exists");
            } else {
                try {
                    if (target != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, options);

                        options.inSampleSize = 1;
                        if (options.outHeight > target.height
                                || options.outWidth > target.width) {
                            // The divisor depends on orientation: a wider-than-tall source divides
                            // its height by target.height, otherwise its width by target.width.
                            // Example: 4000x3000 with a 1000x1000 target gives
                            // Math.round(3000/1000f) = 3, while 1200x1000 gives
                            // Math.round(1000/1000f) = 1.
                            if (options.outWidth > options.outHeight) {
                                options.inSampleSize = Math.round((float) options.outHeight / target.height);
                            } else {
                                options.inSampleSize = Math.round((float) options.outWidth / target.width);
                            }
                        }

                        options.inJustDecodeBounds = false;
                        bitmap = BitmapFactory.decodeFile(path, options);

                        // After the real decode, outWidth and outHeight hold the decoded size. If
                        // either is below the target, the bitmap is stretched to exactly
                        // target.width by target.height, without keeping the aspect ratio. The
                        // unscaled bitmap is recycled only when createScaledBitmap returned a
                        // different object.
                        if (options.outHeight < target.height
                                || options.outWidth < target.width) {
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, target.width,
                                    target.height, true);
                            if (scaledBitmap != bitmap) {
                                bitmap.recycle();
                                bitmap = scaledBitmap;
                            }
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "exception on load from file, " + e.getMessage());
                    bitmap = null;
                }
            }
        }

        return bitmap;
    }

    /**
     * Mirrors loadFile for files opened through the app's AssetManager, with the same sample-size
     * rule and a cache lookup but no store. Each decode opens the asset again because the bounds
     * pass consumes its stream. Only IOException is caught here.
     */
    public static Bitmap loadAsset(String path, BitmapSpec.AssetTarget target) {
        Bitmap bitmap = AppContainer.getInstance().getBitmap(path, null, target);
        if (bitmap != null) {
            Logger.debug(TAG, "find bitmap from cache");
        } else {
            AssetManager assetMng = AppContainer.getInstance().getContext().getAssets();
            try {
                if (target != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(assetMng.open(path), null, options);
                    options.inSampleSize = 1;
                    if (options.outHeight > target.height
                            || options.outWidth > target.width) {
                        if (options.outWidth > options.outHeight) {
                            options.inSampleSize = Math.round((float) options.outHeight / target.height);
                        } else {
                            options.inSampleSize = Math.round((float) options.outWidth / target.width);
                        }
                    }

                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeStream(assetMng.open(path), null, options);

                    // Stretching runs only on a non-null decode, and here the pre-scale bitmap is
                    // not recycled.
                    if (bitmap != null && (options.outHeight < target.height
                            || options.outWidth < target.width)) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, target.width,
                                target.height, true);
                    }
                } else {
                    bitmap = BitmapFactory.decodeStream(assetMng.open(path));
                }
            } catch (IOException e) {
                Logger.error(TAG, "load assert failed, " + e.getMessage());
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Uses the kind from a VideoTarget when it is positive, and FULL_SCREEN_KIND otherwise,
     * including for a plain Target or null. Like loadFile, it reads the cache without storing and
     * stretches a thumbnail that is smaller than the target on either axis to the exact target
     * size.
     */
    public static Bitmap loadVideoThumb(String path, BitmapSpec.Target target) {
        Bitmap bitmap = AppContainer.getInstance().getBitmap(path, null, target);
        if (bitmap == null) {
            File file = new File(path);
            if (!file.exists()) {
                Logger.debug(TAG, "file not exists");
            } else {
                try {
                    int kind = MediaStore.Images.Thumbnails.FULL_SCREEN_KIND;
                    if (target instanceof BitmapSpec.VideoTarget) {
                        kind = ((BitmapSpec.VideoTarget) target).kind;
                        if (kind <= 0) {
                            kind = MediaStore.Images.Thumbnails.FULL_SCREEN_KIND;
                        }
                    }
                    bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
                    if (target != null
                            && (bitmap.getHeight() < target.height || bitmap.getWidth() < target.width)) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, target.width,
                                target.height, true);
                        if (scaledBitmap != bitmap) {
                            bitmap.recycle();
                            bitmap = scaledBitmap;
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "exception on load from file, " + e.getMessage());
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }
}
