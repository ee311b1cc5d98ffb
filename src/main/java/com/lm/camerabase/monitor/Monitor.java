package com.lm.camerabase.monitor;

import com.lm.camerabase.utils.Logger;

/**
 * Collects the camera pipeline's measurements; its reporter writes them to the library's log.
 */
public class Monitor {

    /**
     * One instance for the whole process; getInstance never returns null.
     */
    private static final Monitor instance = new Monitor();

    private final Reporter reporter = new Reporter() {
        @Override
        public void report(MonitorEvent event) {
            // Goes through Logger.d, so each event also reaches the report logger when one is set.
            Logger.d("Monitor", event.toString());
        }
    };

    public static Monitor getInstance() {
        return instance;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public interface Reporter {
        void report(MonitorEvent event);
    }
}
