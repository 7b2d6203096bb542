/*
 * Bridges an authentication request to an external authentication screen and reports one result
 * back over a Messenger taken from the launching intent. onCreate validates the messenger and a
 * deadline, acknowledges the start with message 6, and then startActivity launches the external
 * screen for a result, copying across the request, the partner id and the display flags.
 * onActivityResult maps the outcome and the local error codes to internal codes. sendMessage
 * delivers at most one reply, then drops the messenger and finishes. onStop sends a fallback code
 * if no result has arrived.
 */
package com.samsung.android.authfw.common.authenticator.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.activity.AuthFwUnspecifiedBaseActivity;

public class AuthenticationHelperActivity extends AuthFwUnspecifiedBaseActivity {
    private static final String AUTH_HELPER_TAG = AuthenticationHelperActivity.class.getSimpleName();
    private static final String PASS_AUTHENTICATION_ACTION =
        "com.samsung.android.authfw.samsungpass.EXTERNAL_AUTHENTICATION";

    /**
     * Request codes tag the launched screen by modality. Only the combined code makes
     * processResultSuccess forward the chosen type.
     */
    public static class RequestCode {
        public static final int FINGERPRINT_AUTHENTICATION = 1;
        public static final int IRIS_AUTHENTICATION = 2;
        public static final int FACE_AUTHENTICATION = 3;
        public static final int FINGERPRINT_OR_IRIS_AUTHENTICATION = 4;

        private RequestCode() {
        }
    }

    private Messenger mMessenger;
    /**
     * Set as soon as any activity result arrives, which stops onStop from sending its fallback
     * code.
     */
    private boolean isResultReturned;

    @Override
    public void onCreate(Bundle bundle) {
        CommonLog.v(AUTH_HELPER_TAG, "onCreate");
        super.onCreate(bundle);

        mMessenger = getIntent().getParcelableExtra("MESSENGER");
        if (mMessenger == null) {
            CommonLog.e(AUTH_HELPER_TAG, "messenger is null");
            finish();
            return;
        }

        // TIMEOUT is an absolute deadline on the elapsedRealtime clock, not a duration. A missing
        // extra defaults to 0, which is already past, so the activity finishes before
        // acknowledging.
        long timeout = getIntent().getLongExtra("TIMEOUT", 0);
        if (timeout < SystemClock.elapsedRealtime()) {
            CommonLog.w(AUTH_HELPER_TAG, "too late to start activity");
            finish();
            return;
        }

        // Message 6 is sent before launching. If sending fails, the helper finishes instead of
        // launching.
        try {
            Message message = Message.obtain();
            message.what = 6;
            mMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
            finish();
            return;
        }

        startActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonLog.d(AUTH_HELPER_TAG, "onActivityResult. requestCode:" + requestCode + ", resultCode:" + resultCode);
        isResultReturned = true;

        // Any result other than RESULT_OK becomes code 1 without reading data, which can be null
        // in that case.
        if (resultCode != Activity.RESULT_OK) {
            CommonLog.i(AUTH_HELPER_TAG, "rc." + resultCode);
            sendMessage(1);
            return;
        }

        // A missing code reads as -1 and falls to the default, which sends 37. Code 5 carries a
        // local error for each modality, translated by the classify methods.
        int authenticationResultCode = data.getIntExtra("AUTHENTICATION_RESULT_CODE", -1);

        switch (authenticationResultCode) {
            case 0:
                processResultSuccess(requestCode, data);
                break;
            case 1:
                sendMessage(35);
                break;
            case 2:
                sendMessage(41);
                break;
            case 3:
                sendMessage(4);
                break;
            case 5:
                processResultLocalAuthenticationFail(data);
                break;
            default:
                sendMessage(37);
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        CommonLog.v(AUTH_HELPER_TAG, "onStop");
        // Handles leaving before any result. If a reply was already sent, sendMessage finds the
        // messenger cleared and only logs.
        if (!isResultReturned) {
            sendMessage(35);
        }
    }

    public void processResultSuccess(int requestCode, Intent data) {
        String authenticatorType = data.getStringExtra("AUTHENTICATOR_TYPE");
        Bundle msgData = new Bundle();
        // The type is forwarded only for combined request code 4. Single-modality replies carry no
        // type.
        if (requestCode == RequestCode.FINGERPRINT_OR_IRIS_AUTHENTICATION) {
            msgData.putString("AUTHENTICATOR_TYPE", authenticatorType);
        }
        switch (authenticatorType) {
            case "Iris":
            case "Faceprint":
                // Iris and face results attach the FIDO_RESULT bytes as WrappedData. Fingerprint
                // replies with 32 and no payload beyond the optional type.
                msgData.putByteArray("WrappedData", data.getByteArrayExtra("FIDO_RESULT"));
                sendMessage(32, msgData);
                break;
            case "Fingerprint":
                sendMessage(32, msgData);
                break;
            default:
                CommonLog.e(AUTH_HELPER_TAG, "unknown request code. " + authenticatorType);
                sendMessage(1);
                break;
        }
    }

    private void processResultLocalAuthenticationFail(Intent data) {
        int ret = data.getIntExtra("AUTHENTICATION_LOCAL_RESULT_CODE", -1);
        String authenticatorType = data.getStringExtra("AUTHENTICATOR_TYPE");

        // Starts at 1, so an unknown type still yields code 1 after logging.
        int internalReturn = 1;
        switch (authenticatorType) {
            case "Fingerprint":
                internalReturn = classifyFingerprintError(ret);
                break;
            case "Iris":
                internalReturn = classifyIrisError(ret);
                break;
            case "Faceprint":
                internalReturn = classifyFaceError(ret);
                break;
            default:
                CommonLog.e(AUTH_HELPER_TAG, "unknown request code. " + authenticatorType);
        }
        sendMessage(internalReturn);
    }

    private void sendMessage(int resultCode) {
        sendMessage(resultCode, null);
    }

    /**
     * Ensures one reply per activity. The first call sends, clears mMessenger and finishes, and
     * later calls find it null and return after logging. A RemoteException is logged but still
     * counts as the reply.
     */
    private void sendMessage(int resultCode, Bundle bundle) {
        Message message = Message.obtain();
        message.what = resultCode;
        if (bundle != null) {
            message.setData(bundle);
        }
        if (mMessenger == null) {
            CommonLog.w(AUTH_HELPER_TAG, "already send");
            return;
        }

        try {
            mMessenger.send(message);
        } catch (RemoteException e) {
            CommonLog.e(AUTH_HELPER_TAG, "remote exception." + e.getMessage());
        }

        mMessenger = null;
        finish();
    }

    public void startActivity() {
        byte[] requestMessage = getIntent().getByteArrayExtra("REQUEST");
        String appId = getIntent().getStringExtra("PARTNER_APP_ID");
        String authenticatorType = getIntent().getStringExtra("AUTHENTICATOR_TYPE");
        boolean needLockOutError = getIntent().getBooleanExtra("NEED_LOCK_OUT_ERROR", false);
        boolean bisHidden = getIntent().getBooleanExtra("HIDE_SAMSUNGPASS_BI", false);
        CommonLog.v(AUTH_HELPER_TAG, "partner appId:" + appId);
        CommonLog.v(AUTH_HELPER_TAG, "bi hide type:" + bisHidden);

        int activityRequestCode;
        switch (authenticatorType) {
            case "Fingerprint":
                activityRequestCode = RequestCode.FINGERPRINT_AUTHENTICATION;
                break;
            case "Iris":
                activityRequestCode = RequestCode.IRIS_AUTHENTICATION;
                break;
            case "Faceprint":
                activityRequestCode = RequestCode.FACE_AUTHENTICATION;
                break;
            case "Fingerprint|Iris":
                activityRequestCode = RequestCode.FINGERPRINT_OR_IRIS_AUTHENTICATION;
                break;
            default:
                CommonLog.e(AUTH_HELPER_TAG, "not supported ui. " + authenticatorType);
                sendMessage(4);
                return;
        }

        Intent auth = new Intent();
        // The request and partner id are copied only when non-empty. The type and both flags
        // always go across.
        if (requestMessage != null && requestMessage.length > 0) {
            auth.putExtra("REQUEST", requestMessage);
        }
        if (appId != null && appId.length() > 0) {
            auth.putExtra("PARTNER_APP_ID", appId);
        }
        auth.putExtra("AUTHENTICATOR_TYPE", authenticatorType);
        auth.putExtra("HIDE_SAMSUNGPASS_BI", bisHidden);
        auth.putExtra("NEED_LOCK_OUT_ERROR", needLockOutError);

        // On API 29 and lower, the launch adds FLAG_ACTIVITY_CLEAR_TASK. Newer releases launch
        // without it.
        if (Build.VERSION.SDK_INT <= 29) { // 29 : Q
            auth.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        auth.setAction(PASS_AUTHENTICATION_ACTION);
        // The external screen is resolved by this action together with a package: URI that names
        // this app's own package.
        auth.setData(Uri.parse("package:" + getPackageName()));

        // A missing handler for the action and any other launch failure both send 7 and finish.
        try {
            startActivityForResult(auth, activityRequestCode);
        } catch (ActivityNotFoundException e) {
            CommonLog.i(AUTH_HELPER_TAG, "app ui is not supported");
            sendMessage(7);
        } catch (Exception e) {
            CommonLog.e(AUTH_HELPER_TAG, "startActivity exception. " + e.getMessage());
            sendMessage(7);
        }
    }

    /**
     * Example: fingerprint local codes 8, 13 and 100 all map to 35, the same code sent for result
     * code 1 and by onStop. Unlisted codes fall back to 1.
     */
    private int classifyFingerprintError(int resultCode) {
        int internalReturn;
        switch (resultCode) {
            case 4:
                internalReturn = 33;
                break;
            case 51:
                internalReturn = 41;
                break;
            case 7:
                internalReturn = 34;
                break;
            case 8:
            case 13:
            case 100:
                internalReturn = 35;
                break;
            default:
                internalReturn = 1;
                break;
        }
        return internalReturn;
    }

    /**
     * Unlike fingerprint, unknown iris codes map to 37 rather than 1. Local code 0 arrives on this
     * failure path and maps to 34.
     */
    private int classifyIrisError(int resultCode) {
        int internalReturn;
        switch (resultCode) {
            case 0:
                internalReturn = 34;
                break;
            case 1:
                internalReturn = 36;
                break;
            case 9:
            case 12:
                internalReturn = 33;
                break;
            default:
                internalReturn = 37;
        }
        return internalReturn;
    }

    /**
     * Large face codes share results with small ones: 2, 4 and 10001 all give 41, 10003 and 10005
     * give 34, and unlisted codes give 37.
     */
    private int classifyFaceError(int resultCode) {
        int internalReturn;
        switch (resultCode) {
            case 2:
            case 4:
            case 10001:
                internalReturn = 41;
                break;
            case 3:
                internalReturn = 33;
                break;
            case 10003:
            case 10005:
                internalReturn = 34;
                break;
            default:
                internalReturn = 37;
        }
        return internalReturn;
    }
}
