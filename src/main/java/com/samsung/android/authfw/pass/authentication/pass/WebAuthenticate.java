package com.samsung.android.authfw.pass.authentication.pass;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;

/**
 * Web operation that posts a web authentication result to the pass server after the shared FIDO
 * authentication step.
 */
public class WebAuthenticate extends WebAuthOperation {
    private static final String TAG = WebAuthenticate.class.getSimpleName();

    /**
     * Proceeds WebAuthenticate operation
     *
     * @param appVersion       SDK client app version
     * @param verificationType authenticator type to verify
     * @param partnerInfo      WebAuthenticate information to proceed
     * @param appId            App id
     * @param wrappedData      wrapped data
     * @param listener         The listener to get operation result
     */
    public WebAuthenticate(int appVersion, PartnerInfo partnerInfo, int verificationType,
                           String appId, byte[] wrappedData, IAuthenticateListener listener) {
        super(appVersion, partnerInfo, verificationType, appId, wrappedData, listener);
    }

    @Override
    public void doPassOperation(String uafResponse) {
        // Posts the authenticate result with the partner info and event id. The shared
        // PassServerRequestListener handles both a valid reply and a reply that fails parsing.
        SamsungPassNetworkOperations
                .postWebAuthenticateResult(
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
