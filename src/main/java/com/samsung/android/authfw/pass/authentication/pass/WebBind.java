package com.samsung.android.authfw.pass.authentication.pass;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;

/**
 * Web operation that binds the partner site by posting a bind result to the pass server after FIDO
 * authentication.
 */
public class WebBind extends WebAuthOperation {
    private static final String TAG = WebBind.class.getSimpleName();

    /**
     * Proceeds WebBind operation
     *
     * @param appVersion       SDK client app version
     * @param verificationType authenticator type to verify
     * @param partnerInfo      WebBind information to proceed
     * @param appId            App id
     * @param wrappedData      wrapped data
     * @param listener         The listener to get operation result
     */
    public WebBind(int appVersion, PartnerInfo partnerInfo, int verificationType,
                   String appId, byte[] wrappedData, IAuthenticateListener listener) {
        super(appVersion, partnerInfo, verificationType, appId, wrappedData, listener);
    }

    @Override
    public void doPassOperation(String uafResponse) {
        // The bind is reported to the server with the partner info and event id. The shared
        // listener turns the reply into the token message, or into an error.
        SamsungPassNetworkOperations
                .postWebBindResult(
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
