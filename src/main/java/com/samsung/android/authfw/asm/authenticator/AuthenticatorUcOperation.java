package com.samsung.android.authfw.asm.authenticator;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * Asks the user to confirm a list of strings with the given handler, returning an int status.
 */
public interface AuthenticatorUcOperation {
    /**
     * Asks the user to confirm the given strings and returns a status code.
     */
    public int userConfirmation(Context context, List<String> userConfirmations, Handler verificationHandler);
}
