package com.lemon.faceu.common.db;

/**
 * Music resource records in the music resource database.
 */
public class AudioResStore {

    /**
     * The helper is passed in, so the store neither creates nor closes it.
     */
    private final AudioResDb audioResDb;

    public AudioResStore(AudioResDb audioResDb) {
        this.audioResDb = audioResDb;
    }
}
