package com.lm.camerabase.monitor;

/**
 * One measurement of the camera pipeline: its type (13 frame in, 14 frame accepted, 15 detection
 * started, 17 detection done, 22 first frame, 23 preview fps, 24 detection fps) with a count or
 * a flag.
 */
public class MonitorEvent {
    public final int type;
    public final int count;
    public final boolean flag;

    /**
     * Only the factories build events: withCount leaves flag false and withFlag leaves count 0, so
     * readers look at the field the type uses.
     */
    private MonitorEvent(int type, int count, boolean flag) {
        this.type = type;
        this.count = count;
        this.flag = flag;
    }

    /**
     * An event that carries neither a count nor a flag.
     */
    public static MonitorEvent create(int type) {
        return new MonitorEvent(type, 0, false);
    }

    public static MonitorEvent withCount(int type, int count) {
        return new MonitorEvent(type, count, false);
    }

    public static MonitorEvent withFlag(int type, boolean flag) {
        return new MonitorEvent(type, 0, flag);
    }

    @Override
    public String toString() {
        return "MonitorEvent{type=" + type + ", count=" + count + ", flag=" + flag + "}";
    }
}
