/*
 * Runs a registration request in two steps. doFidoClientOperation reads the UAF request from the
 * prepare token and hands it, with the caller's wrapped data, to a ClientRegister request whose
 * callback is built around this operation. doPassOperation then records the authenticator locally
 * through PassAuthenticatorManager. Each step reports to the operation's event handler: an error
 * with codes 255 and 3 on failure, or message 1 with no payload on success.
 */
package com.samsung.android.authfw.pass.authentication.pass;

import util.KeyUtil;

import android.os.Message;

import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.fido.ClientRegister;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;

public class Register extends AuthOperation {
    private static final String TAG = Register.class.getSimpleName();
    /**
     * Held only to be passed unchanged to ClientRegister.
     */
    private final byte[] mWrappedData;

    /**
     * Proceeds register operation
     *
     * @param appVersion       SDK client app version
     * @param verificationType authenticator type to verify
     * @param appId            App id
     * @param wrappedData      wrapped data
     * @param listener         The listener to get operation result
     */
    public Register(int appVersion, int verificationType, String appId, byte[] wrappedData,
                    IAuthenticateListener listener) {
        super(appVersion, verificationType, appId, listener);
        mWrappedData = wrappedData;
    }

    @Override
    public void doFidoClientOperation() {
        String uafRequest;
        try {
            // getUafRequest can throw IllegalArgumentException; in that case the error goes to the
            // event handler and no client request is made.
            uafRequest = getPrepareToken().getUafRequest();
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "IllegalArgumentException : " + e.getMessage());
            KeyUtil.sendError(255, getEventHandler(), 3);
            return;
        }
        // The callback wraps this operation so the FIDO client's outcome comes back to it.
        AuthenticateOperation.FidoClientOperationCallback fidoClientCallback =
                new AuthenticateOperation.FidoClientOperationCallback(this);
        // The Samsung event id is read from the same prepare token that supplied the UAF request.
        new ClientRegister(
                getAppId(),
                getAppVersion(),
                getAppCertHash(),
                getPrepareToken().getSamsungEventId(),
                getVerificationType(),
                uafRequest,
                mWrappedData,
                fidoClientCallback
        ).request();
    }

    @Override
    public void doPassOperation(String uafResponse) {
        // The numeric verification type is turned into its name, which is the key
        // PassAuthenticatorManager registers under.
        final String authenticatorName = AuthenticatorType.stringValueOf(getVerificationType());
        final PassAuthenticatorManager passAuthenticatorManager = PassAuthenticatorManager.getInstance();
        // If local registration fails, only the error is sent and the success message below is
        // skipped.
        if (!passAuthenticatorManager.register(authenticatorName)) {
            PSLog.e(TAG, "Fail to register [" + authenticatorName + "]");
            KeyUtil.sendError(255, getEventHandler(), 3);
            return;
        }
        // Message 1 with a null object is the success signal for registration.
        final Message message = getEventHandler().obtainMessage(1, null);
        message.sendToTarget();
    }

    @Override
    public String getFidoOperationType() {
        // "Reg" marks this as a registration, where the web operations report "Auth".
        return "Reg";
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
