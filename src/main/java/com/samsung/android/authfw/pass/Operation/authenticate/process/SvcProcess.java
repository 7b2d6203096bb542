/*
 * Runs one server round trip of an authentication flow on a background thread. execute() hands the
 * object to a new single-thread executor, where a subclass's run() builds a JSON body and calls
 * sendServerRequest. NetworkListener receives the reply: a success goes to the subclass's
 * completeServerResponse. An error goes to sendErrorCode, except code 22 on operation codes
 * outside a fixed set, which first opens an unlock activity. Subclasses read and write the shared
 * Operation, and each outcome reaches the OperationCallback as an integer code paired with that
 * Operation.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;
import android.provider.Settings;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.net.NetworkOperationResponseListener;
import com.samsung.android.authfw.pass.Helper.SettingStorageHelper;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAuthAuthToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvServerAuthAuthTokenAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSignature;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.helper.CertificationHelper;
import com.samsung.android.authfw.pass.Operation.authenticate.helper.TokenVerifyHelper;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.activity.ActivityManager;
import com.samsung.android.authfw.pass.activity.PassActivityResult;
import com.samsung.android.authfw.pass.common.CertificateScheme;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.net.NetworkOperations;
import com.samsung.android.authfw.pass.net.SvcNetworkOperationArgs;
import com.samsung.android.authfw.pass.net.message.LocationDetail;
import com.samsung.android.authfw.pass.net.message.PartnerAuditSupport;
import com.samsung.android.authfw.pass.net.message.TimezoneDetail;
import com.samsung.android.authfw.pass.net.message.UviDetail;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The context, operation and callback are fixed at construction. Subclasses reach them only
 * through the protected getters.
 */
abstract class SvcProcess implements Runnable {
    private final Context mContext;
    private final Operation mOperation;
    private final OperationCallback mCallback;

    SvcProcess(Context context, Operation operation, OperationCallback callback) {
        mContext = context;
        mOperation = operation;
        mCallback = callback;
    }

    /**
     * Runs on whatever thread delivers the network result, with the raw response string. Both
     * subclasses here parse it and finish by reporting a code through sendErrorCode.
     */
    protected abstract void completeServerResponse(String inResponse);

    public void execute() {
        PSLog.i(getTag(), "[1][1]");
        PSLog.v(getTag(), "Enter execute()");
        // Because run() executes on the new executor's thread, execute() returns before the
        // request is built or sent.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this);
        PSLog.v(getTag(), "Exit execute()");
    }

    protected OperationCallback getCallback() {
        return mCallback;
    }

    protected Context getContext() {
        return mContext;
    }

    protected Operation getOperation() {
        return mOperation;
    }

    PartnerAuditSupport getPartnerAuditSupport() {
        PSLog.v(getTag(), "getPartnerAuditSupport()");

        // A missing business code falls back to "000" rather than failing the request.
        String svcBizCode = mOperation.getSvcBizCode();
        if (svcBizCode == null) {
            PSLog.w(getTag(), "svcBizCode is null");
            svcBizCode = "000";
        }
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // The "XXX" pattern prints the default zone's ISO offset, such as "+09:00", or "Z" for a
        // zero offset. The resulting strings are therefore "UTC+09:00" or "UTCZ".
        SimpleDateFormat simpleDateFormatter0 = new SimpleDateFormat("XXX", Locale.US);
        String timezone = "UTC" + simpleDateFormatter0.format(date);
        PSLog.d(getTag(), "Timezone is " + timezone);

        final String UTC_OFFSET_UNKNOWN = "02";
        String timezoneOffset;
        // The automatic-time setting is read as a string. Only the exact value "1" selects "01"; a
        // different value or an absent setting (null) gives "02".
        if ("1".equals(Settings.Global.getString(mContext.getContentResolver(), Settings.Global.AUTO_TIME))) {
            timezoneOffset = "01";
        } else {
            timezoneOffset = UTC_OFFSET_UNKNOWN;
        }
        TimezoneDetail timezoneDetail = TimezoneDetail.newBuilder(timezone, timezoneOffset).build();

        final String ENABLE_STATE_UNKNOWN = "02";
        // The location block always carries the same placeholder text and the "02" enable state,
        // whatever the device's location.
        LocationDetail locationDetail = LocationDetail.newBuilder("Temp Location", ENABLE_STATE_UNKNOWN).build();

        SimpleDateFormat simpleDateFormatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String str = simpleDateFormatter1.format(date);
        // Both UVI fields get the same local timestamp, taken from the same instant as the time
        // zone above.
        UviDetail uviDetail = UviDetail.newBuilder(str, str).build();

        PartnerAuditSupport partnerAuditSupport =
            PartnerAuditSupport.newBuilder(getAuthEventId(), svcBizCode, locationDetail, timezoneDetail, uviDetail)
                .build();
        PSLog.d(getTag(), "[partnerAuditSupport]" + partnerAuditSupport.toString());
        return partnerAuditSupport;
    }

    protected abstract String getTag();

    /**
     * Keeps a persisted counter that yields a new id on every call. A stored 0 (also the default
     * when nothing is saved) is first seeded with the current time in milliseconds. The value is
     * then incremented and written back, so a stored 1000 returns and stores 1001.
     */
    private long getAuthEventId() {
        long authEventId =
            SettingStorageHelper.getLongSettings(this.getContext(), "key_transaction_event_id", 0L);
        if (0 == authEventId) {
            authEventId = System.currentTimeMillis();
        }
        authEventId++;
        SettingStorageHelper.setSettings(mContext, "key_transaction_event_id", authEventId);
        return authEventId;
    }

    /**
     * Returns true only when the additional data is non-empty, parses, belongs to an allowed app
     * id, names a scheme CertificateScheme contains, and that scheme parses to the integer 2. For
     * example, "2" gives true and "1" gives false. Any failed step returns false without throwing.
     */
    boolean isExternalCertificateRequired() {
        boolean isExternalCertificateRequired = false;
        if (mOperation.getAdditionalData() == null || mOperation.getAdditionalData().length() == 0) {
            PSLog.v(getTag(), "additionalData is invalid");
        } else {
            AdditionalData additionalData;
            try {
                additionalData = AdditionalData.fromJson(mOperation.getAdditionalData());
            } catch (IllegalArgumentException | NullPointerException exception) {
                PSLog.v(getTag(), "additionalData is invalid");
                return isExternalCertificateRequired;
            }
            if (!mOperation.isAdditionalDataAllowed(getContext(), additionalData.getAppId())) {
                PSLog.v(getTag(), "additionalData is not allowed");
            } else {
                if (!CertificateScheme.contains(additionalData.getCertificateScheme())) {
                    PSLog.v(getTag(), "additionalData is not allowed");
                } else {
                    try {
                        int opCertificateScheme = Integer.valueOf(additionalData.getCertificateScheme());
                        if (opCertificateScheme == 2) {
                            isExternalCertificateRequired = true;
                        }
                    } catch (NumberFormatException exception) {
                        // a non-numeric scheme never requires an external certificate
                    }
                }
            }
        }
        return isExternalCertificateRequired;
    }

    /**
     * With no callback the result is only logged and dropped. Otherwise the code goes out with the
     * Operation; the subclasses use 0 for success and 255 for failure.
     */
    protected void sendErrorCode(int errorCode) {
        if (mCallback == null) {
            PSLog.e(getTag(), "mCallbackInterface is null");
            return;
        }
        mCallback.onResult(errorCode, mOperation);
    }

    /**
     * The request carries the app id, version, certificate hash and Samsung event id from the
     * Operation. Any exception while building or sending is reported as 255 instead of propagating
     * to the executor thread.
     */
    void sendServerRequest(int operationCode, String body) {
        PSLog.i(getTag(), "[3][1]");
        try {
            SvcNetworkOperationArgs args =
                SvcNetworkOperationArgs.newBuilder(operationCode, getOperation().getAppId(),
                                                   getOperation().getAppVersion(),
                                                   getOperation().getAppCertHash(),
                                                   body)
                    .setSeId(getOperation().getSamsungEventId()).build();
            NetworkOperations.createOperation(getContext(), 3, new NetworkListener(), args).sendRequest();
        } catch (Exception exception) {
            PSLog.e(getTag(), "Exception : " + exception.getMessage());
            sendErrorCode(255);
        }
    }

    /**
     * The four checks throw IllegalArgumentException when an event id, the token or its signature
     * is null or empty. Callers must therefore catch it, as SvcUnbind does through
     * processPostUnbind. The returned bytes come straight from TokenVerifyHelper, and a null or
     * empty result is treated as failure by SvcUnbind.
     */
    byte[] verifyAuthAuthToken() {
        Preconditions.checkArgument(mOperation.getSamsungEventId() != null && mOperation.getSamsungEventId().length() > 0);
        Preconditions.checkArgument(mOperation.getSvcEventId() != null && mOperation.getSvcEventId().length() > 0);
        Preconditions.checkArgument(mOperation.getFidoAuthAuthToken() != null && mOperation.getFidoAuthAuthToken().length > 0);
        Preconditions.checkArgument(mOperation.getFidoAuthAuthTokenSignature() != null &&
             mOperation.getFidoAuthAuthTokenSignature().length > 0);

        // The nonce hashes the UTF-8 bytes of the two ids joined with no separator. For example,
        // "A1" and "B2" hash "A1B2", so the order of the ids matters.
        byte[] seid = (mOperation.getSamsungEventId() + mOperation.getSvcEventId())
                          .getBytes(Charset.forName("UTF-8"));
        TlvNonce nonce = TlvNonce.newBuilder(Encoding.hash(seid)).build();
        TlvAuthAuthToken authAuthToken = TlvAuthAuthToken.newBuilder(mOperation.getFidoAuthAuthToken()).build();
        TlvSignature signature = TlvSignature.newBuilder(mOperation.getFidoAuthAuthTokenSignature()).build();
        PSLog.v(getTag(), "serverCert = " + CertificationHelper.getServerCert(getContext()));
        PSLog.v(getTag(), "serviceRootCert = " + CertificationHelper.getServiceRootCert(getContext()));

        // The chain order is fixed: server certificate first, then service root certificate. Both
        // are the base64 strings cached by Transaction, and malformed base64 makes decode throw
        // IllegalArgumentException.
        List<TlvCertificate> certificateChain = new ArrayList<TlvCertificate>();
        certificateChain.add(
            TlvCertificate.newBuilder(BaseEncoding.base64().decode(CertificationHelper.getServerCert(getContext())))
                .build());
        certificateChain.add(
            TlvCertificate.newBuilder(
                              BaseEncoding.base64().decode(CertificationHelper.getServiceRootCert(getContext())))
                .build());

        TlvServerAuthAuthTokenAssertion assertion =
            TlvServerAuthAuthTokenAssertion
                .newBuilder(nonce, authAuthToken, signature,
                            certificateChain)
                .build();

        return TokenVerifyHelper.verifyAuthAuthToken(getContext(), assertion.encode());
    }

    /**
     * True for exactly the seven listed codes. Only the other codes may take the unlock-activity
     * path on error 22.
     */
    private boolean isSamsungPassOperation(int inOperationCode) {
        if (   inOperationCode != 16
            && inOperationCode != 17
            && inOperationCode != 18
            && inOperationCode != 19
            && inOperationCode != 4096
            && inOperationCode != 4097
            && inOperationCode != 20) {
            return false;
        }
        return true;
    }

    private class NetworkListener implements NetworkOperationResponseListener {
        @Override
        public void onError(int errorCode) {
            PSLog.i(getTag(), "[3][2][1]");

            // For error 22 on other operations, the result is not sent here.
            // SamsungPassUnlockActivityCallback reports it when the activity finishes, calling the
            // callback directly without the null check in sendErrorCode.
            if (   22         == errorCode
                && !isSamsungPassOperation(mOperation.getOperationCode())) {

                SamsungPassUnlockActivityCallback callback =
                    new SamsungPassUnlockActivityCallback(getOperation(), getCallback());
                ActivityManager.getInstance().startSamsungPassUnlockActivity(getContext(), callback);
            } else {
                sendErrorCode(errorCode);
            }
        }

        @Override
        public void onResult(String inResponse) {
            PSLog.i(getTag(), "[3][2][0]");
            PSLog.v(getTag(), inResponse);
            completeServerResponse(inResponse);
        }
    }

    /**
     * Holds its own operation and callback, which hide the outer fields of the same names. An
     * activity result of 0 is reported as 22, and any other result as 255.
     */
    private class SamsungPassUnlockActivityCallback implements PassActivityResult {
        private final Operation mOperation;
        private final OperationCallback mCallback;

        private SamsungPassUnlockActivityCallback(Operation operation, OperationCallback callback) {
            mOperation = operation;
            mCallback = callback;
        }

        @Override
        public void onFinished(int result) {
            if (result == 0) {
                mCallback.onResult(22, mOperation);
            } else {
                mCallback.onResult(255, mOperation);
            }
        }
    }
}
