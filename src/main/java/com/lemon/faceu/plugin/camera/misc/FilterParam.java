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
    /**
     * An empty path means the package is not on disk yet, so check it before reading from the
     * folder.
     */
    public String filePath;
    /** The filter group it was picked in, and the part of the face or picture it works on. */
    public long groupId;
    public int detailType;
    /**
     * A colour filter's own shader pair and its default strength, as ResourceFilter takes them
     * (vertex, fragment, extra).
     */
    public String filterName;
    public String filterParams;
    public String defaultStrength;
}
