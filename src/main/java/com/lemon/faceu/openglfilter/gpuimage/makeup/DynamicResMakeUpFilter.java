/*
 * Plays an image sequence as a makeup overlay that advances with wall-clock time while at least
 * one face is detected. updateFrame works out the frame index from elapsed time. It reads that
 * frame from a merged resource pair when the constructor found one, otherwise from a numbered PNG,
 * and uploads it into one reused texture; bindExtraTextures then exposes that texture to the
 * shader. onInit must run before updateFrame so the reader is opened, and a failed open falls back
 * to PNG files. pause only freezes the index while the clock keeps running; resetTiming or losing
 * every face restarts the sequence at frame 0.
 */
package com.lemon.faceu.openglfilter.gpuimage.makeup;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Pair;

import com.lemon.faceu.openglfilter.common.BitmapLoader;
import com.lemon.faceu.openglfilter.config.GlConfig;
import com.lemon.faceu.openglfilter.gpuimage.res.ResMergeReader;
import com.lemon.faceu.openglfilter.gpuimage.res.ResPairUtil;
import com.lemon.faceu.openglfilter.gpuimage.gl.GLHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.Refs;

import java.io.IOException;

public class DynamicResMakeUpFilter extends MakeupFilterBase {
    /**
     * Cast from config.regionConfig, so the constructor throws ClassCastException when the region
     * config is of another kind.
     */
    MakeupConfig.RangeRegionConfig config2;
    /**
     * Null when the directory holds no merged resource pair or its init failed; frames then come
     * from individual PNG files.
     */
    ResMergeReader mergeReader;
    // 片元着色器需要使用的输入图片的Texture
    int textureLocation2;
    /**
     * Texture of the current frame; reused while frames keep the same size, deleted on a size
     * change, a missing frame or onDestroy.
     */
    protected int textureId;
    /**
     * Previous frame's bitmap, handed to readFrame as a candidate for reuse.
     */
    Bitmap lastBitmap;
    int index;
    /**
     * Size of the bitmap in textureId; starting at 0x0 makes the first non-null frame count as a
     * size change.
     */
    protected Refs.Size size;

    /**
     * -1 means no frame is loaded, which forces a load on the next updateFrame.
     */
    int lastIndex;
    /**
     * -1 means the clock starts on the next updateFrame that sees a face.
     */
    long startTime;
    boolean paused;

    public DynamicResMakeUpFilter(String dirPath, final MakeupConfig config) {
        super(dirPath, config);
        mergeReader = null;
        lastIndex = -1;
        textureId = GLHelper.NO_TEXTURE;
        startTime = -1;
        textureLocation2 = -1;
        size = new Refs.Size(0, 0);
        paused = false;

        config2 = (MakeupConfig.RangeRegionConfig) config.regionConfig;
        // A null result means no merged pair exists, leaving mergeReader null.
        Pair<String, String> res = ResPairUtil.findMergeRes(dirPath);
        if (res != null) {
            mergeReader = new ResMergeReader(dirPath + "/" + res.first, dirPath + "/" + res.second);
        }
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;
    }

    @Override
    public void onInit() {
        super.onInit();
        if (mergeReader != null) {
            // A failed init drops the reader, so updateFrame loads per-frame PNGs instead of
            // retrying the merged file.
            try {
                mergeReader.init();
            } catch (IOException e) {
                Logger.e("DynamicResMakeUpFilter", "init merge res reader failed", e);
                mergeReader = null;
            }
        }
        textureLocation2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        textureId = GLHelper.NO_TEXTURE;
    }

    @Override
    public void resetTiming() {
        super.resetTiming();
        // Clearing lastIndex makes the restarted frame 0 load even if it was already showing.
        startTime = -1;
        lastIndex = -1;
    }

    @Override
    public void updateFrame() {
        super.updateFrame();
        // With no faces the clock is cleared so the sequence restarts at frame 0 when a face
        // returns; the current texture is kept.
        if (faceResult.faceCount <= 0) {
            startTime = -1;
            return;
        }

        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        if (!paused) {
            // Index is elapsed milliseconds divided by rangeEnd, e.g. rangeEnd 40 and 1000 ms
            // elapsed gives 25; while paused the previous index stays.
            index = (int) ((System.currentTimeMillis() - startTime) / config2.rangeEnd);
        }
        // Reaching rangeStart wraps to frame 0 and restarts the clock, e.g. rangeStart 25 and
        // index 25 shows frame 0 again.
        if (index >= config2.rangeStart) {
            index = 0;
            startTime = System.currentTimeMillis();
        }
        // A negative index only occurs when the system clock moved backwards past startTime.
        if (index < 0) {
            index = 0;
            Logger.e("DynamicResMakeUpFilter"
                    , "currentTimeMills: %d, mStartTimes: %d", System.currentTimeMillis(), startTime);
        }
        // Only a changed index reloads and re-uploads a bitmap.
        if (lastIndex != index) {
            Bitmap bitmap = null;
            if (mergeReader != null) {
                bitmap = mergeReader.readFrame(index, lastBitmap);
            }
            if (bitmap == null) {
                // PNG fallback name is the config name plus a three-digit index, e.g. index 7
                // gives name_007.png under filterName.
                final String name = String.format(config.name + "_%03d.png", index);
                bitmap = BitmapLoader.loadBitmap(filterName + "/" + name);
            }
            // A new size deletes the texture so uploadTexture allocates fresh storage rather than
            // writing into storage of the old size.
            if (bitmap != null && (bitmap.getWidth() != this.size.width || bitmap.getHeight() != this.size.height)) {
                if (textureId != GLHelper.NO_TEXTURE && !GlConfig.skipPreRelease) {
                    preReleaseTexture();
                }
                GLHelper.deleteTexture(textureId);
                textureId = GLHelper.NO_TEXTURE;
                this.size.width = bitmap.getWidth();
                this.size.height = bitmap.getHeight();
            }
            if (bitmap != null) {
                textureId = GLHelper.uploadTexture(bitmap, textureId, false);
                lastIndex = index;
            } else {
                GLHelper.deleteTexture(textureId);
                textureId = GLHelper.NO_TEXTURE;
                lastIndex = -1;
            }
            lastBitmap = bitmap;
        }
    }

    @Override
    protected void bindExtraTextures(final int texture2) {
        super.bindExtraTextures(texture2);

        // The same frame texture goes on all five extra units, each sampler getting unit index+3;
        // with no texture the samplers get unit 0.
        for (int index = 0; index < 5; ++index) {
            if (textureId != GLHelper.NO_TEXTURE) {
                GLES20.glActiveTexture(extraTextureUnits[index]);
                GLHelper.bindTexture(GLES20.GL_TEXTURE_2D, textureId);
                GLES20.glUniform1i(extraTextureLocations[index], index + 3);
            } else {
                GLES20.glUniform1i(extraTextureLocations[index], 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Deleted before super.onDestroy so the texture is released while the base teardown has
        // not yet run.
        GLHelper.deleteTexture(textureId);
        textureId = GLHelper.NO_TEXTURE;
        super.onDestroy();
    }
}
