package com.samsung.android.authfw.pass.Account;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Account.utils.AccountStorageUtil;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountError;

/**
 * Asks the account app, through its own screen, for a fresh access token for one request of
 * SamsungAccountManager (its hash comes under the "EventHandler" extra), and hands the outcome to
 * that request's event handler.
 */
public class SamsungAccountHelperActivity extends Activity {
    private static final String TAG = SamsungAccountHelperActivity.class.getSimpleName();

    private static final String SAMSUNG_ACCOUNT_ACTION = "com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN";
    private static final String EXTRA_HASH = "EventHandler";
    private static final int REQUEST_SA_CONFIRM = 147258369;

    private int mHash;
    private boolean mIsReceived = false;

    private void post(int event, Object obj) {
        mIsReceived = true;
        try {
            SamsungAccountManager.getInstance().getEventHandler(mHash).obtainMessage(event, obj).sendToTarget();
        } catch (IllegalStateException e) {
            PSLog.w(TAG, "request is gone");
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PSLog.i(TAG, "[0]");
        Intent intent = getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_HASH)) {
            PSLog.e(TAG, "no request");
            mIsReceived = true;
            finish();
            return;
        }
        mHash = intent.getIntExtra(EXTRA_HASH, 0);

        if (AccountManager.get(this).getAccountsByType(SamsungAccountManager.SAMSUNG_ACCOUNT_PKG_NAME).length <= 0) {
            post(SamsungAccountManager.EVENT_UPDATE_FAILURE, SamsungAccountError.SAC_0102);
            return;
        }
        Intent request = new Intent(SAMSUNG_ACCOUNT_ACTION);
        request.setPackage(SamsungAccountManager.SAMSUNG_ACCOUNT_PKG_NAME);
        request.putExtra("client_id", SamsungAccountManager.CLIENT_ID);
        request.putExtra("client_secret", SamsungAccountManager.CLIENT_SECRET);
        request.putExtra(SamsungAccountManager.BUNDLE_NAME_ADDITIONAL_DATA, SamsungAccountManager.BUNDLE_KEY_ADDITIONAL_DATA);
        request.putExtra("progress_theme", "invisible");
        String expiredAccessToken = AccountStorageUtil.getSamsungAccountAccessToken();
        if (!TextUtils.isEmpty(expiredAccessToken)) {
            request.putExtra(SamsungAccountManager.BUNDLE_NAME_EXPIRED_ACCESS_TOKEN, expiredAccessToken);
        }
        startActivityForResult(request, REQUEST_SA_CONFIRM);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PSLog.i(TAG, "[1]");
        if (resultCode == RESULT_OK && data != null) {
            try {
                post(SamsungAccountManager.EVENT_UPDATE_SUCCESS, new SignedSamsungAccount(data));
            } catch (IllegalArgumentException e) {
                PSLog.e(TAG, "invalid data : " + e.getMessage());
                post(SamsungAccountManager.EVENT_UPDATE_FAILURE, SamsungAccountError.SAC_0501);
            }
        } else if (resultCode == RESULT_FIRST_USER && data != null) {
            String errorCode = data.getStringExtra("error_code");
            post(SamsungAccountManager.EVENT_UPDATE_FAILURE,
                    TextUtils.isEmpty(errorCode) ? SamsungAccountError.PSA_0000 : errorCode);
        } else {
            post(SamsungAccountManager.EVENT_UPDATE_FAILURE, SamsungAccountError.PSA_0300);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!mIsReceived) {
            PSLog.e(TAG, "destroyed before a result");
            mIsReceived = true;
            try {
                SamsungAccountManager.getInstance().getEventHandler(mHash)
                        .obtainMessage(SamsungAccountManager.EVENT_UPDATE_FAILURE, SamsungAccountError.PSA_0000)
                        .sendToTarget();
            } catch (IllegalStateException e) {
                PSLog.w(TAG, "request is gone");
            }
        }
    }
}
