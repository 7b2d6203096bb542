// Stand-in for the vendor analytics SDK's log sender (outside code, not on this machine): there is
// no analytics server here, so each log goes to the device log with the tracking id.
package tracker;

import android.content.Context;
import android.util.Log;

import analytics.TrackerConfig;

import java.util.Map;

public class TrackerExecutor {
    /** The tracker's configuration, null while it is not configured. */
    public Object settings;

    private final Context mContext;

    public TrackerExecutor(Context context, TrackerConfig config) {
        mContext = context;
        settings = config;
    }

    void sendLog(Map<String, String> log) {
        TrackerConfig config = (TrackerConfig) settings;
        Log.i("SamsungAnalytics", (config == null ? "unconfigured" : config.trackingId) + " " + log);
    }

    void registerSettingPref(Map<String, String> settingPrefs) {
        mContext.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE).edit()
                .putString("setting_prefs", String.valueOf(settingPrefs)).apply();
    }
}
