/*
 * Shared machinery for authenticator operations that work by launching a helper activity.
 * Subclasses supply the opcodes, a log tag, the target activity class and initialization. This
 * class builds the intents and keeps per-request state: context, handler, challenge and caller
 * package. Identification first opens the common AuthenticationHelperActivity with a Messenger
 * over an InternalHandler, which relays each reply to the caller's handler. The exception is
 * STATUS_UI_NOT_SUPPORT, which reopens the request in the subclass's own activity through
 * identifyWithFallback. The handler and the other state must be stored before
 * startIdentifyActivity, because replies and the fallback read them later.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.authenticator.ui.AuthenticationHelperActivity;
import com.samsung.android.authfw.common.bi.BiHelper;
import com.samsung.android.authfw.common.utils.Feature;
import com.samsung.android.authfw.pass.permission.PartnerManager;

abstract class AuthenticatorDeviceOperationInternal
        implements AuthenticatorDeviceOperation {
    private Context mContext;
    /**
     * It starts as an empty array, so getChallenge is non-null before any setChallenge.
     * setChallenge stores the reference it is given as is, null included.
     */
    private byte[] mChallenge = new byte[0];
    private String mCallerPkgName;
    /**
     * This is the caller's handler. identify sets it; InternalHandler relays to it and
     * identifyWithFallback uses it directly.
     */
    private Handler mHandler;

    public AuthenticatorDeviceOperationInternal(Context context) {
        mContext = context;
    }

    @Override
    public int cancelIdentify(Context context, int userId) {
        CommonLog.d(getTag(), "cancelIdentify");

        // The context passed in is used, not the stored one. The method only sends the cancel
        // opcode to the target activity, and it returns STATUS_SUCCESS whether or not an identify
        // is running.
        Intent intent = new Intent(context, getTargetClass());
        intent.putExtra("OPCODE", getCancelOpCode());
        // FLAG_ACTIVITY_NEW_TASK is required for a non-activity context to start an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        return AuthenticatorStatusCode.STATUS_SUCCESS;
    }

    abstract public short getEnrollOpCode();

    abstract public short getIdentifyOpCode();

    abstract public String getTag();

    abstract public Class<?> getTargetClass();

    abstract public short getCancelOpCode();

    abstract public boolean needChallenge();

    abstract public boolean overAndroidP();

    abstract public boolean initialize();

    public String getCallerPkgName() {
        return mCallerPkgName;
    }

    public void setCallerPkgName(String callerPkgName) {
        mCallerPkgName = callerPkgName;
    }

    public byte[] getChallenge() {
        return mChallenge;
    }

    public void setChallenge(byte[] mChallenge) {
        this.mChallenge = mChallenge;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void startEnrollActivity(Handler handler) {
        Intent intent = new Intent(mContext, getTargetClass());
        intent.putExtra("OPCODE", getEnrollOpCode());
        // Enroll replies go straight to the caller's handler, with no relay and no fallback.
        intent.putExtra("MESSENGER", new Messenger(handler));
        // TIMEOUT is an absolute deadline on the elapsedRealtime clock, 2800 ms ahead. For
        // example, at elapsedRealtime 10000 the extra is 12800.
        intent.putExtra("TIMEOUT", SystemClock.elapsedRealtime() + 2800L);
        intent.putExtra("OVER_ANDROID_P", overAndroidP());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void startIdentifyActivity(String type, boolean needLockOutError) {
        // The handler is bound to the main looper, so relayed replies and any fallback launch run
        // on the main thread whichever thread called this method.
        Handler internalHandler = new InternalHandler(Looper.getMainLooper());

        Intent intent = new Intent(mContext, AuthenticationHelperActivity.class);
        // Combined with NEW_TASK, CLEAR_TASK clears any existing task for the helper before it
        // starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("MESSENGER", new Messenger(internalHandler));
        intent.putExtra("TIMEOUT", SystemClock.elapsedRealtime() + 2800L);
        if (needChallenge()) {
            CommonLog.showByteArray(getTag(), "identify - challenge", getChallenge());
            // The request is derived from the stored challenge. When needChallenge is false, the
            // helper receives no REQUEST.
            intent.putExtra("REQUEST", Util.getRequest(getChallenge()));
        }
        intent.putExtra("AUTHENTICATOR_TYPE", type);
        // Hiding the branding and the partner-id lookup below both depend on the caller package
        // stored earlier.
        if (BiHelper.getInstance().hidePartnerBi(getCallerPkgName())) {
            intent.putExtra("HIDE_SAMSUNGPASS_BI", true);
        }
        // The lock-out error is requested only when the subclass asks for it and the device
        // feature allows it.
        if (needLockOutError && Feature.isSupportLockOut()) {
            intent.putExtra("NEED_LOCK_OUT_ERROR", true);
        }
        String partnerAppId = PartnerManager.getAppIdByPkgName(getCallerPkgName());
        // When the lookup returns null, the intent gets no PARTNER_APP_ID extra.
        if (partnerAppId != null) {
            intent.putExtra("PARTNER_APP_ID", partnerAppId);
        }
        mContext.startActivity(intent);
    }

    /**
     * This runs when the common UI declines. It reopens the request in getTargetClass with the
     * identify opcode and the caller's own handler, so later replies skip InternalHandler. It also
     * posts STATUS_ACTIVITY_START, so the caller sees that message once from identify and again
     * here.
     */
    public int identifyWithFallback() {
        Intent intent = new Intent(mContext, getTargetClass());
        intent.putExtra("OPCODE", getIdentifyOpCode());
        intent.putExtra("MESSENGER", new Messenger(getHandler()));
        if (needChallenge()) {
            intent.putExtra("REQUEST", Util.getRequest(getChallenge()));
        }
        intent.putExtra("TIMEOUT", SystemClock.elapsedRealtime() + 2800L);

        if (getCallerPkgName() != null) {
            CommonLog.d(getTag(), "need partner bi");
            // Partner branding is attached as a Bitmap extra only when a caller package is known
            // and BiHelper returns an image.
            Bitmap partnerBi = BiHelper.getInstance().getPartnerBi(mContext, getCallerPkgName());
            if (partnerBi != null) {
                intent.putExtra("PARTNER_BI", partnerBi);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
        getHandler().obtainMessage(AuthenticatorStatusCode.STATUS_ACTIVITY_START).sendToTarget();
        return AuthenticatorStatusCode.STATUS_SUCCESS;
    }

    /**
     * As a non-static inner class, it reads the enclosing operation's handler and tag when each
     * message arrives, so it picks up any later setHandler call.
     */
    public class InternalHandler extends Handler {

        public InternalHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommonLog.d(getTag(), "handleMessage. what:" + msg.what);

            // The common UI is not supported: fall back to the authenticator's own activity
            if (msg.what == AuthenticatorStatusCode.STATUS_UI_NOT_SUPPORT) {
                identifyWithFallback();
            } else {
                // The message is obtained from the caller's handler so it is delivered there with
                // the same what code and data.
                Message message = getHandler().obtainMessage(msg.what);
                message.setData(msg.getData());
                message.sendToTarget();
            }
        }
    }

}
