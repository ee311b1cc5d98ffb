package com.draletro.beauty.gallery.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.draletro.beauty.albumimport.DecorateGalleryPictureFragment;
import com.draletro.beauty.gallery.model.GalleryManager;
import com.draletro.beauty.gallery.model.GalleryMedia;
import com.draletro.beauty.uimodule.base.BaseActivity2;
import com.draletro.beauty.uimodule.base.BaseFragment;
import com.lemon.faceu.common.bitmap.BitmapSpec;
import com.lemon.faceu.common.image.ImageLoader;
import com.lemon.faceu.common.resource.ResourceFetcher;
import com.lemon.faceu.sdk.callback.ImageLoadCallbacks;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.moru.cdfe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery page: the pictures (or videos, by "query_media_type") of the folder named
 * "folder_name", newest first. In "get_path_mode" (the camera's album import) a tap opens the
 * decorate page over the grid with the item's path as "file_path"; the page gets the keys first,
 * and a Back it does not use returns to the grid.
 */
public class GalleryEntryUI extends BaseActivity2 {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<GalleryMedia.MediaItem> items = new ArrayList<>();

    private MediaAdapter adapter;

    private boolean getPathMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery_entry;
    }

    @Override
    protected void initContentView(FrameLayout container, Bundle savedInstanceState) {
        Intent intent = getIntent();
        final String folderName = intent.getStringExtra("folder_name");
        // Images only unless the intent asks otherwise.
        final int mediaType = intent.getIntExtra("query_media_type", GalleryMedia.TYPE_IMAGE);
        getPathMode = intent.getBooleanExtra("get_path_mode", false);
        GridView gridView = (GridView) container.findViewById(R.id.gv_gallery_media);
        adapter = new MediaAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items, which changes only on the main thread together with
                // notifyDataSetChanged.
                onMediaClicked(items.get(position));
            }
        });
        // Must run before the worker calls getInstance, which is null before init.
        GalleryManager.init(this);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                GalleryManager manager = GalleryManager.getInstance();
                final List<GalleryMedia.MediaItem> found;
                // The lock is held across set, query and restore, so no other caller's query runs
                // with this page's type. Restoring the old type leaves other users, such as
                // getLatestItem, with their own setting.
                synchronized (manager) {
                    int oldMediaType = manager.getMediaType();
                    int oldFetchType = manager.getFetchType();
                    manager.setQueryType(mediaType, folderName != null
                            ? GalleryManager.FETCH_FOLDER : GalleryManager.FETCH_ALL);
                    // Limit 0 reads every item.
                    found = manager.query(folderName, 0);
                    manager.setQueryType(oldMediaType, oldFetchType);
                }
                // items is only changed on the main thread, and always with a notify right after,
                // so the grid's positions stay valid.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        items.clear();
                        items.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, "gallery_query");
    }

    private void onMediaClicked(GalleryMedia.MediaItem item) {
        // Outside get-path mode a tap does nothing.
        if (getPathMode) {
            Bundle args = new Bundle();
            args.putString("file_path", item.getPath());
            DecorateGalleryPictureFragment page = new DecorateGalleryPictureFragment();
            page.setArguments(args);
            // Back stack entry so that Back pops the page and returns to the grid.
            // commitAllowingStateLoss keeps a tap after the state is saved from throwing, though
            // the transaction may then be lost.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page)
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The top page in the content container gets the key first; when it doesn't handle it, the
        // activity does, and Back pops the page.
        Fragment page = getSupportFragmentManager().findFragmentById(android.R.id.content);
        return page instanceof BaseFragment && ((BaseFragment) page).onKeyDown(keyCode, event)
                || super.onKeyDown(keyCode, event);
    }

    private class MediaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ImageView imageView;
            // Recycled views are always ImageViews created below.
            if (convertView instanceof ImageView) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Three cells per row, sized from the grid's width when the view is created.
                int size = parent.getWidth() / 3;
                imageView.setLayoutParams(new GridView.LayoutParams(size, size));
            }
            GalleryMedia.MediaItem item = items.get(position);
            // The tag records which item the view shows now; the load callback checks it, so a
            // late bitmap for a recycled view is dropped.
            imageView.setTag(item.getPath());
            // Clears the recycled picture while the new one loads.
            imageView.setImageBitmap(null);
            BitmapSpec.Target target;
            String uri;
            if (item.getType() == GalleryMedia.TYPE_VIDEO) {
                BitmapSpec.VideoTarget videoTarget = new BitmapSpec.VideoTarget();
                videoTarget.kind = android.provider.MediaStore.Images.Thumbnails.MINI_KIND;
                target = videoTarget;
                uri = "video://" + item.getPath();
            } else {
                target = new BitmapSpec.Target();
                uri = "file://" + item.getPath();
            }
            // At least 1, so a grid not yet laid out still asks for a valid size; for example, a
            // width of 1080 gives 360 x 360.
            target.width = Math.max(1, parent.getWidth() / 3);
            target.height = target.width;
            final String path = item.getPath();
            ImageLoader.getInstance().load(uri, target, ResourceFetcher.getDefault(),
                    new ImageLoadCallbacks.ImageLoadListener() {
                        @Override
                        public void onImageLoaded(String s, final Bitmap bitmap) {
                            // The bitmap is set on the main thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (path.equals(imageView.getTag())) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    });
            return imageView;
        }
    }
}
