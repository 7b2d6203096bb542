/*
 * Asks the UAF client which authenticators are available and publishes their types to
 * AuthenticatorManager. Completion is signalled through the shared CountDownLatch, which
 * completeClientProcess counts down exactly once on both the parse-failure and the success path. A
 * waiting thread then reads isComplete to learn which path ran, since mIsComplete is set only on
 * success. There is no server step, so completeServerProcess does nothing.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.authfw.client.common.message.Authenticator;
import com.samsung.android.authfw.client.common.message.DiscoveryData;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class FidoDiscovery extends FidoOperations {
    public static final String TAG = FidoDiscovery.class.getSimpleName();
    private CountDownLatch mCountDownLatch = null;
    /**
     * Because CountDownLatch.countDown happens-before a successful await, a thread that reads this
     * after await sees the value written before the count down.
     */
    private boolean mIsComplete = false;

    protected String getTag() {
        return TAG;
    }

    public FidoDiscovery(Context context, CountDownLatch cd) {
        super(context);
        this.mCountDownLatch = cd;
    }

    public boolean isComplete() {
        return this.mIsComplete;
    }

    protected void completeClientProcess(Intent intentRes) {
        ArrayList<String> supportedAuthenticatorType = new ArrayList();
        String discoveryDataJson = intentRes.getStringExtra("discoveryData");
        DiscoveryData discoveryData;
        try {
            discoveryData = DiscoveryData.fromJson(discoveryDataJson);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "DiscoveryData.fromJson(discoveryDataJson  =" + discoveryDataJson + ") occurred IllegalStateException.");
            // On a parse failure the supported list is published empty, so stale types from an
            // earlier discovery do not remain.
            AuthenticatorManager.setSupportedAuthenticatorType(supportedAuthenticatorType);
            this.mCountDownLatch.countDown();
            return;
        }
        for (Authenticator auth : discoveryData.getAvailableAuthenticatorList()) {
            PSLog.v(getTag(), "intent discovery: " + auth.getTitle());
            // Each authenticator is recorded by its user verification value, so two authenticators
            // with the same value add the same type twice.
            String authenticatorType = AuthenticatorType.stringValueOf(auth.getUserVerification());
            PSLog.v(getTag(), "intent discovery: " + authenticatorType);
            supportedAuthenticatorType.add(authenticatorType);
        }
        AuthenticatorManager.setSupportedAuthenticatorType(supportedAuthenticatorType);
        this.mIsComplete = true;
        this.mCountDownLatch.countDown();
    }

    protected void completeServerProcess(String uafResponseData, Intent i) {
    }

    public void run() {
        PSLog.i(getTag(), "[2][1]");
        UafClient.discover(this.mContext, 3, this.mResponseCallback);
    }
}
