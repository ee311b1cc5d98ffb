package com.draletro.beauty.filterstruct;

import com.draletro.beauty.data.FilterRepository;
import com.lemon.faceu.common.filter.FilterGroupData;

/**
 * The structure of the filter panels (groups and their filters) as FilterRepository keeps it.
 */
public class FilterStructHelper {
    private final FilterRepository repository = new FilterRepository();

    /**
     * The stored structure, or null when none is stored yet. Also starts a refresh from the server.
     */
    public FilterGroupData getStruct() {
        // May be null before the first structure is stored.
        return repository.getData();
    }

    /**
     * Forgets the stored version and fetches the structure anew, whatever the server's version is.
     */
    public void updateStruct() {
        // Reset has to come first, so that getData fetches anew instead of keeping the stored
        // version.
        repository.reset();
        repository.getData();
    }
}
