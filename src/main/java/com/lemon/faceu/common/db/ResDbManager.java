package com.lemon.faceu.common.db;

/**
 * Resource records in the resource database.
 */
public class ResDbManager {

    private final ResDb resDb;

    public ResDbManager(ResDb resDb) {
        this.resDb = resDb;
    }
}
