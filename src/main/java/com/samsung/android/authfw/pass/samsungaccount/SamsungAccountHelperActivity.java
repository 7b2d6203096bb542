/*
 * Gets a fresh access token through the account app's own activity instead of a bound service.
 * onCreate calls sendSamsungAccount, which fails with SAC_0102 when no account of that type exists
 * and otherwise starts the app's token activity for a result. onActivityResult turns the reply
 * into a SignedSamsungAccount or an error code, reports it to SamsungAccountManager and finishes.
 * If the activity is destroyed before any result arrives, onDestroy reports PSA_0000 so that
 * waiting listeners still get an answer.
 */
package com.samsung.android.authfw.pass.samsungaccount;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.activity.AuthFwPortraitBaseActivity;

/**
 * SamsungAccountHelperActivity
 * request Samsung account information with callback
 */
public class SamsungAccountHelperActivity extends AuthFwPortraitBaseActivity {
    private static final String TAG = SamsungAccountHelperActivity.class.getSimpleName();

    private static final String SAMSUNG_ACCOUNT_ACTION = "com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN";
    private static final String BUNDLE_NAME_CLIENT_ID = "client_id";
    private static final String BUNDLE_NAME_CLIENT_SECRET = "client_secret";
    private static final String BUNDLE_NAME_PROGRESS_THEME = "progress_theme";
    private static final String BUNDLE_KEY_PROGRESS_THEME = "invisible";

    private static final int REQUEST_SA_CONFIRM = 147258369;

    /**
     * Set at the start of onActivityResult, before the outcome is sorted out, so onDestroy can
     * tell whether any reply came back.
     */
    private boolean mIsReceived = false;

    /**
     * Each outcome both informs the manager and closes this activity, which serves only the one
     * request.
     */
    private void sendErrorCode(String errorCode) {
        CommonLog.w(TAG, "[2][" + errorCode +"]");
        SamsungAccountManager.getInstance().onError(errorCode);
        finish();
    }

    private void sendSamsungAccount() {
        CommonLog.v(TAG, "Start Samsung Account Activity");

        Intent SAintent;
        AccountManager am = AccountManager.get(this);

        // With no account of the package's type there is nothing to refresh. SAC_0102 is sent, and
        // the app's activity is never started.
        if (am.getAccountsByType(SamsungAccountManager.SAMSUNG_ACCOUNT_PKG_NAME).length <= 0) {
            sendErrorCode(SamsungAccountError.SAC_0102);
            return;
        }

        SAintent = new Intent(SAMSUNG_ACCOUNT_ACTION);
        // setPackage limits the action to the account package. The extras carry the same request
        // data as the bound-service path: client credentials, the extra data keys and, below, any
        // stored token sent as the expired one.
        SAintent.setPackage(SamsungAccountManager.SAMSUNG_ACCOUNT_PKG_NAME);
        SAintent.putExtra(BUNDLE_NAME_CLIENT_ID, SamsungAccountManager.CLIENT_ID);
        SAintent.putExtra(BUNDLE_NAME_CLIENT_SECRET, SamsungAccountManager.CLIENT_SECRET);

        SAintent.putExtra(SamsungAccountManager.BUNDLE_NAME_ADDITIONAL_DATA, SignedSamsungAccount.getAdditionalDataKeyArray());
        SAintent.putExtra(BUNDLE_NAME_PROGRESS_THEME, BUNDLE_KEY_PROGRESS_THEME);
        String expiredAccessToken = SamsungAccountManager.getInstance().getStoredSamsungAccount().getAccessToken();
        // Only *** or nothing is logged, never the token itself.
        CommonLog.d(TAG, "Expired Access Token is {" + (TextUtils.isEmpty(expiredAccessToken) ? "" : "***") + "}");
        if (!TextUtils.isEmpty(expiredAccessToken)) {
            SAintent.putExtra(SamsungAccountManager.BUNDLE_NAME_EXPIRED_ACCESS_TOKEN, expiredAccessToken);
        }

        startActivityForResult(SAintent, REQUEST_SA_CONFIRM);
    }

    private void sendSuccess(SignedSamsungAccount saData) {
        CommonLog.i(TAG, "[2][0]");
        SamsungAccountManager.getInstance().onRefreshSuccess(saData);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonLog.i(TAG, "[1]");
        mIsReceived = true;
        CommonLog.v(TAG, "onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);

        // RESULT_OK builds the account from the result intent. RESULT_FIRST_USER carries an
        // error_code extra, with PSA_0000 when that extra is empty. Any other code, such as
        // RESULT_CANCELED, counts as PSA_0300.
        if (resultCode == RESULT_OK) {
            SignedSamsungAccount saData;
            try {
                // An IllegalArgumentException from the builder is reported as SAC_0501.
                saData = SignedSamsungAccount.newBuilder(data).build();
            } catch (IllegalArgumentException ex) {
                CommonLog.e(TAG, "Samsung account send invalid data : " + ex.getMessage());
                sendErrorCode(SamsungAccountError.SAC_0501);
                return;
            }
            sendSuccess(saData);
        } else if (resultCode == RESULT_FIRST_USER) {
            String errorCode  = data.getStringExtra("error_code");
            if (TextUtils.isEmpty(errorCode)) {
                errorCode = SamsungAccountError.PSA_0000;
            }
            sendErrorCode(errorCode);
        } else {
            sendErrorCode(SamsungAccountError.PSA_0300);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonLog.i(TAG, "[0]");
        // A null intent finishes without calling the manager here. onDestroy then reports
        // PSA_0000, because mIsReceived is still false.
        if(getIntent() == null) {
            CommonLog.e(TAG, "receivedIntent is null");
            finish();
            return;
        }
        sendSamsungAccount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers an activity closed without a result, including the null-intent exit from
        // onCreate, so listeners are not left waiting.
        if (!mIsReceived) {
            CommonLog.e(TAG, "SamsungAccountHelperActivity is destroyed before receiving result");
            sendErrorCode(SamsungAccountError.PSA_0000);
        }
    }
}
