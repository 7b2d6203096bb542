/*
 * Connects an integer index to one of fifteen further PassOperation handlers, using the same
 * Executable contract as the primary set. The index is fixed at construction and picks the handler
 * each time execute runs; the context, intent and flow id are passed through unchanged.
 */
package com.samsung.android.authfw.pass;

import android.content.Context;
import android.content.Intent;

public final class SecondaryOperationExecutable implements PassOperation.Executable {

    /**
     * Values 0 to 13 pick a named case; every other value falls to the default.
     */
    public final int index;

    public SecondaryOperationExecutable(int index) {
        this.index = index;
    }

    // Dispatches to the PassOperation handler selected by index.
    @Override
    public final void execute(Context context, Intent intent, String flowIdStr) {
        switch (index) {
            case 0:
                PassOperation.handleCreateDataExchangeKey(context, intent, flowIdStr);
                return;
            case 1:
                PassOperation.handleGetEncryptedUserKeys(context, intent, flowIdStr);
                return;
            case 2:
                PassOperation.handleRecoverUserKeys(context, intent, flowIdStr);
                return;
            case 3:
                PassOperation.handleAccountSignIn(context, intent, flowIdStr);
                return;
            case 4:
                PassOperation.handleAccountConfirmPin(context, intent, flowIdStr);
                return;
            case 5:
                PassOperation.handleGeneratePsk(context, intent, flowIdStr);
                return;
            case 6:
                PassOperation.handleRecoveryKey(context, intent, flowIdStr);
                return;
            case 7:
                PassOperation.handleGenerateCredential(context, intent, flowIdStr);
                return;
            case 8:
                PassOperation.handlePreRecoverCredential(context, intent, flowIdStr);
                return;
            case 9:
                PassOperation.handleIsOnTamperedDevice(context, intent, flowIdStr);
                return;
            case 10:
                PassOperation.handleRecoverCredential(context, intent, flowIdStr);
                return;
            case 11:
                PassOperation.handleCreateNonce(context, intent, flowIdStr);
                return;
            case 12:
                PassOperation.handleEncrypt(context, intent, flowIdStr);
                return;
            case 13:
                PassOperation.handleDecrypt(context, intent, flowIdStr);
                return;
            // Index 14 and every out-of-range value, including negative ones, go to
            // handleEncryptPasskey.
            default:
                PassOperation.handleEncryptPasskey(context, intent, flowIdStr);
                return;
        }
    }
}
