package com.samsung.android.authfw.pass.authentication.pass;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;

/**
 * Web operation that unbinds the partner site by posting an unbind result to the pass server after
 * FIDO authentication.
 */
public class WebUnbind extends WebAuthOperation {
    private static final String TAG = WebUnbind.class.getSimpleName();

    /**
     * Proceeds WebUnbind operation
     *
     * @param appVersion       SDK client app version
     * @param verificationType authenticator type to verify
     * @param partnerInfo      WebUnbind information to proceed
     * @param appId            App id
     * @param wrappedData      wrapped data
     * @param listener         The listener to get operation result
     */
    public WebUnbind(int appVersion, PartnerInfo partnerInfo, int verificationType,
                     String appId, byte[] wrappedData, IAuthenticateListener listener) {
        super(appVersion, partnerInfo, verificationType, appId, wrappedData, listener);
    }

    @Override
    public void doPassOperation(String uafResponse) {
        // The unbind is reported to the server with the partner info and event id. The shared
        // listener turns the reply into the token message, or into an error.
        SamsungPassNetworkOperations
                .postWebUnbindResult(
                        getAppId(),
                        getAppVersion(),
                        getAppCertHash(),
                        getPartnerInfo(),
                        getSamsungEventId(),
                        getVerificationType(),
                        new PassServerRequestListener(this)
                );
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
