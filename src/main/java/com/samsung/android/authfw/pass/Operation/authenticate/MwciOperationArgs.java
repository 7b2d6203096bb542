/*
 * Holds the arguments of a Mwci operation built from SimpleLogInPushArgs. It passes an empty
 * string as the fifth OperationArgs value, where the Mwbi args pass the service user id, and keeps
 * the site id, encrypted site URL hash and event id locally, with no group id lookup.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.samsung.android.authfw.pass.common.args.SimpleLogInPushArgs;

class MwciOperationArgs extends OperationArgs {

    private final String mSiteId;
    private final String mSiteUrlHashEnc;
    private final String mSamsungEventId;

    MwciOperationArgs(final Context context, final int callingUid, final SimpleLogInPushArgs args) {
        super(context, callingUid, args.getAppId(), args.getAppVer(), "", args.getSvcEventId(), args.getSvcBizCode(), args.getAuthenticator(), args.getAdditionalData());

        mSiteId = args.getSiteId();
        mSiteUrlHashEnc = args.getSiteUrlHashEnc();
        mSamsungEventId = args.getSeId();
    }

    @Override
    public String getSamsungEventId() {
        return mSamsungEventId;
    }

    public String getSiteId() {
        return mSiteId;
    }

    public String getSiteUrlHashEnc() {
        return mSiteUrlHashEnc;
    }
}
