/*
 * Completes a registration with a UAF request already stored in the arguments' ReturnUafRequest.
 * run checks that request and the verification type, keeps the request string, and calls
 * processFido to hand it to UafClient. doFidoVerifyOperation sends the client's result back as a
 * "Reg" UAF response. completeFidoOperation then registers the verification type with
 * PassAuthenticatorManager and reports 0 or 255. There is no transaction or prepare step in this
 * flow, so those methods throw IllegalStateException.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.pass.PassCallback;

class PassRegister extends PassOperation {
    private static final String TAG = PassRegister.class.getSimpleName();

    private static final int TX_CODE = 0;
    private static final int OP_CODE = 17;
    /**
     * Passed to UafClient as the second argument of the registration call.
     */
    private static final int FIDO_REGISTER = 0;

    private final OperationArgs mArgs;
    private final int mCallingUid;

    /**
     * Empty until run sets it after validation; processFido expects run to have set it.
     */
    private String mUafRequest = "";

    PassRegister(Context context, int callingUid, OperationArgs args, PassCallback callback) {
        super(context, callback);
        mArgs = args;
        mCallingUid = callingUid;

    }

    @Override
    void doFidoPrepareOperation(String samsungEventId) {
        throw new IllegalStateException("run - doFidoPrepareOperation()");
    }

    @Override
    void doFidoVerifyOperation(Intent mResponseIntent) {
        sendUafResponse("Reg", mResponseIntent);
    }

    @Override
    void completePrepareOperation(ReturnUafRequest response) {
        throw new IllegalStateException("run - completePrepareOperation()");
    }

    @Override
    void completeFidoOperation(ServerResponse response) {
        boolean ret;

        // A failed local registration reports 255 even though the server step before it succeeded.
        // The enabled list is logged to help diagnose the failure.
        ret = PassAuthenticatorManager.getInstance().register(mArgs.getVerificationType());
        if (!ret) {
            PSLog.e(TAG, "Fail to register [" + mArgs.getVerificationType() + "]");
            PSLog.e(TAG, "AuthenticatorMap is " + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
            sendErrorCode(255);
        } else {
            sendErrorCode(0);
        }
    }

    @Override
    void sendTransaction() {
        // Overrides the inherited round trip, so no transaction can start from this class.
        throw new IllegalStateException("run - sendTransaction()");
    }

    @Override
    int getTransactionType() {
        return TX_CODE;
    }

    @Override
    int getOpCode() {
        return OP_CODE;
    }

    @Override
    int getCallingUid() {
        return mCallingUid;
    }

    @Override
    OperationArgs getOperationArgs() {
        return mArgs;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    void processFido() {
        PSLog.v(TAG, "processFido()");

        // Only a false return is handled here, by reporting 255; any other outcome is left to the
        // FidoClientCallback.
        if (!UafClient.processRegistrationRequestwithParameter(
                getContext(),
                FIDO_REGISTER,
                mUafRequest,
                getFidoHeaders(mArgs),
                getFidoParams(mArgs),
                new FidoClientCallback(),
                mArgs.getVerificationType(),
                mArgs.getWrappedData(),
                null)) {

            PSLog.e(getTag(), "processRegistrationRequest command failed");
            sendErrorCode(255);
        }
    }

    @Override
    public void run() {

        try {
            // The null check on ReturnUafRequest comes first so that the next check cannot throw
            // on a null object.
            Preconditions.checkArgument(
                    mArgs.getReturnUafRequest() != null,
                    "ReturnUafRequest is invalid");
            Preconditions.checkArgument(
                    mArgs.getReturnUafRequest().getUafRequest() != null,
                    "UafRequest is invalid");
            Preconditions.checkArgument(
                    AuthenticatorType.contains(mArgs.getVerificationType()),
                    "authenticatorType is invalid");

            // Set only after every check passes, so processFido never runs with the empty default.
            mUafRequest = mArgs.getReturnUafRequest().getUafRequest();
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            sendErrorCode(255);
            return;
        }

        processFido();

    }
}
