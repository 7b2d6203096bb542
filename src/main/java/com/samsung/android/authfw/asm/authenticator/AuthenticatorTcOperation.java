package com.samsung.android.authfw.asm.authenticator;

import android.content.Context;
import android.os.Handler;

import com.sec.android.fido.uaf.message.common.Transaction;

/**
 * Asks the user to confirm a transaction shown with the given handler, returning an int status
 * code.
 */
public interface AuthenticatorTcOperation {
    /**
     * Asks the user to confirm the given transaction and returns a status code.
     */
    public int transactionConfirmation(Context context, Transaction transactionContent, Handler verificationHandler);
}
