/*
 * Contract that each operation object offers to the authentication flow. It covers the calling app
 * and service request identity, the operation, transaction and process codes, and the requested
 * verification type. It also covers mutable per-operation state: wrapped data, three FIDO token
 * byte arrays, an event id and a ReturnUafRequest.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.operation;

import android.content.Context;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;

public interface Operation {

    public String getAppId();

    public String getAppVersion();

    public int getCallingUid();

    public String getSvcUserId();

    public String getSvcEventId();

    public String getSvcBizCode();

    public int getOperationCode();

    public int getTransactionCode();

    public String getVerificationType();

    public String getAdditionalData();

    public boolean isAdditionalDataAllowed(Context context, String processId);

    /**
     * In Operations the process code starts equal to the operation code and can change through
     * setProcessCode, while the operation code stays fixed.
     */
    public int getProcessCode();

    public void setProcessCode(int processCode);

    public byte[] getWrappedData();

    public void setWrappedData(byte[] wrappedData);

    public byte[] getFidoAuthAuthToken();

    public void setFidoAuthAuthToken(byte[] fidoAuthAuthToken);

    public byte[] getFidoAuthAuthTokenSignature();

    public void setFidoAuthAuthTokenSignature(byte[] fidoAuthAuthTokenSignature);

    public byte[] getFidoAuthVerifyToken();

    public void setFidoAuthVerifyToken(byte[] fidoAuthVerifyToken);

    public String getAppCertHash();

    public String getSamsungEventId();

    public void setSamsungEventId(String samsungEventId);

    public void setUsedVerificationType(String verificationType);

    public void setReturnUafRequest(ReturnUafRequest returnUafRequest);

    public ReturnUafRequest getReturnUafRequest();
}
