/*
 * Shared prepare flow for the SaaS bind, unbind and authentication operations, which differ only
 * in tag and transaction type. It runs as numbered messages on a background Handler, starting at
 * the transaction (7) with no CI status or agreement step. After the transaction, the UAF request
 * is turned into an encrypted prepare token and a challenge (9), which are returned on success
 * (1). Errors (3) return a code with no payload, and both paths then post completion (0), which
 * clears the stored values.
 */
package com.samsung.android.authfw.pass.authentication.partner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.utils.StorageCrypto;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.authentication.PrepareToken;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;
import com.samsung.android.authfw.pass.sdk.v2.message.RpInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.SaasPreInfo;

abstract public class PrepareForSaasOperation extends PartnerOperation
{
    /**
     * Set by doMakeToken and read by sendSuccess; complete clears both.
     */
    private String mEncPrepareToken;
    private byte[] mChallenge;

    public PrepareForSaasOperation(int requestCode, int applicationUid, RpInfo rpInfo,
                                   SaasPreInfo preInfo, IAuthenticateListener listener)
    {
        // Unlike the CI prepare step, the channel info from the pre-info is passed to the base
        // class along with the authentication info.
        super(requestCode, applicationUid, rpInfo, preInfo.getAuthenticationInfo(), preInfo.getChannelInfo(), listener);
    }

    @Override
    public int getStartEvent()
    {
        // 7 is the handler code for doTransaction, so this flow starts directly with the network
        // transaction.
        return 7;
    }

    @Override
    public String getFidoOperationType()
    {
        return "Auth";
    }

    @Override
    public void complete()
    {
        mChallenge = null;
        mEncPrepareToken = null;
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

    private void doMakeToken(String jsonfidoMessage)
    {
        // A null UAF request or a null challenge ends the request with error 255. The token is
        // encrypted before the challenge is made, so after a null challenge it is complete that
        // clears the unused token.
        ReturnUafRequest request = UafClient.getReturnUafRequestEx(
                jsonfidoMessage, PassInjection.getAppContext(), AuthenticatorType.stringValueOf(this.getVerificationType()));
        if (request == null)
        {
            PSLog.e(this.getTag(), "uaf request is null");
            getEventHandler().obtainMessage(3, 255).sendToTarget();
            return;
        }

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
        // Posted only once both the token and the challenge exist.
        getEventHandler().obtainMessage(1).sendToTarget();
    }

    private void sendError(int error)
    {
        // The error code goes out with no payload, and completion is queued so it runs in a later
        // handler turn.
        sendPrepareResult(error, null);
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    private void sendSuccess()
    {
        // This result carries only the challenge and the token, with no expiry or sent time.
        sendPrepareResult(0, PrepareAuthResult
                .newBuilder(mChallenge, mEncPrepareToken).build());
        getEventHandler().obtainMessage(0).sendToTarget();
    }

    @Override
    public Handler createHandler(Looper looper)
    {
        PSLog.v(this.getTag(), "create handler");
        return new EventHandler(looper);
    }

    public final class EventHandler extends Handler
    {
        public EventHandler(Looper looper)
        {
            super(looper);
            // Passing the main looper throws IllegalArgumentException after the Handler is built,
            // which keeps these steps off the main thread.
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
                // error step goes straight to completion.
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
         * The casts of msg.obj expect an Integer for 3, 4 and 5 and a String for 9.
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
                default:
                    // Codes 15 and 16 of the CI flow are not handled here, so they end as error
                    // 255 through handleMessage.
                    throw new UnsupportedOperationException();
            }
        }
    }
}
