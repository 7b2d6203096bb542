// Stand-in for the vendor analytics SDK's preference helpers (outside code, not on this machine): the
// SDK's own preferences, values as strings, and length limits of logged values.
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class ParcelHelper {
    private ParcelHelper() {
    }

    public static SharedPreferences getAnalyticsPrefs(Context context) {
        return context.getSharedPreferences("SamsungAnalyticsPrefs", Context.MODE_PRIVATE);
    }

    /** Each value as its string form. */
    public static Map<String, String> stringify(Map<String, ?> values) {
        Map<String, String> strings = new HashMap<>();
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            strings.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return strings;
    }

    /** The text cut to at most max characters. */
    public static String truncate(int max, String text) {
        return text != null && text.length() > max ? text.substring(0, max) : text;
    }
}
