package com.lemon.faceu.plugin.camera.misc;

/**
 * A loaded filter as the camera applies it: the effect id and type, its resource id, and the
 * folder its package was unpacked to (empty while it is not downloaded).
 */
public class FilterParam {
    public long id;
    public int type;
    public int value;
    public boolean enabled;
    public String filePath;
}
