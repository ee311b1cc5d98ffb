package com.lemon.faceu.sdk.utils;

/** Mutable holders for values passed out through method arguments. */
public class Refs {

    /**
     * A callee sets value; the caller reads it after the call.
     */
    public static class LongRef {
        public long value;

        public LongRef(long value) {
            this.value = value;
        }
    }

    /**
     * Fields are public and mutable so a callee can fill them in.
     */
    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
