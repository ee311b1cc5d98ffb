package com.lemon.faceu.common.storage;

/**
 * Clones go through the Payload copy constructor, so a clone shares mData with the original.
 */
public class PayloadPool extends ObjectCache<Payload> {

    @Override
    protected Payload cloneObject(Payload data) {
        return clonePayload(data);
    }

    public PayloadPool(DbHelper hlp) {
        this.database = hlp;
    }

    /**
     * Only drops the reference; AccountStorage closes the helper.
     */
    public void close() {
        this.database = null;
    }

    DbHelper database;

    protected Payload clonePayload(Payload rawObj) {
        Payload payloadData = new Payload(rawObj);
        return payloadData;
    }
}
