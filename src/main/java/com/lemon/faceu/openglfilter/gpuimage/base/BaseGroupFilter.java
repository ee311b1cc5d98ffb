package com.lemon.faceu.openglfilter.gpuimage.base;

/**
 * The camera's base filter slot: a group kept across effect changes, drawing its filters (the
 * image unchanged while it has none).
 */
public class BaseGroupFilter extends FilterGroup {
}
