package com.samsung.android.authfw.pass.authentication.pass;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;

/**
 * Web operation that posts a simple login result to the pass server once the FIDO authentication
 * step has finished.
 */
public class SimpleLogIn extends WebAuthOperation {
    private static final String TAG = SimpleLogIn.class.getSimpleName();

    /**
     * Proceeds SimpleLogIn operation
     *
     * @param appVersion       SDK client app version
     * @param verificationType authenticator type to verify
     * @param partnerInfo      SimpleLogIn information to proceed
     * @param appId            App id
     * @param wrappedData      wrapped data
     * @param listener         The listener to get operation result
     */
    public SimpleLogIn(int appVersion, PartnerInfo partnerInfo, int verificationType,
                       String appId, byte[] wrappedData, IAuthenticateListener listener) {
        super(appVersion, partnerInfo, verificationType, appId, wrappedData, listener);
    }

    @Override
    public void doPassOperation(String uafResponse) {
        // The server call sends the partner info and event id. PassServerRequestListener then
        // turns the reply into the next handler message, or into an error.
        SamsungPassNetworkOperations
                .postSimpleLogInResult(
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
