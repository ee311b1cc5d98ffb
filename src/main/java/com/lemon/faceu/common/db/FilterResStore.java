package com.lemon.faceu.common.db;

/**
 * Filter resource records in the filter resource database.
 */
public class FilterResStore {

    private final FilterResDb filterResDb;

    /**
     * Keeps the helper it is given; the store opens no database of its own.
     */
    public FilterResStore(FilterResDb filterResDb) {
        this.filterResDb = filterResDb;
    }
}
