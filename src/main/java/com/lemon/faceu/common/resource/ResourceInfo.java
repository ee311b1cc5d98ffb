package com.lemon.faceu.common.resource;

/**
 * One downloaded resource as the resource database records it; its files are unpacked under
 * <resource dir>/<id>_<version>, and state 0 marks it as no longer in use.
 */
public class ResourceInfo {
    /**
     * id and version name the folder together. For example, id 12 with version 3 gives <resource
     * dir>/12_3.
     */
    private final long id;
    private final int version;
    private final int state;

    public ResourceInfo(long id, int version, int state) {
        this.id = id;
        this.version = version;
        this.state = state;
    }

    public long getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public int getState() {
        return state;
    }
}
