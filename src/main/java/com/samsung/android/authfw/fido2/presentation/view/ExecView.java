/*
 * Receives the outcome of an operation as an Intent, split into error and success results.
 */
package com.samsung.android.authfw.fido2.presentation.view;

import android.content.Intent;

public interface ExecView {
    void sendErrorResult(Intent intent);

    void sendResult(Intent intent);
}
