/*
 * Fetches a Samsung account access token and profile values for a caller, then reports an outcome
 * code back to it. onCreate reads the caller's key from the launching intent. sendSamsungAccount
 * then launches the account app's access-token request. onActivityResult stores the returned
 * values or maps the error, and sendErrorCode delivers the code to the callback registered under
 * the caller's key. mHashCode is set in onCreate and read by sendErrorCode, so the callback lookup
 * depends on onCreate having stored it first.
 */
package com.samsung.android.authfw.pass.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Account.utils.AccountStorageUtil;
import com.samsung.android.authfw.pass.Account.utils.MobileCountryCode;
import com.samsung.android.authfw.pass.Helper.SettingStorageHelper;

public class SamsungAccountHelperActivity extends Activity {
    private static final String TAG = SamsungAccountHelperActivity.class.getSimpleName();
    /**
     * Default for the caller-key extra: a launch without that extra yields this value, and
     * onCreate rejects it by finishing at once.
     */
    private static final int WRONG_VALUE = SamsungAccountHelperActivity.class.hashCode();
    private static final int REQUEST_SA_CONFIRM = 147258369;
    /**
     * Key under which the caller's result callback is registered with ActivityManager; it is
     * copied from the intent in onCreate and used by every sendErrorCode call.
     */
    private int mHashCode;

    /**
     * Delivers the code to the caller's callback and closes the activity. If no callback is
     * registered under mHashCode, it only closes, so the code is dropped after being logged as an
     * error.
     */
    private void sendErrorCode(int errorCode){
        PassActivityResult activityResult = ActivityManager.getInstance().getPassActivityResultCallback(mHashCode);
        if(activityResult == null){
            PSLog.e(TAG, "Activity Result Handler is null by reset");
            finish();
        }else {
            PSLog.i(TAG, "[1][3][" + errorCode + "]");
            activityResult.onFinished(errorCode, null);
            finish();
        }
    }

    private void sendSamsungAccount() {
        // Extra profile fields requested along with the token; onActivityResult reads user_id,
        // mcc, api_server_url and login_id back from the reply.
        String[] additional_types = new String[] {"user_id",
                "birthday",
                "email_id",
                "mcc",
                "server_url",
                "cc",
                "api_server_url",
                "auth_server_url",
                "device_physical_address_text",
                "login_id"};
        PSLog.v(TAG, "Start Samsung Account Activity");
        AccountManager mAccountManager = AccountManager.get(this);
        Account[] accounts = mAccountManager.getAccountsByType("com.osp.app.signin");
        if (accounts.length < 0) {
            PSLog.e(TAG, "Samsung Account is not signed in");
            sendErrorCode(255);
        }

        Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN");
        intent.setPackage("com.osp.app.signin");
        intent.putExtra("client_id", "YOUR_CLIENT_ID");
        intent.putExtra("client_secret", "YOUR_CLIENT_SECRET");
        intent.putExtra("additional", additional_types);
        intent.putExtra("progress_theme", "dark");
        // The reply arrives in onActivityResult, which does not check the request code and handles
        // every result the same way.
        startActivityForResult(intent, REQUEST_SA_CONFIRM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PSLog.i(TAG, "onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
        // On RESULT_OK the token and profile values are persisted and the logout flag is cleared
        // before success code 0 is reported.
        if (resultCode ==  RESULT_OK) {
            String accessToken = data.getStringExtra("access_token");
            String userId = data.getStringExtra("user_id");
            String mcc = data.getStringExtra("mcc");
            String apiServerUrl = data.getStringExtra("api_server_url");
            String loginId = data.getStringExtra("login_id");
            // The raw mcc is converted through MobileCountryCode before being stored as the
            // account's country code.
            AccountStorageUtil.setSACountryCode(MobileCountryCode.getCCISO2fromMCC(mcc));
            AccountStorageUtil.setSamsungAccountGUID(userId);
            AccountStorageUtil.setSaLogId(loginId);
            AccountStorageUtil.setSamsungAccountAccessToken(accessToken);
            AccountStorageUtil.setApiServerUrl(apiServerUrl);
            SettingStorageHelper.setSettings(getApplicationContext(), "samsung_account_log_out", false);
            sendErrorCode(0);
        }else if (resultCode == 1) {
            int nCase = -1;
            String errorCode = data.getStringExtra("error_code");
            String errorMessage = data.getStringExtra("error_message");
            PSLog.e(TAG, "Error[" + errorCode + "][" + errorMessage + "]");
            switch(errorCode){
                case "SAC_0402":
                    nCase = 1;
                    break;
                case "SAC_0301":
                    nCase = 0;
                    break;
            }
            switch (nCase){
                case 0:
                    sendErrorCode(16);
                    break;
                case 1:
                    //SA_LOGOUT ERROR.
                    sendErrorCode(18);
                    // finish() does not end this method, so the logout flag is still written after
                    // code 18 has been sent.
                    SettingStorageHelper.setSettings(getApplicationContext(), "samsung_account_log_out", true);
                    break;
                default:
                    //Other Cases 
                    sendErrorCode(255);
                    break;
            }
        }else{
            // Any other result code, including a cancelled request, is reported as 255.
            sendErrorCode(255);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PSLog.i(TAG, "[1][1]");

        Intent receivedIntent = getIntent();
        if (receivedIntent == null) {
            PSLog.e(TAG, "receivedIntent is null");
            finish();
        } else {
            // The caller passes its key as an int extra named after this class's simple name; a
            // missing extra returns WRONG_VALUE.
            mHashCode = receivedIntent.getIntExtra(TAG, WRONG_VALUE);
            if (WRONG_VALUE == mHashCode) {
                PSLog.e(TAG, "hashcode is wrong");
                finish();
            } else {
                sendSamsungAccount();
            }
        }
    }
}
