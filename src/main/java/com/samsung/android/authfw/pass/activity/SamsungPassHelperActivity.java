/*
 * Relay activity that turns a request code from PassActivityManager into a system action intent,
 * starts it, and reports the outcome to the callback registered under the id it received. onCreate
 * reads the request code and listener id, adds the extras each action needs, then starts
 * enrollment without waiting and starts every other action for a result. onActivityResult checks
 * the request code and result code, clears the FMM lock flag after a successful unlock, and calls
 * sendErrorCode. sendErrorCode takes the callback out of PassActivityManager, delivers the code
 * and finishes the activity.
 */
package com.samsung.android.authfw.pass.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.Checks;
import android.util.SparseArray;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.storage.SettingStorage;

public class SamsungPassHelperActivity extends AuthFwPortraitBaseActivity {
    private static final String TAG = SamsungPassHelperActivity.class.getSimpleName();
    /**
     * Key of the caller's callback in PassActivityManager's map; it holds WRONG_VALUE when the
     * intent carries no id, as for enrollment.
     */
    private int mResultListenerId;
    public static final String KEY_PASS_ACTION = "key_pass_action";
    public static final String NAME_PARTNER_APP_ID = "appId";
    public static final String NAME_SERVER_CERT = "server_cert";
    public static final String NAME_SERVICE_ROOT_CERT = "service_root_cert";
    public static final String NAME_BIOMETRIC_TYPE = "biometricType";
    public static final String NAME_SA_CREDENTIAL = "sa_credential";
    public static final String NAME_SA_ORIGINATED = "sa_originated";

    public @interface RequestAction {
        String COLLECT_CI = "com.samsung.android.samsungpass.ACTION_COLLECT_CI";
        String UPDATE_FW = "com.samsung.android.samsungpass.UPDATE_FW";
        String UNLOCK_FMM = "com.samsung.android.samsungpass.UNLOCK_SAMSUNGPASS";
        String ENROLL = "com.samsung.android.samsungpass.ACTION_ENROLL";
    }

    /**
     * These values are also passed to startActivityForResult as the request code, so
     * onActivityResult can match the reply to the request.
     */
    public @interface RequestCode {
        int COLLECT_CI = 1001;
        int UPDATE_FW = 1002;
        int UNLOCK_FMM = 1003;
        int ENROLL = 1004;
    }

    /**
     * Default listener id used when the intent has no id extra.
     */
    private static final int WRONG_VALUE = SamsungPassHelperActivity.class.hashCode();

    /**
     * Maps each request code to its action string; a code that is not listed gives null, so the
     * intent is built with no action.
     */
    private static SparseArray<String> mRequestMap = new SparseArray<String>();
    static {
        mRequestMap.append(RequestCode.COLLECT_CI, RequestAction.COLLECT_CI);
        mRequestMap.append(RequestCode.UPDATE_FW, RequestAction.UPDATE_FW);
        mRequestMap.append(RequestCode.UNLOCK_FMM, RequestAction.UNLOCK_FMM);
        mRequestMap.append(RequestCode.ENROLL, RequestAction.ENROLL);
    }

    private int mRequestAction;

    /**
     * Used for success (code 0) as well as for errors. Because the callback is removed on lookup,
     * only the first call for a request reaches it, and the activity finishes either way.
     */
    private void sendErrorCode(int errorCode, Intent data) {
        PassActivityResult handler = PassActivityManager.getPassActivityResultCallback(mResultListenerId);
        if (handler != null) {
            handler.onFinished(errorCode, data);
        } else {
            CommonLog.e(TAG, "Activity Result Handler is null by reset");
        }

        CommonLog.i(TAG, "[1][3][" + errorCode + "]");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonLog.v(TAG, "onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);

        // A reply to some other request is treated as a failure of the current one.
        if(mRequestAction != requestCode) {
            CommonLog.e(TAG, "Request code is different!");
            sendErrorCode(255, null);
            return;
        }

        if (resultCode != RESULT_OK) {
            CommonLog.w(TAG, "Result code is not ok");
            sendErrorCode(255, null);
            return;
        }

        // Only a successful unlock changes stored state: clearing the flag lets
        // enrollUserBiometrics start enrollment again instead of the unlock flow.
        switch(mRequestAction) {
            case RequestCode.UNLOCK_FMM:
                SettingStorage.setFlagDeviceIsLockedByFMM(false);
                break;
        }

        sendErrorCode(0, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonLog.i(TAG, "[1][1]");
        Intent receivedIntent = getIntent();
        if (receivedIntent == null) {
            CommonLog.e(TAG, "receivedIntent is null");
            finish();
            return;
        }

        try {
            // The id is read under TAG, the same key PassActivityManager writes with
            // SamsungPassHelperActivity.class.getSimpleName().
            mResultListenerId = receivedIntent.getIntExtra(TAG, WRONG_VALUE);
            // 0 matches no RequestCode, so a missing action falls through to the default branches.
            mRequestAction = receivedIntent.getIntExtra(KEY_PASS_ACTION, 0);

            Intent intent = new Intent();
            intent.setAction(mRequestMap.get(mRequestAction));

            switch (mRequestAction) {
                case RequestCode.ENROLL: {
                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));

                    String biometricType = receivedIntent.getStringExtra(NAME_BIOMETRIC_TYPE);
                    if (biometricType == null) {
                        // A missing type becomes an empty string, which still has to pass the
                        // AuthenticatorType check.
                        biometricType = "";
                    }

                    Checks.checkArgument("authenticatorType is invalid", AuthenticatorType.contains(biometricType));

                    // A type is rejected when the device lacks that sensor. The exception is
                    // caught at the end of onCreate and reported as 255.
                    if ("Fingerprint".equals(biometricType) && !Feature.isSupportFingerprint()) {
                        throw new IllegalArgumentException("Fingerprint is not supported");
                    } else if ("Iris".equals(biometricType) && !Feature.isSupportIris()) {
                        throw new IllegalArgumentException("Iris is not supported");
                    } else if ("Faceprint".equals(biometricType) && !Feature.isSupportFace()) {
                        throw new IllegalArgumentException("Faceprint is not supported");
                    }

                    intent.putExtra(NAME_BIOMETRIC_TYPE, biometricType);

                    byte[] SCData = receivedIntent.getByteArrayExtra(NAME_SA_CREDENTIAL);
                    // The credential is forwarded only when it is non-empty, the same rule
                    // PassActivityManager uses when it adds it.
                    if (SCData != null && SCData.length > 0) {
                        CommonLog.d(TAG, "SPA - SC : valid");
                        intent.putExtra(NAME_SA_CREDENTIAL, SCData);
                    }
                    // originated defaults to false when the extra is absent.
                    intent.putExtra(NAME_SA_ORIGINATED, receivedIntent.getBooleanExtra(NAME_SA_ORIGINATED, false));
                    break;
                }
                case RequestCode.COLLECT_CI: {
                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                    String serverCert = receivedIntent.getStringExtra(NAME_SERVER_CERT);
                    String serviceRootCert = receivedIntent.getStringExtra(NAME_SERVICE_ROOT_CERT);
                    String partnerAppId = receivedIntent.getStringExtra(NAME_PARTNER_APP_ID);

                    Checks.checkArgument("serverCert is null", serverCert != null);
                    Checks.checkArgument("serviceRootCert is null", serviceRootCert != null);
                    Checks.checkArgument("partnerAppId is null", partnerAppId != null);

                    intent.putExtra(NAME_SERVER_CERT, serverCert);
                    intent.putExtra(NAME_SERVICE_ROOT_CERT, serviceRootCert);
                    intent.putExtra(NAME_PARTNER_APP_ID, partnerAppId);
                    break;
                }
                case RequestCode.UPDATE_FW: {
                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                    break;
                }
                // Unlock sends the action alone, with no package data.
                case RequestCode.UNLOCK_FMM: {
                    break;
                }
                default:
                    CommonLog.e(TAG, "invalid request type");
                    break;
            }

            CommonLog.v(TAG, intent.toString());
            switch(mRequestAction) {
                // Enrollment returns no result to this activity
                case RequestCode.ENROLL:
                    startActivity(intent);
                    finish();
                    break;
                default:
                    // The request code is the value onActivityResult compares with mRequestAction.
                    startActivityForResult(intent, mRequestAction);
                    break;
            }
        } catch (Exception e) {
            // Also catches an exception thrown while starting the target activity; the callback
            // gets 255 with no data, and sendErrorCode finishes the activity.
            CommonLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255, null);
        }
    }
}
