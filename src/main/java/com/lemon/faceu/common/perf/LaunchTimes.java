package com.lemon.faceu.common.perf;

/**
 * Wall-clock stamps (ms) of the launch moments, set by the code that reaches them; 0 until then.
 */
public class LaunchTimes {

    public static long appCreateBeginTime;
    public static long appCreateEndTime;
    public static long appInitTime;
    public static long launchTime;
    public static long mainEnterTime;
    public static long launchStartTime;
    public static long firstResumeTime;
}
