package com.lemon.faceu.common.db;

/**
 * Resource group records in the resource database.
 */
public class ResGroupDb {

    private final ResDb resDb;

    public ResGroupDb(ResDb resDb) {
        this.resDb = resDb;
    }
}
