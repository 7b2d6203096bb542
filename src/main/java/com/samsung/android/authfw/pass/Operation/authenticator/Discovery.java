/*
 * Asks the FIDO UAF client which authenticators are available and turns the answer into a list of
 * type titles for AuthenticatorManager. execute runs the request on a new single-thread executor.
 * The client answers through FidoResponseCallback, which on success hands the response intent to
 * completeClientProcess. That method publishes the list with setSupportedAuthenticatorType and
 * counts down the latch the manager waits on. An error response publishes nothing and leaves the
 * latch untouched.
 */
package com.samsung.android.authfw.pass.Operation.authenticator;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.authfw.client.common.message.DiscoveryData;
import com.samsung.android.authfw.client.common.message.ErrorCode;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.client.sdk.operation.ResponseCallback;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.AuthenticatorType;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class Discovery implements Runnable {

    public static final String TAG = Discovery.class.getSimpleName();

    // FIDO Client Operation Request Code
    private final static int FIDO_DISCOVERY = 3;

    private Context mContext;
    /**
     * Shared with AuthenticatorManager, which blocks on it. It must be counted down after the
     * supported list is set.
     */
    private CountDownLatch mCountDownLatch = null;

    Discovery(Context context, CountDownLatch countDownLatch) {
        mContext = context;
        mCountDownLatch = countDownLatch;
    }


    protected void completeClientProcess(final Intent intent) {
        ArrayList<String> supportedList = new ArrayList<>();

        String discoveryDataJson = intent.getStringExtra("discoveryData");
        DiscoveryData discoveryData;
        try {
            discoveryData = DiscoveryData.fromJson(discoveryDataJson);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "DiscoveryData.fromJson(discoveryDataJson  =" +
                discoveryDataJson + ") occurred IllegalStateException.");

            AuthenticatorManager.setSupportedAuthenticatorType(supportedList);
            mCountDownLatch.countDown();
            return;
        }

        for (com.samsung.android.authfw.client.common.message.Authenticator availableAuthenticator
                : discoveryData.getAvailableAuthenticatorList()) {
            PSLog.v(TAG, "intent discovery: " + availableAuthenticator.getTitle());

            // Titles come from each authenticator's user-verification value, not from its own
            // title, so two authenticators with the same value add the same title twice.
            String title = AuthenticatorType.stringValueOf(availableAuthenticator.getUserVerification());
            PSLog.v(TAG, "intent discovery: " + title);

            supportedList.add(title);
        }

        AuthenticatorManager.setSupportedAuthenticatorType(supportedList);
        mCountDownLatch.countDown();
    }


    public void execute() {
        PSLog.i(TAG, "[1][1]");

        PSLog.v(TAG, "Enter execute()");

        // Run the discovery request on a separate thread
        final ExecutorService threadExecutor = Executors.newSingleThreadExecutor();

        // Returns without waiting for the request; the caller synchronizes through the latch.
        threadExecutor.execute(this);

        PSLog.v(TAG, "Exit execute()");
    }


    @Override
    public void run() {
        PSLog.i(TAG, "[2][1]");

        // The request code passed is the FIDO_DISCOVERY constant, 3.
        UafClient.discover(mContext, FIDO_DISCOVERY, new FidoResponseCallback());
    }


    private class FidoResponseCallback implements ResponseCallback {
        @Override
        public void onReceived(Intent response, int requestCode) {
            PSLog.v(TAG, "intent : " + response.toString());

            int errorCode = UafClient.getErrorCode(response);

            PSLog.i(TAG, "[2][2][" + errorCode + "]");

            switch (errorCode) {
                // success case
                case 0:
                    completeClientProcess(response);
                    break;
                // fail case
                default:
                    PSLog.e(TAG, "Error - " + ErrorCode.stringValueOf((short) errorCode));
                    break;
            }

        }
    }


}
