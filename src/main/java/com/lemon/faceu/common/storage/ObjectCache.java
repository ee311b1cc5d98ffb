package com.lemon.faceu.common.storage;

/**
 * Base of the stores that hand out copies of their objects; cloneObject makes the copy.
 */
public abstract class ObjectCache<T> {

    protected abstract T cloneObject(T original);
}
