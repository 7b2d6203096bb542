/*
 * Prepare step for web authentication. It starts at event 8, which the handler maps to
 * doUafRequest, and uses the "Auth" FIDO type. Its event id lives in a local field that the
 * getSamsungEventId override returns. getTransactionType is not overridden, so the PassOperation
 * version applies.
 */
package com.samsung.android.authfw.pass.authentication.pass;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;

public class PrepareWebAuthenticate extends PrepareOperation {
    private static final String TAG = PrepareWebAuthenticate.class.getSimpleName();
    private final String mSamsungEventId;

    public PrepareWebAuthenticate(int requestCode, String samsungEventId, int verificationType, IAuthenticateListener passListener) {
        super(requestCode, verificationType, passListener);
        this.mSamsungEventId = samsungEventId;
    }

    @Override
    public int getStartEvent() {
        return 8;
    }

    @Override
    public String getFidoOperationType() {
        return "Auth";
    }

    @Override
    public String getSamsungEventId() {
        return this.mSamsungEventId;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
