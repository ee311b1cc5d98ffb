package com.lemon.faceu.common.db;

/**
 * Per-resource values kept in the resource database.
 */
public class UpgradeDb {

    private final ResDb resDb;

    public UpgradeDb(ResDb resDb) {
        this.resDb = resDb;
    }
}
