// Stand-in for the vendor analytics SDK's tracker (outside code, not on this machine): one tracker
// a process, made from the configuration; its executor holds the configuration as its settings.
package analytics;

import android.app.Application;

import tracker.TrackerExecutor;

public class AnalyticsTracker {
    public static AnalyticsTracker instance;

    public final TrackerExecutor executor;

    public AnalyticsTracker(Application application, TrackerConfig config) {
        executor = new TrackerExecutor(application, config.enabled ? config : null);
    }

    /** The tracker that setConfiguration made, or null before it. */
    public static AnalyticsTracker getInstance() {
        return instance;
    }
}
