/*
 * Sends analytics events and sets up the shared AnalyticsTracker, all through static methods.
 * setConfiguration builds a TrackerConfig and, under the AnalyticsTracker class lock, stores a new
 * tracker in AnalyticsTracker.instance unless one with a usable executor is kept. insertEvent and
 * initSettingPrefBuilder read that tracker's executor and hand a parameter map to SerialExecutor
 * inside a TzSignInPskCommand, with 0 or 1 as the third argument. When the executor is null, those
 * two methods catch the resulting NullPointerException and only log it. The nested annotation
 * types hold the string ids that callers pass to insertEvent.
 */
package com.samsung.android.authfw.common.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Trace;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.SecurityUtil;

import analytics.AnalyticsTracker;
import analytics.TrackerConfig;

import concurrent.SerialExecutor;

import debug.IoUtils;

import tracker.TrackerExecutor;
import tracker.TzSignInPskCommand;

import analytics.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members; the private constructor below blocks instances.
 */
public class SamsungAnalyticsLog {
    private static final String DEFAULT_VERSION = "0.1";
    /**
     * Log tag for every CommonLog.d call in this class.
     */
    private static final String TAG = SamsungAnalyticsLog.class.getSimpleName();
    /**
     * Restored once, when the class loads, by SecurityUtil.restoreString; setConfiguration copies
     * it into each new TrackerConfig.trackingId.
     */
    private static final String TRACKING_ID = SecurityUtil.restoreString("UkRRb3kKfmdOfRdTdgc=");

    /**
     * Passes -1, the value that insertEvent(String, int) treats as "no value", so the map gets no
     * "ev" entry.
     */
    public static void insertEvent(String eventId) {
        insertEvent(eventId, -1);
    }

    /**
     * Builds a fresh map for each call, so no map is shared between events. For example, ("1002",
     * 5) yields en="1002", ev="5", t="ev" and ts set to the current epoch milliseconds. Failures
     * never reach the caller; they are only logged.
     */
    public static void insertEvent(String eventId, int eventValue) {
        int res;
        CommonLog.d(TAG, "insertEvent - eventId:" + eventId + ", value:" + eventValue);
        Map<String, String> params = new HashMap();
        // An empty or null id is only reported through CommonUtils.reportNonUserBuild. The method
        // does not return here, so the id is still put under "en" below.
        if (TextUtils.isEmpty(eventId)) {
            CommonUtils.reportNonUserBuild("Failure to build Log : Event id cannot be null");
        }
        params.put("en", eventId);
        // -1 is the sentinel for "no value", so a caller can't record a real value of -1. Any
        // other int, including 0, is written in decimal, for example 7 becomes "7".
        if (eventValue != -1) {
            params.put("ev", String.valueOf((long) eventValue));
        }
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        if (!params.containsKey("en")) {
            CommonUtils.reportNonUserBuild("Failure to build Log : Event name cannot be null");
        }
        // Every event gets "t" set to "ev", plus a timestamp taken at build time rather than when
        // the command runs.
        params.put("t", "ev");
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        tracker.getClass();
        IoUtils.logCall("sendLog");
        try {
            TrackerExecutor trackExecutor = tracker.executor;
            // A null executor makes this call throw NullPointerException, which the catch below
            // turns into res = -100.
            trackExecutor.getClass();
            // The begin and end calls must pass the same name and cookie so the platform pairs
            // them. They wrap only the hand-off to SerialExecutor.
            Trace.beginAsyncSection("Tracker SendLog SingleThreadExecutor", 1468411569);
            // The third argument is 0 on this path and 1 in initSettingPrefBuilder. The command
            // gets the executor read from the tracker just above.
            SerialExecutor.getInstance().execute(new TzSignInPskCommand(trackExecutor, params, 0));
            Trace.endAsyncSection("Tracker SendLog SingleThreadExecutor", 1468411569);
            // res only shows whether the hand-off threw NullPointerException. It says nothing
            // about what the command does later.
            res = 0;
        } catch (NullPointerException e) {
            // Tracker not ready; report the send as failed
            res = -100;
        }
        CommonLog.d(TAG, "saResult:" + res);
        // A nonzero res is only logged; the caller gets no signal.
        if (res != 0) {
            CommonLog.d(TAG, "send fail. " + res);
        }
    }

    /**
     * Throws even when reached through reflection, so no instance can exist.
     */
    private SamsungAnalyticsLog() throws IllegalAccessException {
        throw new IllegalAccessException("Do not instantiate this");
    }

    /**
     * Submits an empty map with 1 as the command argument. A null executor is logged through
     * IoUtils.logException instead of producing a result code.
     */
    public static void initSettingPrefBuilder() {
        Map<String, String> settingsPrefMap = new HashMap();
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // The map is still empty at this point, so this always logs "{}".
        IoUtils.logDebug(settingsPrefMap.toString());
        tracker.getClass();
        try {
            TrackerExecutor trackExecutor = tracker.executor;
            trackExecutor.getClass();
            // The cookie pairs this begin with the end call two lines down. It differs from the
            // cookie insertEvent uses.
            Trace.beginAsyncSection("Tracker registerSettingPref SingleThreadExecutor", 499562429);
            SerialExecutor.getInstance().execute(new TzSignInPskCommand(trackExecutor, settingsPrefMap, 1));
            Trace.endAsyncSection("Tracker registerSettingPref SingleThreadExecutor", 499562429);
        } catch (NullPointerException e) {
            IoUtils.logException(AnalyticsTracker.class, e);
        }
    }

    /**
     * Takes the fast path outside the lock and rechecks inside it. A tracker is created only when,
     * after the recheck, AnalyticsTracker.instance is null or has no executor.
     */
    public static void setConfiguration(Application application) {
        CommonLog.d(TAG, "setConfiguration");
        TrackerConfig config = new TrackerConfig();
        // enabled is overwritten with true a few lines down, so any config built here ends up
        // enabled.
        config.enabled = false;
        config.sessionType = -1;
        config.trackingId = TRACKING_ID;
        // The version comes from CommonContext at call time, not from DEFAULT_VERSION.
        config.version = CommonContext.getSamsungExperience().getVersion();
        config.enabled = true;
        // Every exit must call Trace.endSection on this thread to close this section. That is why
        // the early return below ends it before returning.
        Trace.beginSection("SamsungAnalytics setConfiguration");

        // An existing tracker is kept when it is already configured or the check on the context says so
        AnalyticsTracker tracker = AnalyticsTracker.instance;
        if (tracker != null && tracker.executor != null) {
            Context context = application.getApplicationContext();
            TrackerConfig currentConfig = (TrackerConfig) AnalyticsTracker.instance.executor.settings;
            // Returns early when CommonUtils.isDiagmonOutdated is true or the executor already
            // holds settings. No tracker is then created, and the config built above is dropped.
            if (CommonUtils.isDiagmonOutdated(context) || currentConfig != null) {
                Trace.endSection();
                return;
            }
        }
        // The lock is the same class object that other synchronized AnalyticsTracker code would
        // use. This recheck catches a tracker stored by another thread after the unlocked read.
        synchronized (AnalyticsTracker.class) {
            AnalyticsTracker current = AnalyticsTracker.instance;
            if (current != null && current.executor != null) {
                Context context = application.getApplicationContext();
                TrackerConfig currentConfig = (TrackerConfig) AnalyticsTracker.instance.executor.settings;
                // When the context check fails and the executor has no settings yet, the current
                // instance is swapped for Checks.lastAnalyticsTracker before the null test below.
                if (!CommonUtils.isDiagmonOutdated(context) && currentConfig == null) {
                    AnalyticsTracker.instance = Checks.lastAnalyticsTracker;
                }
            }
            // Example: if instance had an executor with null settings and the check returned
            // false, the instance was replaced with Checks.lastAnalyticsTracker. If that is null
            // or lacks an executor, a new tracker is built; if not, it is kept.
            AnalyticsTracker latest = AnalyticsTracker.instance;
            // A new tracker is created only when no instance with an executor remains. It is
            // stored in both AnalyticsTracker.instance and Checks.lastAnalyticsTracker, so both refer to the same object
            // afterwards.
            if (latest == null || latest.executor == null) {
                Checks.lastAnalyticsTracker = AnalyticsTracker.instance = new AnalyticsTracker(application, config);
            }
        }
        // Closes the section begun above on the path that did not return early.
        Trace.endSection();
    }

    /**
     * Screen ids have three digits and event or status ids four. In each group shown here, an
     * event or status id starts with the first two digits of its screen id, for example screen
     * "000" with events "0001" and "0011".
     */
    public @interface WelcomePage {
        public static final String EVENT_ID_WELCOME_PAGE_CONTINUE_BUTTON = "0004";
        public static final String EVENT_ID_WELCOME_PAGE_NEXT_BUTTON = "0002";
        public static final String EVENT_ID_WELCOME_PAGE_SIGN_IN_BUTTON = "0011";
        public static final String EVENT_ID_WELCOME_PAGE_SKIP_BUTTON = "0001";
        public static final String EVENT_ID_WELCOME_PAGE_START_BUTTON = "0012";
        public static final String SCREEN_ID_WELCOME_1PAGE = "000";
        public static final String SCREEN_ID_WELCOME_2PAGE = "001";
    }

    /**
     * Statuses share the same four-digit form as events, for example "0031" next to event "0032".
     */
    public @interface ToSPage {
        public static final String EVENT_ID_TERMS_OF_SERVICE_NEXT_BUTTON = "0032";
        public static final String SCREEN_ID_TERMS_OF_SERVICE = "003";
        public static final String STATUS_ID_TERMS_OF_SERVICE_DISPLAY_LINKS = "0031";
    }

    /**
     * Every id in this group starts with "10", matching screen "100".
     */
    public @interface MainPage {
        public static final String EVENT_ID_MAIN_SCREEN_AUTH_REQUESTS = "1017";
        public static final String EVENT_ID_MAIN_SCREEN_AUTOFILL_FORMS = "1022";
        public static final String EVENT_ID_MAIN_SCREEN_CONTACT_US = "1011";
        public static final String EVENT_ID_MAIN_SCREEN_HELP = "1010";
        public static final String EVENT_ID_MAIN_SCREEN_MORE_BUTTON = "1002";
        public static final String EVENT_ID_MAIN_SCREEN_NOTICES = "1009";
        public static final String EVENT_ID_MAIN_SCREEN_PARTNERS = "1023";
        public static final String EVENT_ID_MAIN_SCREEN_SEARCH = "1020";
        public static final String EVENT_ID_MAIN_SCREEN_SETTINGS = "1021";
        public static final String EVENT_ID_MAIN_SCREEN_SUPPORTED_APPS = "1005";
        public static final String EVENT_ID_MAIN_SCREEN_SUPPORTED_SITES = "1015";
        public static final String EVENT_ID_MAIN_SCREEN_UP_BUTTON = "1001";
        public static final String EVENT_ID_MAIN_SCREEN_WEB_SIGN_IN = "1004";
        public static final String SCREEN_ID_MAIN_SCREEN = "100";
        public static final String STATUS_ID_MAIN_SCREEN_AUTH_REQUESTS_SHOWN = "1018";
        public static final String STATUS_ID_MAIN_SCREEN_SUPPORTED_APPS_SHOWN = "1014";
        public static final String STATUS_ID_MAIN_SCREEN_SUPPORTED_SITES_SHOWN = "1016";
    }

    /**
     * Some ids run past "120x" into "121x", for example "1213", and still share the "12" prefix
     * with screen "120".
     */
    public @interface AccountPage {
        public static final String EVENT_ID_ACCOUNT_AUTO_SYNC_ON_OFF = "1204";
        public static final String EVENT_ID_ACCOUNT_AUTO_SYNC_USING_WIFI_ONLY_ON_OFF = "1205";
        public static final String EVENT_ID_ACCOUNT_INFO = "1202";
        public static final String EVENT_ID_ACCOUNT_SYNC_NOW = "1203";
        public static final String EVENT_ID_ACCOUNT_SYNC_WITH_MOBILE_DATA_CANCEL_BUTTON = "1207";
        public static final String EVENT_ID_ACCOUNT_SYNC_WITH_MOBILE_DATA_SYNC_BUTTON = "1208";
        public static final String EVENT_ID_ACCOUNT_UP_BUTTON = "1201";
        public static final String EVENT_ID_ACCOUNT_USE_BIOMETRIC_CANCEL_BUTTON = "1210";
        public static final String EVENT_ID_ACCOUNT_USE_BIOMETRIC_TURN_ON_FINGERPRINTS_BUTTON = "1211";
        public static final String EVENT_ID_ACCOUNT_USE_BIOMETRIC_TURN_ON_IRISES_BUTTON = "1212";
        public static final String EVENT_ID_ACCOUNT_USING_WITH_SAMSUNG_PASS_ON_OFF = "1206";
        public static final String SCREEN_ID_ACCOUNT = "120";
        public static final String STATUS_ID_ACCOUNT_USING_WITH_SAMSUNG_PASS_ON_OFF = "1213";
    }

    /**
     * EVENT_ID_SETTINGS_AUTOFILL__BUTTON and EVENT_ID_WEB_SIGN_IN_DOWNLOAD_BUTTON both hold
     * "2007", so events logged with either carry the same "en" value.
     */
    public @interface WebSignInPage {
        public static final String EVENT_ID_SETTINGS_AUTOFILL__BUTTON = "2007";
        public static final String EVENT_ID_WEB_SIGN_IN_CANCEL_BUTTON = "2004";
        public static final String EVENT_ID_WEB_SIGN_IN_DOWNLOAD_BUTTON = "2007";
        public static final String EVENT_ID_WEB_SIGN_IN_OK_BUTTON = "2006";
        public static final String EVENT_ID_WEB_SIGN_IN_RETRY_BUTTON = "2005";
        public static final String EVENT_ID_WEB_SIGN_IN_SELECT_OPTION = "2003";
        public static final String SCREEN_ID_WEB_SIGN_IN = "200";
        public static final String STATUS_ID_WEB_SIGN_IN_AUTO_FILL_ITEM_COUNT = "2011";
        public static final String STATUS_ID_WEB_SIGN_IN_SAMSUNG_INTERNET_ITEM_COUNT = "2002";
    }

    public @interface WebSignInDetailPage {
        public static final String EVENT_ID_ACCOUNT_INFO_DETAILS_CANCEL_BUTTON = "2105";
        public static final String EVENT_ID_ACCOUNT_INFO_DETAILS_DELETE = "2104";
        public static final String EVENT_ID_ACCOUNT_INFO_DETAILS_EDIT = "2103";
        public static final String EVENT_ID_ACCOUNT_INFO_DETAILS_MORE_BUTTON = "2102";
        public static final String EVENT_ID_ACCOUNT_INFO_DETAILS_OK_BUTTON = "2106";
        public static final String EVENT_ID_ACCOUNT_INFO_DETAILS_SELECT_OPTION = "2107";
        public static final String EVENT_ID_ACCOUNT_INFO_DETAILS_UP_BUTTON = "2101";
        public static final String SCREEN_ID_ACCOUNT_INFO_DETAILS = "210";
    }

    public @interface WebSignInEditPage {
        public static final String EVENT_ID_EDIT_ACCOUNT_INFO_CANCEL_BUTTON = "2201";
        public static final String EVENT_ID_EDIT_ACCOUNT_INFO_DONE_BUTTON = "2202";
        public static final String EVENT_ID_EDIT_ACCOUNT_INFO_INPUT_PASSWORD = "2205";
        public static final String EVENT_ID_EDIT_ACCOUNT_INFO_INPUT_USER_NAME = "2204";
        public static final String EVENT_ID_EDIT_ACCOUNT_INFO_INPUT_WEBSITE_NAME = "2203";
        public static final String EVENT_ID_EDIT_ACCOUNT_INFO_OK_BUTTON = "2207";
        public static final String EVENT_ID_EDIT_ACCOUNT_INFO_SELECT_OPTION = "2206";
        public static final String EVENT_ID_EDIT_ACCOUNT_INFO_UP_BUTTON = "2208";
        public static final String SCREEN_ID_EDIT_ACCOUNT_INFO = "220";
    }

    public @interface AutofillDetailPage {
        public static final String EVENT_ID_AUTO_FILL_DETAILS_CANCEL_BUTTON = "2305";
        public static final String EVENT_ID_AUTO_FILL_DETAILS_DELETE = "2304";
        public static final String EVENT_ID_AUTO_FILL_DETAILS_EDIT = "2303";
        public static final String EVENT_ID_AUTO_FILL_DETAILS_MORE_BUTTON = "2302";
        public static final String EVENT_ID_AUTO_FILL_DETAILS_OK_BUTTON = "2306";
        public static final String EVENT_ID_AUTO_FILL_DETAILS_SELECT_OPTION = "2307";
        public static final String EVENT_ID_AUTO_FILL_DETAILS_UP_BUTTON = "2301";
        public static final String SCREEN_ID_AUTO_FILL_DETAILS = "230";
    }

    public @interface AutofillEditPage {
        public static final String EVENT_ID_EDIT_AUTO_FILL_CANCEL_BUTTON = "2401";
        public static final String EVENT_ID_EDIT_AUTO_FILL_DONE_BUTTON = "2402";
        public static final String EVENT_ID_EDIT_AUTO_FILL_INPUT_APPLICATION_NAME = "2403";
        public static final String EVENT_ID_EDIT_AUTO_FILL_INPUT_PASSWORD = "2405";
        public static final String EVENT_ID_EDIT_AUTO_FILL_INPUT_USER_NAME = "2404";
        public static final String EVENT_ID_EDIT_AUTO_FILL_OK_BUTTON = "2407";
        public static final String EVENT_ID_EDIT_AUTO_FILL_SELECT_OPTION = "2406";
        public static final String EVENT_ID_EDIT_AUTO_FILL_UP_BUTTON = "2408";
        public static final String SCREEN_ID_EDIT_AUTO_FILL = "240";
    }

    public @interface SupportedAppsPage {
        public static final String EVENT_ID_SUPPORTED_APPS_LIST_ORDER = "4004";
        public static final String EVENT_ID_SUPPORTED_APPS_NAME_OPTION = "4006";
        public static final String EVENT_ID_SUPPORTED_APPS_NEW_ADDED_OPTION = "4005";
        public static final String EVENT_ID_SUPPORTED_APPS_OK_BUTTON = "4007";
        public static final String EVENT_ID_SUPPORTED_APPS_SCREEN_UP_BUTTON = "4001";
        public static final String EVENT_ID_SUPPORTED_APPS_TAB_SELECT_SITES = "4009";
        public static final String SCREEN_ID_SUPPORTED_APPS = "400";
        public static final String STATUS_ID_SUPPORTED_APPS_CONDITION = "4008";
        public static final String STATUS_ID_SUPPORTED_APPS_ITEM_COUNT = "4002";
    }

    public @interface SupportedSitesPage {
        public static final String EVENT_ID_SUPPORTED_SITES_CANT_RECOGNIZE_OK_BUTTON = "5010";
        public static final String EVENT_ID_SUPPORTED_SITES_CANT_USE_OK_BUTTON = "5007";
        public static final String EVENT_ID_SUPPORTED_SITES_GET_STARTED_BUTTON = "5012";
        public static final String EVENT_ID_SUPPORTED_SITES_LIST_ORDER = "5004";
        public static final String EVENT_ID_SUPPORTED_SITES_NAME_OPTION = "5006";
        public static final String EVENT_ID_SUPPORTED_SITES_NEW_ADDED_OPTION = "5005";
        public static final String EVENT_ID_SUPPORTED_SITES_SCREEN_UP_BUTTON = "5001";
        public static final String EVENT_ID_SUPPORTED_SITES_TAB_SELECT_APPS = "5011";
        public static final String EVENT_ID_SUPPORTED_SITES_VERIFY_IDENTITY_BUTTON = "5009";
        public static final String SCREEN_ID_SUPPORTED_SITES = "500";
        public static final String STATUS_ID_SUPPORTED_SITES_CONDITION = "5008";
        public static final String STATUS_ID_SUPPORTED_SITES_ITEM_COUNT = "5002";
    }

    /**
     * Four screen ids, "700", "710", "720" and "730", share this group, and each event uses its
     * dialog's two-digit prefix, for example "7101" under "710". The STATUS_VALUE constants are
     * single letters, not four-digit ids.
     */
    public @interface AuthenticationDialogPage {
        public static final String EVENT_ID_DIALOG_AUTHENTICATION_FACE = "7301";
        public static final String EVENT_ID_DIALOG_AUTHENTICATION_FACE_CANCEL_BUTTON = "7302";
        public static final String EVENT_ID_DIALOG_AUTHENTICATION_FINGERPRINT = "7001";
        public static final String EVENT_ID_DIALOG_AUTHENTICATION_FINGERPRINT_CANCEL_BUTTON = "7002";
        public static final String EVENT_ID_DIALOG_AUTHENTICATION_IRIS = "7101";
        public static final String EVENT_ID_DIALOG_AUTHENTICATION_IRIS_CANCEL_BUTTON = "7102";
        public static final String EVENT_ID_DIALOG_AUTHENTICATION_MULTI_BIOMETRICS = "7201";
        public static final String EVENT_ID_DIALOG_AUTHENTICATION_MULTI_BIOMETRICS_CANCEL_BUTTON = "7203";
        public static final String SCREEN_ID_DIALOG_AUTHENTICATION_FACE = "730";
        public static final String SCREEN_ID_DIALOG_AUTHENTICATION_FINGERPRINT = "700";
        public static final String SCREEN_ID_DIALOG_AUTHENTICATION_IRIS = "710";
        public static final String SCREEN_ID_DIALOG_AUTHENTICATION_MULTI_BIOMETRICS = "720";
        public static final String STATUS_ID_IRIS_VERIFICATION_METHOD = "7103";
        public static final String STATUS_ID_MULTI_BIOMETRICS_VERIFICATION_METHOD = "7202";
        public static final String STATUS_VALUE_FINGERPRINT_VERIFICATION_METHOD = "c";
        public static final String STATUS_VALUE_INTELLIGENT_SCAN_VERIFICATION_METHOD = "b";
        public static final String STATUS_VALUE_IRIS_VERIFICATION_METHOD = "a";
    }

    /**
     * Event ids reuse the dialog prefixes 70, 71, 72 and 73. The int values are meant for
     * insertEvent's eventValue: insertEvent("7011", 1) sends en="7011", ev="1". Neither 0 nor 1
     * equals the -1 sentinel, so "ev" is always sent.
     */
    public @interface PartnerAuthenticationEvent {
        public static final String EVENT_ID_AUTOFILL_FACEPRINT_VERIFICATION_POPUP = "7321";
        public static final String EVENT_ID_AUTOFILL_FINGERPRINT_VERIFICATION_POPUP = "7021";
        public static final String EVENT_ID_AUTOFILL_IRIS_VERIFICATION_POPUP = "7121";
        public static final String EVENT_ID_AUTOFILL_MULTI_BIOMETRIC_VERIFICATION_POPUP = "7221";
        public static final String EVENT_ID_FACEPRINT_VERIFICATION_POPUP = "7311";
        public static final String EVENT_ID_FINGERPRINT_VERIFICATION_POPUP = "7011";
        public static final String EVENT_ID_IRIS_VERIFICATION_POPUP = "7111";
        public static final String EVENT_ID_MULTI_BIOMETRIC_VERIFICATION_POPUP = "7211";
        public static final int EVENT_VALUE_AUTHENTICATION_FAIL = 0;
        public static final int EVENT_VALUE_AUTHENTICATION_SUCCESS = 1;
    }
}
