package com.lm.camerabase.event;

/**
 * A numbered event of the camera pipeline with optional int arguments (16 detection started, 29
 * detection done with face count, copy ms and detect ms). All of them share the id {@link #ID}.
 */
public class Event extends CameraEvent {
    public static final String ID = "CameraBaseEvent";

    public final int type;
    public final int[] args;

    private Event(int type, int[] args) {
        this.type = type;
        this.args = args;
    }

    public static Event create(int type) {
        // An empty array, never null, so listeners can read args.length without a check.
        return new Event(type, new int[0]);
    }

    /**
     * args is kept as given, not copied; change it after posting and listeners see the change.
     */
    public static Event createWithArgs(int type, int[] args) {
        return new Event(type, args);
    }

    @Override
    public String getId() {
        return ID;
    }
}
