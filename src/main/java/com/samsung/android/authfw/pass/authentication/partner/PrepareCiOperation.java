/*
 * Runs the prepare step of the simple log-in flow as a chain of numbered messages on a background
 * Handler, ending in a challenge and an encrypted prepare token for the caller. Its start event,
 * 15, queries the CI status. If a CI already exists the flow jumps to the transaction (7);
 * otherwise it first collects the user's agreement through an activity (16) and continues at 7
 * only on success. The transaction response supplies the event id, expiry and sent time, and later
 * steps build the UAF request and token (9), then report success (1) or an error (3), after which
 * both paths post completion (0). The network and activity callbacks in this file only post
 * messages, so each step runs on the handler's looper.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.activity.PassActivityManager;
import com.samsung.android.authfw.pass.activity.PassActivityResult;
import com.samsung.android.authfw.pass.authentication.AuthenticateOperation;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.PrepareToken;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.ErrorCode;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.CIStatusResponse;
import com.samsung.android.authfw.pass.net.message.MaciTransactionResponse;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SimpleLogInPreInfo;

public class PrepareCiOperation extends PartnerOperation
{
    private static final String TAG = PrepareCiOperation.class.getSimpleName();
    /**
     * These four values come from the pre-info at construction and are passed as they are to
     * postCiTransaction in doTransaction.
     */
    private final String mSvcEventId;
    private final String mSessionKeyEnc;
    private final boolean mIsUseCi;
    private final String mAttachment;
    /**
     * Filled by CiTransactionListener from the transaction response and reported in the success
     * result; complete resets both to 0.
     */
    private int mExpireSec;
    private long mSentTime;
    /**
     * Set by doMakeToken and returned by sendSuccess; complete clears both.
     */
    private String mEncPrepareToken;
    private byte[] mChallenge;

    public PrepareCiOperation(int requestCode, int applicationUid, RpInfo rpInfo,
                              SimpleLogInPreInfo preInfo, IAuthenticateListener listener)
    {
        // No channel info is passed here, unlike the SaaS prepare operations; only the
        // authentication info from the pre-info goes to the base class.
        super(requestCode, applicationUid, rpInfo, preInfo.getAuthenticationInfo(), null, listener);
        mSvcEventId = preInfo.getAuthenticationInfo().getSvcEventId();
        mSessionKeyEnc = preInfo.getSessionKey();
        mIsUseCi = preInfo.isUseCI();
        mAttachment = preInfo.getAttachment();
    }

    @Override
    public String getTag()
    {
        return TAG;
    }

    @Override
    public int getStartEvent()
    {
        // 15 is the handler code that runs doGetCiStatus, so the CI status query comes before the
        // transaction.
        return 15;
    }

    @Override
    public String getFidoOperationType()
    {
        return "Auth";
    }

    @Override
    public void complete()
    {
        // Clears the values prepared for this request before the base completion runs, so they are
        // not kept once the result has been sent.
        mExpireSec = 0;
        mSentTime = 0;
        mEncPrepareToken = null;
        mChallenge = null;
        super.complete();
    }

    @Override
    public void setOperationTimeout()
    {
    }

    @Override
    public void cancel()
    {
    }

    private void doCancel()
    {
    }

    @Override
    public SamsungPassNetworkOperations.TransactionType getTransactionType()
    {
        return SamsungPassNetworkOperations.TransactionType.CI_AUTH;
    }

    @Override
    public Handler createHandler(Looper looper)
    {
        return new EventHandler(looper);
    }

    @Override
    public void doTransaction()
    {
        try
        {
            // The listener posts 8 on a parsed response or 3 with 255 on a parse failure. An
            // IllegalArgumentException thrown while starting the request is reported the same way.
            SamsungPassNetworkOperations.postCiTransaction(getAppId(), getAppVersion(), getAppCertHash(),
                    mSvcEventId, mSessionKeyEnc, mIsUseCi, mAttachment, new CiTransactionListener(this));
        }
        catch (IllegalArgumentException e)
        {
            getEventHandler().obtainMessage(3, 255).sendToTarget();
        }
    }

    private void doGetAgreement(CIStatusResponse response)
    {
        // Starts the agreement activity with the server and root certificates from the status
        // response. The callback resumes at the transaction (7) only when the activity returns 0.
        PassActivityManager.collectCI(getAppId(), response.getServerCert(), response.getServiceRootCert(),
                new PrepareCiOperation.SamsungPassAgreementCIActivityCallback(this));
    }

    private void doGetCiStatus()
    {
        SamsungPassNetworkOperations.getCiStatus(getAppId(), getAppVersion(), getAppCertHash(),
                new CiStatusListener(this));
    }

    private void doMakeToken(String jsonfidoMessage)
    {
        // Parses the JSON message into a UAF request for this operation's authenticator type; a
        // null result ends the request with error 255.
        ReturnUafRequest request = UafClient.getReturnUafRequestEx(jsonfidoMessage, PassInjection.getAppContext(),
                AuthenticatorType.stringValueOf(this.getVerificationType()));
        if (request == null)
        {
            PSLog.e(this.getTag(), "uaf request is null");
            getEventHandler().obtainMessage(3, 255).sendToTarget();
            return;
        }

        // The prepare token bundles app id, version, verification type, event id and the UAF
        // request, and is kept only in encrypted form. It is built before the challenge, so when
        // the challenge is null the token stays set until complete clears it.
        mEncPrepareToken = StorageCrypto
                .encrypt(PrepareToken
                        .newBuilder(this.getAppId(), this.getAppVersion(), this.getVerificationType(),
                                this.getSamsungEventId(), request.getUafRequest())
                        .build().toJson());
        mChallenge = UafClient.generateChallenge(PassInjection.getAppContext(), request);
        if (mChallenge == null)
        {
            PSLog.e(this.getTag(), "Challenge is null");
            getEventHandler().obtainMessage(3, 255).sendToTarget();
            return;
        }

        // Both the token and the challenge exist at this point, so the next step reports success.
        getEventHandler().obtainMessage(1).sendToTarget();
    }

    /**
     * Sends the error code with no payload, then queues completion so that complete runs in a
     * later handler turn, after the result has been passed on.
     */
    private void sendError(int error)
    {
        sendPrepareResult(error, null);
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    private void sendSuccess()
    {
        // Unlike the SaaS prepare result, this one also carries the expiry seconds and sent time
        // taken from the transaction response.
        sendPrepareResult(0, PrepareAuthResult
                .newBuilder(mChallenge, mEncPrepareToken)
                .setExpiredSec(mExpireSec)
                .setSentTime(mSentTime)
                .build());
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    public final class EventHandler extends Handler
    {
        public EventHandler(Looper looper)
        {
            super(looper);
            // Runs after the Handler is built: passing the main looper throws
            // IllegalArgumentException, which keeps the network, crypto and parsing steps off the
            // main thread.
            Preconditions.checkArgument(looper != Looper.getMainLooper(), "main looper is not allowed");
        }

        @Override
        public void handleMessage(Message msg)
        {
            PSLog.v(getTag(), "handleMessage : " + msg.what);
            // A failing step, including an unknown code or a wrong msg.obj type, is logged and
            // followed by an error result, or by completion when the error step itself failed.
            try
            {
                doHandleMessage(msg);
            }
            catch (RuntimeException e)
            {
                PSLog.w(getTag(), "handleMessage failed: " + msg.what + ", " + e.getMessage());
                // A failing completion (0) posts nothing, so completion cannot loop. A failing
                // error step goes straight to completion rather than raising another error.
                if (msg.what == 3)
                {
                    obtainMessage(0).sendToTarget();
                }
                else if (msg.what != 0)
                {
                    obtainMessage(3, 255).sendToTarget();
                }
            }
        }

        /**
         * The casts of msg.obj expect an Integer for 3, 4 and 5, a String for 9 and a
         * CIStatusResponse for 16.
         */
        public void doHandleMessage(Message msg)
        {
            PSLog.i(getTag(), "[" + getRequestCode() + "][1][" + msg.what + "]");
            switch (msg.what)
            {
                case 0:
                    complete();
                    break;
                case 1:
                    sendSuccess();
                    break;
                case 2:
                    doCancel();
                    break;
                case 6:
                    doCheckPermission();
                    break;
                case 3:
                    sendError((int) msg.obj);
                    break;
                case 15:
                    doGetCiStatus();
                    break;
                case 7:
                    doTransaction();
                    break;
                case 9:
                    doMakeToken((String) msg.obj);
                    break;
                case 8:
                    doUafRequest();
                    break;
                case 4:
                    doRefreshSamsungAccountAccessToken((int) msg.obj);
                    break;
                case 5:
                    doRefreshSamsungAccountAccessTokenUsingActivity((int) msg.obj);
                    break;
                case 16:
                    doGetAgreement((CIStatusResponse) msg.obj);
                    break;
                default:
                    // Codes not listed, such as 10 to 14, land here and handleMessage turns them
                    // into error 255.
                    throw new UnsupportedOperationException();
            }
        }
    }

    public class SamsungPassAgreementCIActivityCallback implements PassActivityResult
    {
        private final PrepareCiOperation mOperation;

        private SamsungPassAgreementCIActivityCallback(PrepareCiOperation operation)
        {
            mOperation = operation;
        }

        /**
         * A result of 0 continues to the transaction. Any other result is logged by name and
         * reported as error 255, so the caller never receives the activity's own code.
         */
        @Override
        public void onFinished(int result, Intent resultData)
        {
            if (result == 0)
            {
                mOperation.getEventHandler().obtainMessage(7).sendToTarget();
            }
            else
            {
                PSLog.w(getTag(), "Get Agreement failed ["
                        + ErrorCode.stringValueOf(result) + "]");

                mOperation.getEventHandler().obtainMessage(3, 255).sendToTarget();
            }
        }
    }

    public static final class CiTransactionListener extends AuthenticateOperation.SamsungPassNetworkOperationListener
    {
        private final PrepareCiOperation mOperation;

        private CiTransactionListener(PrepareCiOperation operation)
        {
            // Code 7 given to the base listener is the same code that issues this transaction.
            super(operation, 7);
            this.mOperation = operation;
        }

        @Override
        public void onResult(String inResponse)
        {
            MaciTransactionResponse response;
            try
            {
                // Either parse exception is reported as error 255 and leaves the operation's
                // fields unchanged.
                response = MaciTransactionResponse.fromJson(inResponse);
            }
            catch (IllegalArgumentException | IllegalStateException e)
            {
                PSLog.w(TAG, "MaciTransactionResponse.fromJson(inResponse="
                        + inResponse + ") occurred IllegalStateException.");
                getEventHandler().obtainMessage(3, 255).sendToTarget();
                return;
            }
            // doMakeToken later embeds this event id in the prepare token, so it must be set
            // before message 8 is queued.
            mOperation.setSamsungEventId(response.getSeId());
            mOperation.mExpireSec = response.getExpireSec();
            mOperation.mSentTime = response.getSenttime();
            mOperation.getEventHandler().obtainMessage(8).sendToTarget();
        }
    }

    public static final class CiStatusListener extends AuthenticateOperation.SamsungPassNetworkOperationListener
    {
        private CiStatusListener(PrepareCiOperation operation)
        {
            // Code 15 matches the message that runs this status query.
            super(operation, 15);
        }

        @Override
        public void onResult(String inResponse)
        {
            CIStatusResponse response;
            try
            {
                response = CIStatusResponse.fromJson(inResponse);
            }
            catch (IllegalArgumentException | IllegalStateException e)
            {
                PSLog.w(TAG, "CIStatusResponse.fromJson(inResponse="
                        + inResponse + ") occurred IllegalStateException.");
                getEventHandler().obtainMessage(3, 255).sendToTarget();
                return;
            }

            // An existing CI skips the agreement step. Otherwise the parsed response travels in
            // the message so that doGetAgreement can read its certificates.
            if (response.isExistCI())
                getEventHandler().obtainMessage(7).sendToTarget();
            else
                getEventHandler().obtainMessage(16, response).sendToTarget();
        }
    }
}
