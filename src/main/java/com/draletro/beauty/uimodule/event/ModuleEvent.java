package com.draletro.beauty.uimodule.event;

/**
 * An event a module of a page (a panel, a controller) hands to the page it sits in, named by id.
 */
public class ModuleEvent {
    public final String id;

    public ModuleEvent(String id) {
        // The id is stored as given; null is not rejected.
        this.id = id;
    }
}
