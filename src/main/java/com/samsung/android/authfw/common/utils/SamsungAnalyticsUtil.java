/*
 * Reports biometric verification events to an analytics tracker from the com.samsung.a.a.a
 * library. setConfiguration registers the application with a tracking id and a version string
 * derived from the platform's SEP build property. The sendEventLog overloads build an event with
 * an optional detail, screen view and value, then hand it to the tracker's shared instance. They
 * turn the tracker's integer result into a boolean. The public event id and value constants give
 * callers fixed identifiers for each popup and for success or failure.
 */
package com.samsung.android.authfw.common.utils;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import com.samsung.a.a.a.Configuration;
import com.samsung.a.a.a.LogBuilders;
import com.samsung.a.a.a.Tracker;
import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;

/**
 * Util class for all SamsungAnalytics feature
 *
 */
public class SamsungAnalyticsUtil {

    private static final String TAG = SamsungAnalyticsUtil.class.getSimpleName();
    private static final String TRACKING_ID = "YOUR_TRACKING_ID";
    private static final String DEFAULT_VERSION = "0.1";

    public static final String EVENT_ID_FINGERPRINT_VERIFICATION_POPUP = "7011";
    public static final String EVENT_ID_IRIS_VERIFICATION_POPUP = "7111";
    public static final String EVENT_ID_FACEPRINT_VERIFICATION_POPUP = "7311";
    public static final String EVENT_ID_MULTI_BIOMETRIC_VERIFICATION_POPUP = "7211";
    public static final String EVENT_ID_AUTOFILL_FINGERPRINT_VERIFICATION_POPUP = "7021";
    public static final String EVENT_ID_AUTOFILL_IRIS_VERIFICATION_POPUP = "7121";
    public static final String EVENT_ID_AUTOFILL_FACEPRINT_VERIFICATION_POPUP = "7321";
    public static final String EVENT_ID_AUTOFILL_MULTI_BIOMETRIC_VERIFICATION_POPUP = "7221";

    public static final int EVENT_VALUE_AUTHENTICATION_SUCCESS = 1;
    public static final int EVENT_VALUE_AUTHENTICATION_FAIL = 0;

    /**
     * Get SEP version
     *
     * @return SEP version.
     */
    private static String getSepVersion() {
        String sepVersion;
        PackageManager packageManager = CommonContext.get().getPackageManager();
        if (packageManager.hasSystemFeature("com.samsung.feature.samsung_experience_mobile")) {
            int sepPlatform = android.os.SystemProperties.getInt("ro.build.version.sep", 0);
            // The property packs major and minor into one integer: 90500 gives 90500 / 10000 = 9
            // and 90500 % 10000 / 100 = 5, so the result is "9.5". A missing property reads as 0
            // and gives "0.0", while devices without the feature flag report DEFAULT_VERSION "0.1"
            // instead.
            sepVersion = sepPlatform / 10000 + "." + (sepPlatform % 10000 / 100);
            CommonLog.d(TAG, "getSepVersion:" + sepVersion);
        } else {
            sepVersion = DEFAULT_VERSION;
        }
        return sepVersion;
    }

    public static boolean sendEventLog(String eventId) {
        // -1 marks the value as unset, so no event value is attached. Because of this sentinel, a
        // caller cannot send -1 as a real value through any overload.
        return sendEventLog(eventId, null, null, -1);
    }

    public static boolean sendEventLog(String eventId, int value) {
        return sendEventLog(eventId, null, null, value);
    }

    public static boolean sendEventLog(String eventId, String eventDetail, String screenView, int value) {
        CommonLog.d(TAG, "send event log. id:" + eventId + ", eventDetail:" + eventDetail
                + ", screenView:" + screenView + ", value:" + value);

        LogBuilders.EventBuilder builder = new LogBuilders.EventBuilder().setEventId(eventId);
        if (eventDetail != null) {
            builder = builder.setEventDetail(eventDetail);
        }
        if (screenView != null) {
            builder = (LogBuilders.EventBuilder) builder.setScreenView(screenView);
        }
        if (value != -1) {
            builder = builder.setEventValue(value);
        }
        // The tracker signals success with 0; any other result is logged and reported to the
        // caller as false.
        int saResult = Tracker.getInstance().sendLog(builder.build());

        CommonLog.d(TAG, "saResult:" + saResult);
        boolean isSuccess = true;
        if (saResult != 0) {
            CommonLog.d(TAG, "send fail. " + saResult);
            isSuccess = false;
        }

        return isSuccess;
    }

    public static boolean setConfiguration(Application application) {
        CommonLog.d(TAG, "setConfiguration");
        Configuration builder = new Configuration();
        // Always returns true. The version is computed at call time by getSepVersion, which reads
        // the package manager through CommonContext.get().
        Tracker.setConfiguration(application, builder.setTrackingId(TRACKING_ID).setVersion(getSepVersion()).c());
        return true;
    }
}
