/*
 * Builds, tracks and dismisses the app's alert dialogs as DialogFragments tagged by dialog name
 * plus request code. A single static DIALOG_LIST shared by every caller records each tag handed to
 * the FragmentManager by show, and the clear and visibility methods use it to find live fragments.
 * GeneralDialog removes its own tag through clearDialog once its listener has seen a result, so
 * show and clearDialog bracket each dialog's life. The shortcut methods fill an argument Bundle
 * under the BUNDLE_ keys, which GeneralDialog reads back. Request codes are mapped to their field
 * names once at class load for the log lines.
 */
package com.samsung.android.authfw.common.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.R;
import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.activity.AuthFwActivityManager;
import com.samsung.android.authfw.common.utils.UiUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DialogFactory {

    public static final String BUNDLE_REQUEST_CODE = "request_code";
    public static final String BUNDLE_RESULT_CODE = "result_code";
    public static final String BUNDLE_TITLE_ID = "title_id";
    public static final String BUNDLE_TITLE_STRING = "title_string";
    public static final String BUNDLE_MESSAGE_STRING = "message_string";
    public static final String BUNDLE_MESSAGE_ID = "message_id";
    public static final String BUNDLE_POSITIVE_BTN_ID = "positive_btn_id";
    public static final String BUNDLE_NEGATIVE_BTN_ID = "negative_btn_id";
    public static final String BUNDLE_NEUTRAL_BTN_ID = "neutral_btn_id";
    public static final String BUNDLE_SELECTED_ITEM = "selected_item";
    public static final String BUNDLE_CANCELABLE = "cancelable";
    public static final String BUNDLE_DEX_ALERT_MESSAGE = "dex_alert_message";
    public static final String BUNDLE_CUSTOM_TITLE_RESOURCE_ID = "custom_title_resource_id";
    public static final String BUNDLE_WORD = "word";
    public static final String BUNDLE_DO_NOT_SHOW_OPTION = "do_not_show_option";
    public static final String BUNDLE_RESULT_DO_NOT_SHOW_CHECKED = "result_do_not_show_checked";
    public static final String BUNDLE_DEX_ALERT_MULTI_AUTH = "dex_alert_multi_auth";

    public static final String GENERAL_DIALOG = "GeneralDialog";
    public static final String MVNO_HELP_DIALOG = "MvnoHelpDialog";
    public static final String MVNO_SELECT_DIALOG = "MvnoSelectDialog";
    public static final String PERMISSION_DIALOG = "PermissionDialog";

    private static final String TAG = DialogFactory.class.getSimpleName();

    /**
     * Full tags such as "GeneralDialog6" in the order they were shown, so the last entry is the
     * newest; show adds without checking, so one tag can appear more than once.
     */
    private static final List<String> DIALOG_LIST = new ArrayList<>();

    /**
     * Request code to field name, filled once by makeRequestCodesMap; this declaration must stay
     * above the static block, because static initializers run in source order and the map would
     * still be null otherwise.
     */
    private static final SparseArray<String> mRequestCodes = new SparseArray<>();


    static {

        // To get a name of the requestcode.
        makeRequestCodesMap();
    }

    /**
     * Walks every activity the activity manager knows about and dismisses any tracked dialog it
     * holds, then empties the list even for tags whose fragment was not found.
     */
    public static void clearAllDialog() {
        CommonLog.d(TAG, "clearAllDialog");
        List<Activity> activityList = AuthFwActivityManager.getActivityList();
        if (DIALOG_LIST.isEmpty() || activityList.isEmpty()) {
            return;
        }
        for (Activity activity : activityList) {
            // Activities that UiUtil judges not valid are skipped, so their fragment managers are
            // never touched.
            if (!UiUtil.isActivityNotValid(activity)) {
                clearDialogsOnScreen(activity.getFragmentManager());
            }
        }
        DIALOG_LIST.clear();
    }

    public static void clearDialog(FragmentManager fragmentManager, String dialogTag, int requestCode) {
        CommonLog.d(TAG, "clearDialog - tag : " + dialogTag + ", " + requestCode + " : " + getRequestCodeName(requestCode));
        if (DIALOG_LIST.isEmpty()) {
            return;
        }

        // Rebuilds the tag the same way show does, e.g. GENERAL_DIALOG with CRITICAL_ERROR_TEXT
        // gives "GeneralDialog6".
        String fullDialogTag = dialogTag + requestCode;
        if (DIALOG_LIST.contains(fullDialogTag)) {
            // Removes only the first matching entry, so a tag that was shown twice stays listed
            // once more.
            DIALOG_LIST.remove(fullDialogTag);
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(fullDialogTag);
            if (dialogFragment != null) {
                // Dismissing while allowing state loss lets this run after the activity has saved
                // its state, where a plain dismiss would throw.
                dialogFragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Forgets every tag without dismissing anything that is still showing.
     */
    public static void clearDialogList() {
        DIALOG_LIST.clear();
    }

    public static void clearDialogsOnScreen(FragmentManager fragmentManager) {
        CommonLog.d(TAG, "clearDialogsOnScreen");
        if (DIALOG_LIST.isEmpty()) {
            return;
        }
        // An explicit iterator is needed so entries can be removed while walking the list; tags
        // whose fragment this manager does not hold stay listed, as they may belong to another
        // activity.
        Iterator<String> iterator = DIALOG_LIST.iterator();
        while (iterator.hasNext()) {
            String tag = iterator.next();
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
                iterator.remove();
            }
        }
    }

    public static boolean clearTopDialog(FragmentManager fragmentManager) {
        CommonLog.d(TAG, "clearTopDialog");
        if (DIALOG_LIST.isEmpty()) {
            return false;
        }

        // The last entry is the newest tag; it is removed even when no matching fragment is found,
        // and the method then returns false.
        int lastIndex = DIALOG_LIST.size() - 1;
        String tag = DIALOG_LIST.get(lastIndex);
        DIALOG_LIST.remove(lastIndex);

        if (tag != null) {
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
            if (dialogFragment != null) {
                dialogFragment.dismissAllowingStateLoss();
                return true;
            }
        }
        return false;
    }

    private static String getRequestCodeName(int requestCode) {
        // Codes with no field in RequestCode, such as 26 or the default 0, give an empty name.
        return mRequestCodes.get(requestCode, "");
    }

    public static boolean isDialogVisible(FragmentManager fragmentManager, String dialogTag, int requestCode) {
        CommonLog.d(TAG, "isDialogVisible - tag : " + dialogTag + ", " + requestCode + " : " + getRequestCodeName(requestCode));
        if (DIALOG_LIST.isEmpty()) {
            return false;
        }

        String fullDialogTag = dialogTag + requestCode;
        if (DIALOG_LIST.contains(fullDialogTag)) {
            // Runs any queued fragment transactions first, so a dialog whose show was committed
            // but not yet executed is already found by its tag.
            fragmentManager.executePendingTransactions();
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(fullDialogTag);
            // A fragment that is found but not yet added, or already removed, counts as not
            // visible.
            return dialogFragment != null && dialogFragment.isAdded();
        }
        return false;
    }

    public static boolean isDialogVisibleOnScreen(FragmentManager fragmentManager) {
        CommonLog.d(TAG, "isDialogVisibleOnScreen");
        if (DIALOG_LIST.isEmpty()) {
            return false;
        }
        // Unlike isDialogVisible this does not run pending transactions, so a dialog shown moments
        // earlier may not be seen yet.
        for (String tag : DIALOG_LIST) {
            DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
            if (dialogFragment != null && dialogFragment.isAdded()) {
                return true;
            }
        }
        return false;
    }

    // Maps each int field of RequestCode to its name, found by reflection.
    private static void makeRequestCodesMap() {
        CommonLog.d(TAG, "makeRequestCodesMap");
        // An instance is made only to reach the class; only int fields are recorded, e.g. key 6
        // gets the name "CRITICAL_ERROR_TEXT".
        DialogFactory.RequestCode rq = new DialogFactory.RequestCode();
        Field[] fields = rq.getClass().getDeclaredFields();
        for (Field field : fields) {
            try {
                if (field.getType().equals(int.class)) {
                    int key = (int) field.get(rq);
                    String value = field.getName();
                    mRequestCodes.put(key, value);
                }
            } catch (IllegalAccessException e) {
                CommonLog.w(TAG, "IllegalAccessException");
            }
        }
    }

    public static DialogFragment show(FragmentManager fragmentManager, String dialogTag) {
        return show(fragmentManager, dialogTag, null, null);
    }

    public static DialogFragment show(FragmentManager fragmentManager, String dialogTag, Bundle bundle) {
        return show(fragmentManager, dialogTag, bundle, null);
    }

    public static DialogFragment show(FragmentManager fragmentManager, String dialogTag, Bundle bundle,
            DialogResultListener dialogResultListener) {
        // Without a bundle the request code stays 0, so the tag becomes e.g. "GeneralDialog0".
        int requestCode = 0;
        if (bundle != null) {
            requestCode = bundle.getInt(BUNDLE_REQUEST_CODE);
        }
        CommonLog.i(TAG, "show - tag : " + dialogTag + ", " + requestCode + " : " + getRequestCodeName(requestCode));

        DialogFragment dialogFragment = null;

        // Only GENERAL_DIALOG builds a fragment; every other tag is logged, nothing is tracked and
        // null is returned.
        switch (dialogTag) {
            case GENERAL_DIALOG:
                dialogFragment = GeneralDialog.newInstance(bundle, dialogResultListener);
                break;
            default:
                CommonLog.i(TAG, "unhandled case");
                break;
        }

        if (dialogFragment != null) {
            String fullDialogTag = dialogTag + requestCode;
            // The tag is recorded before showing, and the catch below takes it back if the
            // FragmentManager refuses the transaction, for instance after state was saved.
            DIALOG_LIST.add(fullDialogTag);
            try {
                dialogFragment.show(fragmentManager, fullDialogTag);
            } catch (IllegalStateException e) {
                CommonLog.e(TAG, "show IllegalStateException : " + e);
                DIALOG_LIST.remove(fullDialogTag);
            }
        }
        // On that failure the fragment is still returned although it was never shown.
        return dialogFragment;
    }

    public static void showAppTerminatingDialog(Context context) {
        // The message is the general_error text with the app name filled into its format
        // placeholder; the dialog has no title and cannot be cancelled.
        showAppTerminatingDialog(context, null,
               String.format(context.getString(R.string.general_error), context.getString(R.string.app_name)), false);
    }

    public static void showAppTerminatingDialog(Context context, String title, String message) {
        showAppTerminatingDialog(context, title, message, false);
    }

    public static void showAppTerminatingDialog(Context context, String title, String message, boolean cancelable) {
        // The listener ends every activity on any result, whichever button was pressed or if the
        // dialog was cancelled.
        showAppTerminatingDialog(context, title, message, cancelable, new DialogResultListener() {
            @Override
            public void onDialogResult(DialogFragment fragment, Bundle resultBundle) {
                AuthFwActivityManager.killAllActivity();
            }
        });
    }

    public static void showAppTerminatingDialog(Context context, String title, String message, boolean cancelable,
            DialogResultListener listener) {
        // The context must be an Activity, or the cast throws ClassCastException.
        Activity activity = (Activity) context;
        // Dismisses any earlier critical error dialog first, so only one with this request code
        // stays tracked and showing.
        clearDialog(activity.getFragmentManager(), GENERAL_DIALOG, RequestCode.CRITICAL_ERROR_TEXT);
        showGeneralDialog(context, RequestCode.CRITICAL_ERROR_TEXT, title, message, cancelable, listener);
    }
    
    public static void showDataCheckDialog(Activity activity, DialogResultListener listener) {
        Bundle args = new Bundle();
        args.putInt(DialogFactory.BUNDLE_REQUEST_CODE, DialogFactory.RequestCode.DATA_CHECK);
        args.putInt(DialogFactory.BUNDLE_TITLE_ID, R.string.data_check_header);
        args.putString(DialogFactory.BUNDLE_MESSAGE_STRING, String.format(activity.getString(R.string.data_check_body), AuthFwApp.getAppContext().getString(R.string.app_name)));
        args.putInt(DialogFactory.BUNDLE_POSITIVE_BTN_ID, R.string.ok);
        args.putInt(DialogFactory.BUNDLE_NEGATIVE_BTN_ID, R.string.cancel);
        // Asks GeneralDialog for a do-not-show option; the outcome comes back under
        // BUNDLE_RESULT_DO_NOT_SHOW_CHECKED.
        args.putBoolean(DialogFactory.BUNDLE_DO_NOT_SHOW_OPTION, true);
        show(activity.getFragmentManager(), DialogFactory.GENERAL_DIALOG, args, listener);
    }

    private static void showGeneralDialog(Context context, int requestCode, String title, String message,
            boolean cancelable, DialogResultListener listener) {
        Bundle args = new Bundle();
        args.putInt(DialogFactory.BUNDLE_REQUEST_CODE, requestCode);
        args.putBoolean(DialogFactory.BUNDLE_CANCELABLE, cancelable);
        // With no title the key stays unset, and GeneralDialog shows no title unless a title id is
        // given.
        if (title != null) {
            args.putString(DialogFactory.BUNDLE_TITLE_STRING, title);
        }
        args.putString(DialogFactory.BUNDLE_MESSAGE_STRING, message);
        // Every general dialog gets only an OK button, so a click reports BUTTON_POSITIVE and a
        // cancel reports BUTTON_NEGATIVE.
        args.putInt(DialogFactory.BUNDLE_POSITIVE_BTN_ID, R.string.ok);
        Activity activity = (Activity) context;
        show(activity.getFragmentManager(), DialogFactory.GENERAL_DIALOG, args, listener);
    }

    public static void showNotificationDialog(Context context, String title, String message) {
        // Cancelable and with no listener, so GeneralDialog reports no result for this dialog.
        showGeneralDialog(context, RequestCode.NOTIFICATION_TEXT, title, message, true, null);
    }

    public static void showUnexpectedErrorDialog(Activity activity, DialogResultListener listener) {
        Bundle args = new Bundle();
        // BUNDLE_CANCELABLE is left unset, so GeneralDialog's default of cancelable applies.
        args.putInt(BUNDLE_REQUEST_CODE, RequestCode.UNEXPECTED_ERROR);
        args.putString(BUNDLE_MESSAGE_STRING, String.format(activity.getString(R.string.general_error), AuthFwApp.getAppContext().getString(R.string.app_name)));
        args.putInt(BUNDLE_POSITIVE_BTN_ID, R.string.ok);
        show(activity.getFragmentManager(), GENERAL_DIALOG, args, listener);
    }

    /**
     * Each value becomes the tag suffix and the key of the name map; they must stay unique, since
     * makeRequestCodesMap keeps only the last name put for a value.
     */
    public static class RequestCode {

        public static final int DISCONNECT = 1;
        public static final int ASK_UPDATE = 2;
        public static final int CRITICAL_UPDATE = 3;
        public static final int NO_NETWORK = 4;
        public static final int DELETE_WEB_ITEM = 5;
        public static final int CRITICAL_ERROR_TEXT = 6;
        public static final int REGISTER_NEW_TYPE = 7;
        public static final int ALL_OFF_BIOMETRIC = 8;
        public static final int RETRY_BIOMETRIC_AUTH = 9;
        public static final int BIOMETRIC_CHANGED = 10;
        public static final int UNEXPECTED_ERROR = 11;
        public static final int REGISTER_FAILED = 12;
        public static final int WEB_SIGN_IN_INFO_EXIST = 13;
        public static final int NOTIFICATION_TEXT = 14;
        public static final int INITIALIZE_REQUIRED_FROM_DELETE_USER = 15;
        public static final int DELETE_DATA = 16;
        public static final int INITIALIZE_COMPLETE_FROM_DELETE_DATA = 17;
        public static final int AUTH_FAILED = 18;
        public static final int PASSWORD_MIGRATION_DISCLAIMER = 19;
        public static final int FW_PACKAGE_INSTALL = 20;
        public static final int DATA_CHECK = 21;
        public static final int NEW_TOS = 22;
        public static final int DEX_ALERT = 23;
        public static final int DELETE_USER_DISCLAIMER_FROM_PIN_MISMATCH = 24;
        public static final int ACCOUNT_AUTH_TOKEN_EXPIRED = 25;
        public static final int FACE_ON = 27;
        public static final int FACE_ON_OTHERS_OFF = 28;
        public static final int SELECT_MVNO_SERVICE_PROVIDER = 29;
        public static final int FMM_LOCKED = 30;
        public static final int EF_SMS_AUTH_PROGRESS = 31;
        public static final int REQUEST_PERMISSION_POPUP_FOR_SETTINGS = 32;
        public static final int SYNC_NOW = 33;
        public static final int ASK_UPDATE_WARNING = 34;
        public static final int NO_SIM_CARD = 35;
        public static final int SOME_SITES_NOT_SUPPORTED = 36;
        public static final int ASK_REGISTER_BIOMETRIC = 37;
        public static final int ASK_REGISTER_FINGERPRINT = 38;
        public static final int EXPIRED_REQUEST = 39;
        public static final int CI_SMS_CODE_VERIFICATION_FAILED = 40;
        public static final int BIOMETRIC_AUTH_FAILED_WITH_ERROR = 41;
        public static final int PROFILE_RESET = 42;
    }

    public interface DialogResultListener {
        /**
         * This method allows proceeding following routine using result codes
         * when responding to an event on the dialog.
         * @param dialogFragment the dialog fragment.
         * @param result the result Bundle contains result codes.
         */
        void onDialogResult(DialogFragment dialogFragment, Bundle result);
    }
}
