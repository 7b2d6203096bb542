/*
 * Callbacks that a client operation uses to reach its hosting activity: end the request with a
 * protocol response or an error code, ask the user to choose authenticators, send a request to an
 * ASM component, and close a launched ASM activity.
 */
package com.samsung.android.authfw.client;

import android.content.ComponentName;

import com.samsung.android.authfw.client.asm.operation.AsmOperation;
import com.samsung.android.authfw.client.operation.ClientOperation;
import com.samsung.android.authfw.client.ui.AuthenticatorInfoMessage;

import java.util.ArrayList;

public interface OxygenMessenger {
    void sendProtocolResponse(String message);

    void sendErrorCode(short errorCode);

    void showAuthenticatorSelector(ArrayList<AuthenticatorInfoMessage> authInfoMessages, ClientOperation operation);

    void sendAsmRequest(String message, ComponentName componentName, AsmOperation operation);

    void finishAsmActivity();
}
