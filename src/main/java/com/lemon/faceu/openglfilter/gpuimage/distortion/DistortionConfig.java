package com.lemon.faceu.openglfilter.gpuimage.distortion;

/**
 * A face-reshape effect's settings, read by FilterLoader.loadDistortionConfig. Its reshape pass
 * is native, so nothing of it is kept on the Java side.
 */
public class DistortionConfig {
}
