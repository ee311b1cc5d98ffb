/*
 * Contract for a camera preview controller: it is configured through key/value params, facing and
 * a filter or filter name, gets a GLSurfaceView, starts and stops preview, takes raw preview
 * frames and is released.
 */
package com.lemon.faceu.plugin.camera.render;

import android.opengl.GLSurfaceView;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuImageFilter;

public interface CameraController {
    void setParam(String key, String value);
    void startPreview();
    void stopPreview();
    void release();
    void setSurfaceView(GLSurfaceView surfaceView);
    void feedPreviewFrame(byte[] data, int bufferLength, int width, int height);
    void setFilter(GpuImageFilter filter);
    void setFilterName(String filterName);
    void setCameraFacing(int facing);
}
