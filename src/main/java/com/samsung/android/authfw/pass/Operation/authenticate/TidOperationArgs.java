/*
 * Carries the partner-site inputs of an identity-verification authentication on top of the common
 * OperationArgs, copying them once from TidAuthArgs. TidAuthenticate reads them to build its
 * request, encrypt for the partner certificate and reach the callback URL.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.samsung.android.authfw.pass.common.args.TidAuthArgs;

class TidOperationArgs extends OperationArgs {
    /**
     * The only mutable field, replaced through setSamsungEventId.
     */
    private String mSamsungEventId;
    private final String mSiteId;
    private final String mSiteUrlHash;
    private final String mCallbackUrl;
    private final String mPrtnrCerts;
    private final String mNonce;

    TidOperationArgs(Context context, int callingUid, TidAuthArgs args) {
        super(context, callingUid, args.getAppId(), args.getAppVer(), "", args.getSvcEventId(),
                args.getSvcBizCode(), args.getAuthenticator(), args.getAdditionalData());
        mSiteId = args.getSiteId();
        mSiteUrlHash = args.getSiteUrlHash();
        mSamsungEventId = args.getSeId();
        mCallbackUrl = args.getCallbackUrl();
        // Base64 partner certificate, decoded and checked as X.509 only when something must be
        // encrypted.
        mPrtnrCerts = args.getPrtnrCerts();
        // Partner nonce, bound into the generated service token.
        mNonce = args.getNonce();
    }

    String getCallbackUrl() {
        return mCallbackUrl;
    }

    public String getNonce() {
        return mNonce;
    }

    String getPrtnrCerts() {
        return mPrtnrCerts;
    }

    @Override
    public String getSamsungEventId() {
        return mSamsungEventId;
    }

    public String getSiteId() {
        return mSiteId;
    }

    public String getSiteUrlHash() {
        return mSiteUrlHash;
    }

    @Override
    public void setSamsungEventId(String inValue) {
        mSamsungEventId = inValue;
    }
}
