package com.lemon.faceu.common.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's filter list: its groups in order, its version and the URL prefix the filter
 * packages and icons are downloaded from.
 */
public class FilterGroupData {
    public String pathPrefix;
    private String version;
    /**
     * Starts as an empty list rather than null, so callers can iterate or add groups without a
     * null check.
     */
    private List<FilterGroup> groups = new ArrayList<>();

    public List<FilterGroup> getGroups() {
        return groups;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }
}
