/*
 * Holds one pending upload task as a sequence id, a type and raw bytes; the copy constructor
 * shares the byte array with its source.
 */
package com.lemon.faceu.common.storage;

public class Payload {

    public Payload() {
    }

    public Payload(Payload rawPayload) {
        sequence = rawPayload.sequence;
        mType = rawPayload.mType;
        mData = rawPayload.mData;
        changeMask = rawPayload.changeMask;
    }

    long sequence;
    int mType;
    byte[] mData;

    int changeMask = 0;

    public byte[] getData() {
        return mData;
    }
}
