/*
 * Shared base for partner authentication operations. It holds the partner and authentication
 * details, checks that the calling app may use the service, and reports results to the
 * IAuthenticateListener. doStart posts event 4 carrying 6; event 6 runs doCheckPermission, which
 * either posts the subclass's start event or reloads whitelist or channel data and tries again.
 * The retry counter mDatabaseUpdateCnt is shared by both lists. WhiteListCallbackListener advances
 * it and re-posts event 6 after each successful reload. Subclasses supply getStartEvent.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import util.KeyUtil;

import android.text.TextUtils;

import com.samsung.android.authfw.common.analytics.SamsungAnalyticsLog;
import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.Channel;
import com.samsung.android.authfw.pass.net.message.ChannelAppInfo;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.permission.PartnerManager;
import com.samsung.android.authfw.pass.permission.whitelist.WhiteListManager;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.ChannelInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.storage.ChannelAppInfoStorage;
import com.samsung.android.authfw.pass.storage.ChannelInfoStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;

public abstract class PartnerOperation extends AuthenticateOperation
{
    private final String mCallingPkgName;
    private final IAuthenticateListener mAuthenticateListener;
    private final RpInfo mPartnerInfo;
    private final AuthenticationInfo mAuthenticationInfo;
    private final ChannelInfo mChannelInfo;
    /**
     * Set only when doCheckPermission passes, from the matched app entry; null until then.
     */
    private String mGroupId;
    /**
     * Counts successful reloads in this operation: at 0 a miss refreshes the list, at 1 a miss
     * reads it through get, and from 2 on a miss ends with error 1.
     */
    private int mDatabaseUpdateCnt = 0;
    private final int mCallingUid;

    public PartnerOperation(int requestCode, int callingUid, RpInfo partnerInfo, AuthenticationInfo authenticationInfo, ChannelInfo channelInfo, IAuthenticateListener authenticationListener) {
        // The certificate hash is computed from the package name in RpInfo, not from the calling
        // uid; doCheckPermission compares the caller separately.
        super(requestCode, partnerInfo.getAppId(), partnerInfo.getAppVersion(), PackageVerifier.getAppCertificationHash(partnerInfo.getPackageName()), authenticationInfo.getVerificationType());
        mCallingUid = callingUid;
        mCallingPkgName = partnerInfo.getPackageName();
        mAuthenticateListener = authenticationListener;
        mPartnerInfo = partnerInfo;
        mAuthenticationInfo = authenticationInfo;
        mChannelInfo = channelInfo;
    }

    /**
     * Static accessors through which WhiteListCallbackListener reads and advances the counter.
     */
    public static int getDatabaseUpdateCnt(PartnerOperation operation)
    {
        return operation.mDatabaseUpdateCnt;
    }

    public static void setDatabaseUpdateCnt(PartnerOperation operation, int databaseUpdateCnt)
    {
        operation.mDatabaseUpdateCnt = databaseUpdateCnt;
    }

    private void refreshPartnerInfo()
    {
        // Expired lists are refreshed with callbacks that only log; doCheckPermission posts the
        // start event right after this without waiting, so the running operation does not depend
        // on the outcome.
        if(WhiteListManager.isAppInfoExpired())
        {
            WhiteListManager.refreshAppInfo(new WhiteListManager.WhiteListCallback() {
                @Override
                public void onError(int error_code) {
                    PSLog.w(getTag(), "Refresh partner info failed [" + error_code + "]");
                }

                @Override
                public void onSuccess() {
                    PSLog.i(getTag(), "Refresh partner info success");
                }
            });
        }
        if(WhiteListManager.isChannelInfoExpired())
        {
            WhiteListManager.refreshChannelInfo(new WhiteListManager.WhiteListCallback() {
                @Override
                public void onError(int error_code) {
                    PSLog.w(getTag(), "Refresh channel info failed : [" + error_code + "]");
                }

                @Override
                public void onSuccess() {
                    PSLog.i(getTag(), "Refresh channel info success");
                }
            });
        }
    }

    private void updateAppInfoList()
    {
        WhiteListCallbackListener listener = new WhiteListCallbackListener(this, 0);

        // Example: a whitelist miss at count 0 refreshes, success makes it 1 and re-posts event 6;
        // a second miss calls getAppInfo, success makes it 2; a third miss lands in default and
        // reports error 1.
        switch(mDatabaseUpdateCnt)
        {
            case 0:
                WhiteListManager.refreshAppInfo(listener);
                break;
            case 1:
                WhiteListManager.getAppInfo(listener);
                break;
            default:
                KeyUtil.postEvent(1, getEventHandler(), 3);
                break;
        }
    }

    private void updateChannelInfoList()
    {
        // Uses the same counter as the app list, so reloads of either list together count toward
        // the limit of two.
        WhiteListCallbackListener listener = new WhiteListCallbackListener(this, 0);

        switch(mDatabaseUpdateCnt)
        {
            case 0:
                WhiteListManager.refreshChannelInfo(listener);
                break;
            case 1:
                WhiteListManager.getChannelInfo(listener);
                break;
            default:
                KeyUtil.postEvent(1, getEventHandler(), 3);
                break;
        }
    }

    /**
     * With ChannelInfo, the channel id must exist with an equal secret, and the app must be
     * registered for that channel with the same certificate hash, which the calling uid's must
     * equal. Without it, the calling uid must own the package. Either caller check fails at once
     * with no reload. Without it, the package and app id must also appear in the whitelist. Any
     * missing entry reloads the list and retries through mDatabaseUpdateCnt.
     */
    public void doCheckPermission()
    {
        if(mChannelInfo != null)
        {
            if(!getAppCertHash().equals(PackageVerifier.getAppCertificationHash(mCallingUid)))
            {
                // A certificate mismatch between the caller and the declared app ends with error 1
                // through event 3, without any reload.
                KeyUtil.postEvent(1, getEventHandler(), 3);
                return;
            }
            Channel channel = ChannelInfoStorage.get(mChannelInfo.getChannelId());

            // A missing channel and a wrong secret are handled alike: both reload the channel list
            // and retry.
            if((channel == null) || !channel.getChannelSecret().equals(mChannelInfo.getChannelSecret()))
            {
                PSLog.w(getTag(), "[" + mChannelInfo.getChannelId() + "] is not contains channel list");
                updateChannelInfoList();
                return;
            }
            ChannelAppInfo appInfo = ChannelAppInfoStorage.get(mChannelInfo.getChannelId(), getAppId());

            if((appInfo == null) || !getAppCertHash().equals(appInfo.getAppCertHash()))
            {
                PSLog.w(getTag(), "[" + getAppId() + "] is not contains channel app list");
                PSLog.w(getTag(), getAppCertHash());
                updateChannelInfoList();
                return;
            }
            mGroupId = appInfo.getAppGroupId();
        } else
        {
            if(mPartnerInfo == null)
            {
                PSLog.w(getTag(), "It is not valid partner");
                // Reports error 255 through event 3, with no reload.
                KeyUtil.postEvent(255, getEventHandler(), 3);
                return;
            }
            if(!PartnerManager.isValidPackage(mCallingUid, mCallingPkgName))
            {
                KeyUtil.postEvent(1, getEventHandler(), 3);
                return;
            }
            // The whitelist entry must match both the calling package name and the app id.
            WhiteListAppInfo appInfo = PartnerManager.getMatchedAppInfo(mCallingPkgName, getAppId());
            if(appInfo == null)
            {
                PSLog.w(getTag(), "[" + mCallingPkgName + "] is not contains whitelist");
                updateAppInfoList();
                return;
            }
            mGroupId = appInfo.getAppGroupId();
        }
        // Reached only when every check on the chosen path has passed, so the start event follows
        // a successful permission check.
        refreshPartnerInfo();
        getEventHandler().obtainMessage(getStartEvent()).sendToTarget();
    }

    @Override
    public void doStart()
    {
        // Starts with event 4 carrying 6 rather than event 6 itself; in CiOperation's handler
        // event 4 runs doRefreshSamsungAccountAccessToken with that value.
        KeyUtil.postEvent(6, getEventHandler(), 4);
    }

    public String getGroupId()
    {
        return mGroupId;
    }

    public abstract int getStartEvent();

    @Override
    public SamsungPassNetworkOperations.TransactionArguments getTransactionArgument()
    {
        // The transaction type comes from the subclass; the service user and event ids come from
        // the AuthenticationInfo given at construction.
        SamsungPassNetworkOperations.TransactionArguments args = new SamsungPassNetworkOperations.TransactionArguments(getTransactionType(), getAppId(), getAppVersion(), getAppCertHash());
        args.setSvcUserId(mAuthenticationInfo.getSvcUserId());
        args.setSvcEventId(mAuthenticationInfo.getSvcEventId());

        // The server certificate is requested whenever either stored certificate is empty, as
        // isNeedCertificates checks.
        if(isNeedCertificates())
        {
            args.setNeedServerCert(true);
        }
        return args;
    }

    public boolean isNeedCertificates()
    {
        return TextUtils.isEmpty(SettingStorage.getServerCert()) || TextUtils.isEmpty(SettingStorage.getServiceRootCert());
    }

    public void sendAuthenticationResult(int reason, AuthenticationResult authenticationResult)
    {
        // The request code is passed along so the listener can match this result to its request.
        mAuthenticateListener.onAuthenticationFinished(getRequestCode(), reason, authenticationResult);
    }

    public void sendPrepareResult(int reason, PrepareAuthResult accessToken)
    {
        mAuthenticateListener.onPrepareFinished(getRequestCode(), reason, accessToken);
    }

    public void sendSaEventLog(boolean result)
    {
        String authenticatorType = AuthenticatorType.stringValueOf(getVerificationType());
        String logEvent;

        // Only these four type strings log anything; for example Iris with a false result inserts
        // "7111" with 0, while an unknown type logs a debug line and returns without analytics.
        switch(authenticatorType) {
            case "Fingerprint":
                logEvent = "7011";
                break;
            case "Iris":
                logEvent = "7111";
                break;
            case "Faceprint":
                logEvent = "7311";
                break;
            case "Fingerprint|Iris":
                logEvent = "7211";
                break;
            default:
                PSLog.d(getTag(), "unknown authenticator type");
                return;
        }
        SamsungAnalyticsLog.insertEvent(logEvent, result ? 1 : 0);
    }

    public final static class WhiteListCallbackListener implements WhiteListManager.WhiteListCallback
    {
        private final PartnerOperation mOperation;

        @Override
        public void onError(int errorCode)
        {
            if(errorCode == 18)
            {
                // Error 18 marks the account access token expired and goes back through event 4
                // carrying 6, leaving the retry counter unchanged; any other code ends the
                // operation through event 3.
                SamsungAccountManager.getInstance().setAccessTokenExpired(true);
                KeyUtil.postEvent(6, mOperation.getEventHandler(), 4);
                return;
            }
            KeyUtil.postEvent(errorCode, mOperation.getEventHandler(), 3);
        }

        @Override
        public void onSuccess()
        {
            // The counter is raised before event 6 is re-posted, so the repeated check uses the
            // next reload stage if the entry is still missing.
            setDatabaseUpdateCnt(mOperation, getDatabaseUpdateCnt(mOperation) + 1);
            mOperation.getEventHandler().obtainMessage(6).sendToTarget();
        }

        private WhiteListCallbackListener(PartnerOperation operation) {
            mOperation = operation;
        }
        
        /**
         * Public constructor whose int is ignored; it delegates to the private one.
         */
        public WhiteListCallbackListener(PartnerOperation operation, int unused) {
            this(operation);
        }
    }
}
