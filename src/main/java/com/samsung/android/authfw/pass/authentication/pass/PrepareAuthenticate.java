/*
 * Prepare step for Pass authentication. It reports PASS_AUTH and the "Auth" FIDO type and chooses
 * the start event that PrepareOperation.doStart hands to the token refresh.
 */
package com.samsung.android.authfw.pass.authentication.pass;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;

public class PrepareAuthenticate extends PrepareOperation {
    private static final String TAG = PrepareAuthenticate.class.getSimpleName();
    /**
     * The handler maps 7 to doTransaction and 8 to doUafRequest. Only the constructor that takes
     * an event id switches this to 8; the mDL constructor keeps 7.
     */
    private int startEvent = 7;

    public PrepareAuthenticate(int requestCode, String samsungEventId, int verificationType, IAuthenticateListener passListener) {
        super(requestCode, verificationType, passListener);
        setSamsungEventId(samsungEventId);
        this.startEvent = 8;
    }

    public PrepareAuthenticate(int requestCode, int verificationType, IAuthenticateListener passListener) {
        super(requestCode, verificationType, passListener);
    }

    public PrepareAuthenticate(int requestCode, int verificationType, IAuthenticateListener passListener, boolean isMdl) {
        super(requestCode, verificationType, passListener, isMdl);
    }

    @Override
    public SamsungPassNetworkOperations.TransactionType getTransactionType() {
        return SamsungPassNetworkOperations.TransactionType.PASS_AUTH;
    }

    @Override
    public String getFidoOperationType() {
        return "Auth";
    }

    @Override
    public int getStartEvent() {
        return this.startEvent;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
