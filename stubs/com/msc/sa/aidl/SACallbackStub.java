/*
 * Stand-in for the sign-in service's callback binder (com.msc.sa.aidl.ISACallback stub): the
 * caller's results arrive through these methods. Nothing calls it here, as no sign-in service runs.
 */
package com.msc.sa.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public abstract class SACallbackStub extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }

    public abstract void onReceiveAccessToken(int requestID, boolean success, Bundle result);

    public abstract void onReceiveSCloudAccessToken(int requestID, boolean success, Bundle result);

    public abstract void onReceiveAuthCode(int requestID, boolean success, Bundle result);

    public abstract void onReceiveChecklistValidation(int requestID, boolean success, Bundle result);

    public abstract void onReceiveDisclaimerAgreement(int requestID, boolean success, Bundle result);

    public abstract void onReceivePasswordConfirmation(int requestID, boolean success, Bundle result);
}
