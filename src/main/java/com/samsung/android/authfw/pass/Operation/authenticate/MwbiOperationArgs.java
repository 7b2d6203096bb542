/*
 * Holds the arguments of a Mwbi operation, built from WebAuthenticateArgs. The common fields go to
 * OperationArgs, while the site id, encrypted site URL hash and event id are kept here. At
 * construction, the partner group id is looked up once in AppInfoStorage by site id, and
 * getPartnerGroupId falls back to the site id when that lookup gave nothing.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.args.WebAuthenticateArgs;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;

class MwbiOperationArgs extends OperationArgs {

    private static final String TAG = MwbiOperationArgs.class.getSimpleName();

    private final String mSiteId;
    private final String mSiteUrlHashEnc;
    private final String mSamsungEventId;
    private final String mGroupId;

    MwbiOperationArgs(final Context context, final int callingUid, final WebAuthenticateArgs args) {
        super(context, callingUid, args.getAppId(), args.getAppVer(), args.getSvcUserId(), args.getSvcEventId(), args.getSvcBizCode(), args.getAuthenticator(), args.getAdditionalData());

        mSiteId = args.getSiteId();
        mSiteUrlHashEnc = args.getSiteUrlHashEnc();
        mSamsungEventId = args.getSeId();
        // Must follow the mSiteId assignment, because the lookup reads getSiteId.
        mGroupId = setPartnerGroupId();
    }

    /**
     * Returns the stored app group id, or an empty string when no app info exists for the site id
     * or the lookup throws; such a failure is only logged at debug level.
     */
    private String setPartnerGroupId() {
        String groupId = "";
        try {
            WhiteListAppInfo appInfo = AppInfoStorage.get(getSiteId());
            Preconditions.checkArgument(appInfo != null, "appInfo is null");
            groupId = appInfo.getAppGroupId();
        } catch (Exception e) {
            PSLog.d(getTag(), "Not supported appGroup : " + e.getMessage());
        }
        return groupId;
    }

    @Override
    public String getPartnerGroupId() {
        // Example: with no stored app info for site "A", mGroupId is empty and this returns "A".
        return mGroupId.isEmpty() ? mSiteId : mGroupId;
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

    @Override
    public String getTag() {
        return TAG;
    }
}
