/*
 * Prepare step for Pass registration. It reports PASS_REG and the "Reg" FIDO type and always
 * starts at event 7, which the handler maps to doTransaction rather than going straight to
 * doUafRequest.
 */
package com.samsung.android.authfw.pass.authentication.pass;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;

public class PrepareRegister extends PrepareOperation {
    private static final String TAG = PrepareRegister.class.getSimpleName();

    public PrepareRegister(int requestCode, int verificationType, IAuthenticateListener passListener) {
        super(requestCode, verificationType, passListener);
    }

    @Override
    public SamsungPassNetworkOperations.TransactionType getTransactionType() {
        return SamsungPassNetworkOperations.TransactionType.PASS_REG;
    }

    @Override
    public int getStartEvent() {
        return 7;
    }

    @Override
    public String getFidoOperationType() {
        return "Reg";
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
