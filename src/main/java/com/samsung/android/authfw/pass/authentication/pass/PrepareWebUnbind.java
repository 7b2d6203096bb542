package com.samsung.android.authfw.pass.authentication.pass;

import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;

/**
 * Preparation step for a web unbind. It reports the FIDO "Auth" operation type and hands back the
 * caller's event id unchanged.
 */
public class PrepareWebUnbind extends PrepareOperation {
    private static final String PREPARE_WEB_UNBIND_TAG = PrepareWebUnbind.class.getSimpleName();
    private final String mSamsungEventId;

    /**
     * Prepares a {@code WebUnbind} operation
     *
     * @param appVersion       SDK client app version
     * @param samsungEventId   Samsung event id
     * @param verificationType authenticator type to verify
     * @param listener         The listener to get operation result
     */
    public PrepareWebUnbind(int appVersion, String samsungEventId, int verificationType,
                            IAuthenticateListener listener) {
        super(appVersion, verificationType, listener);
        mSamsungEventId = samsungEventId;
    }

    @Override
    public String getFidoOperationType() {
        // Unbinding runs as a FIDO authentication, not a registration, so this must stay "Auth"
        // rather than "Reg".
        return "Auth";
    }

    @Override
    public String getSamsungEventId() {
        return mSamsungEventId;
    }

    @Override
    public int getStartEvent() {
        return 8;
    }

    @Override
    public String getTag() {
        return PREPARE_WEB_UNBIND_TAG;
    }
}
