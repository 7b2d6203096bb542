// Stand-in for the vendor analytics SDK's tracker (outside code, not on this machine): there is no
// analytics server here, so a configured tracker writes each log to the device log.
package com.samsung.a.a.a;

import android.app.Application;
import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final Tracker INSTANCE = new Tracker();
    private static Configuration sConfiguration;

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public static void setConfiguration(Application application, Configuration configuration) {
        if (application == null || configuration == null || configuration.trackingId == null) {
            throw new IllegalArgumentException("application and tracking id are needed");
        }
        sConfiguration = configuration;
    }

    /** 0 once the log is written; -1 while the tracker is not configured. */
    public int sendLog(Map<String, String> log) {
        if (sConfiguration == null) {
            return -1;
        }
        Log.i("SamsungAnalytics", sConfiguration.trackingId + " " + log);
        return 0;
    }
}
