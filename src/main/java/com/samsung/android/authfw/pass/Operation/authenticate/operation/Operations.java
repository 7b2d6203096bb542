/*
 * Abstract base that captures request fields once at construction and keeps a small amount of
 * mutable state: process code, wrapped data, event id and return request. The constructor resolves
 * the calling app's certificate hash through PackageManager and PackageVerifier. The FIDO token
 * methods are inert defaults, with getters returning new empty arrays and setters ignoring their
 * input, so a subclass that needs tokens overrides both sides. Each subclass supplies getTag for
 * log messages.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.operation;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.OpCode;
import com.samsung.android.authfw.pass.permission.PackageVerifier;

public abstract class Operations implements Operation {
    private final String mApplicationId;
    private final String mApplicationVersion;
    private final String mSvcUserId;
    private final String mSvcEventId;
    private final String mSvcBizCode;
    private final int mCallingUid;
    private final int mOperationCode;
    private final int mTransactionCode;
    private final String mVerificationType;
    private final String mAdditionalData;
    private final String mApplicationCert;
    /**
     * Starts as the operation code and is one of the few fields that change after construction.
     */
    private int mProcessCode;
    private byte[] mWrappedData = null;
    private String mSamsungEventId = null;
    private ReturnUafRequest mReturnUafRequest= null;

    Operations(Context context, int callingUid, int operationCode, int trxCode, String applicationId,
            String applicationVersion, String svcUserId, String svcEventId, String svcBizCode, String verificationType,
            String additionalData) {
        mCallingUid = callingUid;
        mOperationCode = operationCode;
        mProcessCode = operationCode;
        mTransactionCode = trxCode;
        mApplicationId = applicationId;
        mApplicationVersion = applicationVersion;
        mSvcUserId = svcUserId;
        mSvcEventId = svcEventId;
        mSvcBizCode = svcBizCode;
        mVerificationType = verificationType;
        // setApplicationCert reads mCallingUid, so mCallingUid has to be assigned first. Called
        // earlier, the lookup would use the field's default value of 0.
        mApplicationCert = setApplicationCert(context);
        mAdditionalData = additionalData;
    }

    /**
     * Returns the certificate hash of the first package PackageManager lists for the calling uid,
     * or null when it lists none.
     */
    private String setApplicationCert(Context context) {
        String result = null;
        PackageManager pm = context.getPackageManager();
        String[] packageNameList = pm.getPackagesForUid(mCallingUid);
        if (packageNameList == null) {
            PSLog.e(getTag(), "packageNameList is null");
            return result;
        }

        result = PackageVerifier.getAppCertificationHash(packageNameList[0]);
        return result;
    }

    @Override
    public String getAdditionalData() {
        return mAdditionalData;
    }

    @Override
    public String getAppCertHash() {
        return mApplicationCert;
    }

    @Override
    public String getAppId() {
        return mApplicationId;
    }

    @Override
    public String getAppVersion() {
        return mApplicationVersion;
    }

    @Override
    public int getCallingUid() {
        return mCallingUid;
    }

    /**
     * Always returns the type given at construction, even where a subclass such as
     * AuthenticateOperation overrides getVerificationType to pick a different one.
     */
    public String getDefinedVerificationType() {
        return mVerificationType;
    }

    /**
     * Returns a new zero-length array, never null. The setters below ignore their input, so a
     * subclass that overrides neither side always reports empty tokens.
     */
    @Override
    public byte[] getFidoAuthAuthToken() {
        return new byte[0];
    }

    @Override
    public byte[] getFidoAuthAuthTokenSignature() {
        return new byte[0];
    }

    @Override
    public byte[] getFidoAuthVerifyToken() {
        return new byte[0];
    }

    /**
     * Logs the code's name from OpCode on every call.
     */
    @Override
    public int getOperationCode() {
        PSLog.d(getTag(), "operationCode : " + OpCode.stringValueOf(mOperationCode));
        return mOperationCode;
    }

    @Override
    public int getProcessCode() {
        PSLog.d(getTag(), "processCode : " + mProcessCode);
        return mProcessCode;
    }

    @Override
    public String getSamsungEventId() {
        return mSamsungEventId;
    }

    @Override
    public String getSvcBizCode() {
        return mSvcBizCode;
    }

    @Override
    public String getSvcEventId() {
        return mSvcEventId;
    }

    @Override
    public String getSvcUserId() {
        return mSvcUserId;
    }

    protected abstract String getTag();

    @Override
    public int getTransactionCode() {
        return mTransactionCode;
    }

    @Override
    public String getVerificationType() {
        return mVerificationType;
    }

    @Override
    public byte[] getWrappedData() {
        return mWrappedData;
    }

    /**
     * By default, additional data is refused for any process id.
     */
    @Override
    public boolean isAdditionalDataAllowed(Context context, String processId) {
        return false;
    }

    @Override
    public void setFidoAuthAuthToken(byte[] fidoAuthAuthToken) {

    }

    @Override
    public void setFidoAuthAuthTokenSignature(byte[] fidoAuthAuthTokenSignature) {

    }

    @Override
    public void setFidoAuthVerifyToken(byte[] fidoAuthVerifyToken) {

    }

    @Override
    public void setProcessCode(int processCode) {
        mProcessCode = processCode;
    }

    @Override
    public void setWrappedData(byte[] wrappedData) {
        mWrappedData = wrappedData;
    }

    @Override
    public void setSamsungEventId(String samsungEventId) {
        mSamsungEventId = samsungEventId;
    }

    /**
     * Does nothing here; AuthenticateOperation overrides it to validate and record the type.
     */
    @Override
    public void setUsedVerificationType(String verificationType) {

    }

    @Override
    public void setReturnUafRequest(ReturnUafRequest returnUafRequest) {
        mReturnUafRequest = returnUafRequest;
    }

    @Override
    public ReturnUafRequest getReturnUafRequest() {
        return mReturnUafRequest;
    }
    
}
