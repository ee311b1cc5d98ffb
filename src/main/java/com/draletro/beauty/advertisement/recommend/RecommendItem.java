package com.draletro.beauty.advertisement.recommend;

/**
 * One entry of the recommendation config, identified by its id.
 */
public class RecommendItem {
    private final String id;

    /**
     * Package-private, so items are built within this package, as parseItems does.
     */
    RecommendItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
