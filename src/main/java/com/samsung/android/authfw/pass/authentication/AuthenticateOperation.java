/*
 * Runs one app authentication as a chain of steps on a private HandlerThread: a server
 * transaction, a FIDO UAF request, a client operation, then a UAF response. Each step hands its
 * result to a callback object, and the callback posts the next event code to the shared event
 * handler that the subclass builds in createHandler. Access-token expiry is handled by refreshing
 * the Samsung account token and then replaying the interrupted event. Any step can also post
 * EVENT_ERROR with an error code. start() must run before any step, because every callback posts
 * through getEventHandler(), which is only set once start() has run.
 */
package com.samsung.android.authfw.pass.authentication;

import util.KeyUtil;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.activity.PassActivityManager;
import com.samsung.android.authfw.pass.activity.PassActivityResult;
import com.samsung.android.authfw.pass.authentication.fido.ClientOperation;
import com.samsung.android.authfw.pass.authentication.fido.UafRequest;
import com.samsung.android.authfw.pass.authentication.fido.UafResponse;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.TransactionResponse;
import com.samsung.android.authfw.pass.net.samsungpass.SamsungPassNetworkOperations;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;
import com.samsung.android.authfw.pass.storage.SettingStorage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class AuthenticateOperation {
    /**
     * Source-only marker with no runtime effect; the EVENT_ constants below are the values it is
     * meant to tag.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AuthenticationEvent {
    }

    /**
     * Message `what` codes that callbacks post to the event handler; which of them do anything
     * depends on the subclass handler from createHandler.
     */
    protected static final int EVENT_COMPLETE = 0;
    protected static final int EVENT_SUCCESS = 1;
    protected static final int EVENT_CANCEL = 2;
    protected static final int EVENT_ERROR = 3;
    protected static final int EVENT_GET_ACCESS_TOKEN = 4;
    protected static final int EVENT_GET_ACCESS_TOKEN_USING_ACTIVITY = 5;
    protected static final int EVENT_CHECK_PERMISSION = 6;
    protected static final int EVENT_TRANSACTION = 7;
    protected static final int EVENT_UAF_REQUEST = 8;
    protected static final int EVENT_MAKE_TOKEN = 9;
    protected static final int EVENT_FIDO_CLIENT_REQUEST = 10;
    protected static final int EVENT_UAF_RESPONSE = 11;
    protected static final int EVENT_PASS_CLIENT_OPERATION = 12;
    protected static final int EVENT_SAAS_OPERATION = 13;
    protected static final int EVENT_PASS_SERVER_OPERATION = 14;
    protected static final int EVENT_CHECK_CI_STATUS = 15;
    protected static final int EVENT_GET_AGREEMENT = 16;

    /**
     * Limit on service-side token refreshes for one operation; once reached, the next refresh
     * request posts error 255 instead.
     */
    private static final int MAX_TOKEN_REFRESH_COUNT = 2;

    /**
     * Created in the constructor but not started; start() starts it and complete() ends it.
     */
    private final HandlerThread mEventHandlerThread;
    /**
     * Stays null until start() has run, so any step or callback that posts before then has no
     * handler to use.
     */
    private Handler mEventHandler;

    /**
     * Filled in by TransactionListener from the server's response and read by both the UAF request
     * and the UAF response.
     */
    private String mSamsungEventId;

    private final int mRequestCode;
    private final int mVerificationType;
    private final String mAppId;
    private final String mAppVersion;
    private final String mAppCertHash;

    /**
     * Private and only ever incremented, so the limit covers the whole life of this operation, not
     * each event.
     */
    private int mAccessTokenRefreshCount = 0;

    public AuthenticateOperation(int requestCode, String appId, String appVersion, String appCertHash, int verificationType) {
        // Each argument is passed to Checks.checkArgument with a condition that is false for an
        // unknown verification type or an empty string.
        Checks.checkArgument("Invalid verificationType", AuthenticatorType.contains(verificationType));
        Checks.checkArgument("AppId is invalid", !TextUtils.isEmpty(appId));
        Checks.checkArgument("AppVersion is invalid", !TextUtils.isEmpty(appVersion));
        Checks.checkArgument("AppCertHash is invalid", !TextUtils.isEmpty(appCertHash));

        mRequestCode = requestCode;

        mAppId = appId;
        mAppVersion = appVersion;
        mAppCertHash = appCertHash;

        mVerificationType = verificationType;

        // Because a Thread can only be started once, one instance can run start() only once.
        mEventHandlerThread = new HandlerThread("AuthenticationHandlerThread", Process.THREAD_PRIORITY_URGENT_AUDIO);
        // This abstract call runs inside the base constructor, so the subclass's own field
        // initializers have not run yet when it executes.
        setOperationTimeout();
    }

    public abstract String getTag();

    private HandlerThread getEventHandlerThread() {
        return mEventHandlerThread;
    }

    public abstract Handler createHandler(Looper looper);

    public abstract void doStart();

    public abstract void setOperationTimeout();

    public abstract void cancel();

    public void start() {
        // The trailing [0] marks the start of the operation in the log; complete() logs [2].
        PSLog.i(getTag(), "[" + getRequestCode() + "][0]");
        getEventHandlerThread().start();
        // getLooper() blocks until the thread started on the line above has prepared its Looper,
        // so the handler is bound to that thread.
        mEventHandler = createHandler(getEventHandlerThread().getLooper());

        doStart();
    }

    /**
     * quitSafely lets messages that are already due finish first, then stops the looper; messages
     * posted after that are dropped.
     */
    public void complete() {
        PSLog.i(getTag(), "[" + getRequestCode() + "][2]");
        getEventHandlerThread().quitSafely();
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public int getVerificationType() {
        return mVerificationType;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getAppCertHash() {
        return mAppCertHash;
    }

    public void setSamsungEventId(String samsungEventId) {
        mSamsungEventId = samsungEventId;
    }

    public String getSamsungEventId() {
        return mSamsungEventId;
    }

    public final Handler getEventHandler() {
        return mEventHandler;
    }

    public abstract String getFidoOperationType();

    public abstract SamsungPassNetworkOperations.TransactionType getTransactionType();

    /**
     * Posts nextEvent straight away if the token is still valid; otherwise it starts an
     * asynchronous refresh whose listener posts nextEvent on success.
     */
    public void doRefreshSamsungAccountAccessToken(int nextEvent) {
        // With the limit at 2, the first two expired-token calls each start a refresh (count 1,
        // then 2); the third expired call stops here with error 255.
        if (mAccessTokenRefreshCount >= MAX_TOKEN_REFRESH_COUNT) {
            PSLog.w(getTag(), "AccessToken is restricted by server");
            KeyUtil.sendEvent(255, getEventHandler(), EVENT_ERROR);
            return;
        }
        if (SamsungAccountManager.getInstance().isSamsungAccountAccessTokenExpired()) {
            SamsungAccountManager.SamsungAccountListener listener = new SamsungAccountAccessTokenListener(this, nextEvent);
            SamsungAccountManager.getInstance().refreshAccessTokenByService(listener);
            // Counted only when a refresh really starts, so calls that find a valid token do not
            // use up the limit.
            mAccessTokenRefreshCount++;
        } else {
            getEventHandler().obtainMessage(nextEvent).sendToTarget();
        }
    }

    /**
     * Unlike the service refresh, this path has no attempt limit and does not check whether the
     * token has expired.
     */
    public void doRefreshSamsungAccountAccessTokenUsingActivity(int nextEvent) {
        SamsungAccountManager.SamsungAccountListener listener = new SamsungAccountAccessTokenListenerInActivity(this, nextEvent);
        SamsungAccountManager.getInstance().refreshAccessTokenByActivity(listener);
    }

    /**
     * An IllegalArgumentException from building the arguments or from posting them becomes error
     * 255 instead of escaping to the handler thread.
     */
    public void doTransaction() {
        try {
            SamsungPassNetworkOperations.postTransaction(getTransactionArgument(),
                    new TransactionListener(this));
        } catch (IllegalArgumentException e) {
            PSLog.e(getTag(), "IllegalArgumentException : " + e.getMessage());
            KeyUtil.sendEvent(255, getEventHandler(), EVENT_ERROR);
        }
    }

    /**
     * Needs the event id that TransactionListener stored, so it has to follow a successful
     * transaction.
     */
    public void doUafRequest() {
        UafRequest.UafRequestArguments fidoArg = UafRequest.UafRequestArguments.newBuilder(
                getAppId(), getAppVersion(), getAppCertHash(), getSamsungEventId(), getVerificationType(), getFidoOperationType()).build();
        UafRequest fidoRequest = new UafRequest(fidoArg, new UafRequestCallback(this));
        fidoRequest.start();
    }

    /**
     * data is the Intent that FidoClientOperationCallback forwarded with EVENT_UAF_RESPONSE.
     */
    public void doUafResponse(Intent data) {
        try {
            UafResponse.UafResponseArguments fidoRspArgs = UafResponse.UafResponseArguments.newBuilder(
                    getAppId(), getAppVersion(), getAppCertHash(), getSamsungEventId(), mVerificationType, getFidoOperationType(), data).build();
            UafResponse uafResponse = new UafResponse(fidoRspArgs, new UafResponseCallback(this));
            uafResponse.start();
        } catch (IllegalArgumentException e) {
            PSLog.e(getTag(), "IllegalArgumentException : " + e.getMessage());
            KeyUtil.sendEvent(255, getEventHandler(), EVENT_ERROR);
        }
    }

    /**
     * A new argument object is built on every call from the transaction type and the app identity
     * fields.
     */
    public SamsungPassNetworkOperations.TransactionArguments getTransactionArgument() {
        SamsungPassNetworkOperations.TransactionArguments transactionArgument =
                new SamsungPassNetworkOperations.TransactionArguments(
                        getTransactionType(), getAppId(), getAppVersion(), getAppCertHash());
        return transactionArgument;
    }

    /**
     * Listener for the service-side refresh; nextEvent is the step to run once the token is fresh.
     */
    public static final class SamsungAccountAccessTokenListener implements SamsungAccountManager.SamsungAccountListener {
        private final AuthenticateOperation mOperation;
        private final int mNextEvent;

        private SamsungAccountAccessTokenListener(AuthenticateOperation operation, int nextEvent) {
            mOperation = operation;
            mNextEvent = nextEvent;
        }

        @Override
        public void onSuccess() {
            mOperation.getEventHandler().obtainMessage(mNextEvent).sendToTarget();
        }

        @Override
        public void onError(String errorCode) {
            // For the three listed codes the refresh is tried again through an activity, with
            // nextEvent carried along as the event's value; any other code ends with error 255.
            switch (errorCode) {
                case "SAC_0204":
                case "SAC_0301":
                case "SAC_0402":
                    // Retry the token refresh through the account activity
                    KeyUtil.sendEvent(mNextEvent, mOperation.getEventHandler(), EVENT_GET_ACCESS_TOKEN_USING_ACTIVITY);
                    break;
                default:
                    KeyUtil.sendEvent(255, mOperation.getEventHandler(), EVENT_ERROR);
            }
        }
    }

    /**
     * Listener for the activity-based refresh; its failures always end in EVENT_ERROR and are
     * never retried.
     */
    public static final class SamsungAccountAccessTokenListenerInActivity implements SamsungAccountManager.SamsungAccountListener {
        private final AuthenticateOperation mOperation;
        private final int mNextEvent;

        private SamsungAccountAccessTokenListenerInActivity(AuthenticateOperation operation, int nextEvent) {
            mOperation = operation;
            mNextEvent = nextEvent;
        }

        @Override
        public void onSuccess() {
            mOperation.getEventHandler().obtainMessage(mNextEvent).sendToTarget();
        }

        @Override
        public void onError(String errorCode) {
            int errorEvent;
            // Maps the account error to the code sent with EVENT_ERROR: two codes give 18, one
            // gives 24, and the rest give 255.
            switch (errorCode) {
                case "SAC_0102":
                case "SAC_0402":
                    errorEvent = 18;
                    break;
                case "PSA_0300":
                    errorEvent = 24;
                    break;
                default:
                    errorEvent = 255;
            }
            KeyUtil.sendEvent(errorEvent, mOperation.getEventHandler(), EVENT_ERROR);
        }
    }

    /**
     * Reports on EVENT_TRANSACTION, so a network error 18 repeats the transaction after a token
     * refresh.
     */
    public static final class TransactionListener extends SamsungPassNetworkOperationListener {
        private TransactionListener(AuthenticateOperation operation) {
            super(operation, EVENT_TRANSACTION);
        }

        @Override
        public void onResult(String transactionResponse) {
            TransactionResponse response = null;

            try {
                PSLog.v(getTag(), transactionResponse);
                // A malformed body makes fromJson throw one of the two caught exceptions, which
                // ends the operation with error 255.
                response = TransactionResponse.fromJson(transactionResponse);

            } catch (IllegalArgumentException | IllegalStateException e) {
                PSLog.w(getTag(), "TransactionResponse.fromJson(transactionResponse ="
                        + transactionResponse + ") occurred IllegalStateException. ["
                        + e.getMessage() + "]");
                KeyUtil.sendEvent(255, getEventHandler(), EVENT_ERROR);
                return;
            }

            // Both certificates are stored only when both are present, so one is never saved
            // without the other.
            if (!TextUtils.isEmpty(response.getServerCert()) && !TextUtils.isEmpty(response.getServiceRootCert())) {
                PSLog.i(getTag(), "SC&SRC");
                SettingStorage.setServerCert(response.getServerCert());
                SettingStorage.setServiceRootCert(response.getServiceRootCert());
            }

            // An empty event id is fatal here because the later UAF steps send it with every
            // request.
            if (TextUtils.isEmpty(response.getSeId())) {
                PSLog.e(getTag(), "Samsung Event Id is invalid");
                KeyUtil.sendEvent(255, getEventHandler(), EVENT_ERROR);
                return;
            }

            // The id is stored before EVENT_UAF_REQUEST is posted, so doUafRequest reads the new
            // value.
            getOperation().setSamsungEventId(response.getSeId());
            getEventHandler().obtainMessage(EVENT_UAF_REQUEST).sendToTarget();
        }
    }

    /**
     * Forwards the returned string unchanged as the object of EVENT_MAKE_TOKEN.
     */
    public static final class UafRequestCallback extends SamsungPassNetworkOperationListener {

        private UafRequestCallback(AuthenticateOperation operation) {
            super(operation, EVENT_UAF_REQUEST);
        }

        @Override
        public void onResult(String uafResponse) {
            getEventHandler().obtainMessage(EVENT_MAKE_TOKEN, uafResponse).sendToTarget(); //UAF
        }
    }

    /**
     * Receives the client operation's result, and only a zero result with a non-null Intent moves
     * on to EVENT_UAF_RESPONSE.
     */
    public static final class FidoClientOperationCallback implements ClientOperation.ClientOperationCallback {
        private final AuthenticateOperation mOperation;

        public FidoClientOperationCallback(AuthenticateOperation operation) {
            mOperation = operation;
        }

        @Override
        public void onResponse(int resultCode, Intent data) {
            // A non-zero result code is passed on unchanged as the error code.
            if (resultCode != 0) {
                KeyUtil.sendEvent(resultCode, mOperation.getEventHandler(), EVENT_ERROR);
            } else if (data == null) {
                PSLog.w(mOperation.getTag(), "data is invalid");
                KeyUtil.sendEvent(255, mOperation.getEventHandler(), EVENT_ERROR);
            } else {
                mOperation.getEventHandler().obtainMessage(EVENT_UAF_RESPONSE, data).sendToTarget(); // UafResponse
            }
        }
    }

    /**
     * Forwards the result string as the object of EVENT_PASS_CLIENT_OPERATION.
     */
    public static final class UafResponseCallback extends SamsungPassNetworkOperationListener {

        public UafResponseCallback(AuthenticateOperation operation) {
            super(operation, EVENT_UAF_RESPONSE);
        }

        @Override
        public void onResult(String uafRequest) {
            getEventHandler().obtainMessage(EVENT_PASS_CLIENT_OPERATION, uafRequest).sendToTarget(); //UAF
        }
    }

    /**
     * Either result ends the operation: resultCode 0 posts error 22 and any other value posts
     * error 255.
     */
    public static final class SamsungPassUnlockActivityCallback implements PassActivityResult {
        private final AuthenticateOperation mOperation;

        private SamsungPassUnlockActivityCallback(AuthenticateOperation operation) {
            mOperation = operation;
        }

        @Override
        public void onFinished(int resultCode, Intent data) {
            if (resultCode == 0) {
                KeyUtil.sendEvent(22, mOperation.getEventHandler(), EVENT_ERROR);
            } else {
                KeyUtil.sendEvent(255, mOperation.getEventHandler(), EVENT_ERROR);
            }
        }
    }

    /**
     * Shared error handling for network-backed steps; subclasses only implement onResult.
     */
    public static abstract class SamsungPassNetworkOperationListener implements NetworkOperationResponseListener {
        private final AuthenticateOperation mOperation;
        /**
         * The event to replay once the access token has been refreshed.
         */
        private final int mCurrentEvent;

        public SamsungPassNetworkOperationListener(AuthenticateOperation operation, int currentEvent) {
            mOperation = operation;
            mCurrentEvent = currentEvent;
        }

        public String getTag() {
            return mOperation.getTag();
        }

        public AuthenticateOperation getOperation() {
            return mOperation;
        }

        public Handler getEventHandler() {
            return mOperation.getEventHandler();
        }

        @Override
        public void onError(int errorCode) {
            // Marking the token expired makes doRefreshSamsungAccountAccessToken, if it runs next,
            // start a real refresh instead of passing straight through to the replayed event.
            if (18 == errorCode) {
                // Mark the token expired and refresh it before repeating the current event
                SamsungAccountManager.getInstance().setAccessTokenExpired(true);
                KeyUtil.sendEvent(mCurrentEvent, getEventHandler(), EVENT_GET_ACCESS_TOKEN);
            } else if (22 == errorCode) {
                PassActivityManager.unlockFMM(new SamsungPassUnlockActivityCallback(mOperation));
            } else {
                KeyUtil.sendEvent(errorCode, getEventHandler(), EVENT_ERROR);
            }
        }
    }

}
