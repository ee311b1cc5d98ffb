package com.lemon.faceu.openglfilter.gpuimage.group;

import com.lemon.faceu.openglfilter.gpuimage.base.FilterGroup;

/**
 * The plain group the camera starts with and wraps single effect filters in.
 */
public class DefaultFilterGroup extends FilterGroup {
}
