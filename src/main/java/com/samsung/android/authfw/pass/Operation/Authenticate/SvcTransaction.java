/*
 * Runs the transaction step of an authenticate operation against the server. run gets a JSON
 * request from getConnectionBody, which maps the operation code to a transaction code through
 * getTxCode and builds a TransactionRequest. run then sends that body with sendServerRequest using
 * code 0. The server's reply comes back into completeServerResponse, which parses it and passes
 * the SE id and the two certificates on through sendTransactionResult.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Networks.Message.TransactionCode;
import com.samsung.android.authfw.pass.Networks.Message.TransactionRequest;
import com.samsung.android.authfw.pass.Networks.Message.TransactionResponse;

public class SvcTransaction extends SvcOperations
{
    private final static String TAG = SvcTransaction.class.getSimpleName();
    private static final boolean NEED_SERVER_CERT = true;

    /**
     * Clears the verify token, the auth token and its signature on the shared operation, so a
     * transaction starts with no token left by an earlier step.
     */
    public SvcTransaction(AuthenticateOperation presentOperation)
    {
        super(presentOperation);
        presentOperation.setFidoAuthVerifyToken(null);
        presentOperation.setFidoAuthAuthToken(null);
        presentOperation.setFidoAuthAuthTokenSignature(null);
    }

    @Override protected String getTag()
    {
        return TAG;
    }

    /**
     * A parse failure reports error 255 and stops. Otherwise result code 0 is sent with the SE id,
     * the server certificate and the service root certificate taken from the response.
     */
    @Override protected void completeServerResponse(String inResponse)
    {
        TransactionResponse transactionResponse;
        try
        {
            transactionResponse = TransactionResponse.fromJson(inResponse);
        }
        catch(IllegalArgumentException | IllegalStateException e)
        {
            PSLog.w(TAG, "TransactionResponse.fromJson(asmResponse=" + inResponse + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        PSLog.v(TAG, "transactionResponse(" + transactionResponse.toString() + ")");

        sendTransactionResult(0, transactionResponse.getSeId(), transactionResponse.getServerCert(),
                transactionResponse.getServiceRootCert());
    }

    /*
    *   return the body(in the format of json) of the method
    * */
    @Override protected String getConnectionBody()
    {
        String transactionBody = null;

        // getTxCode throws IllegalArgumentException for an operation code it does not map, so that
        // case leaves this method as an exception rather than as a null body.
        int txCode = getTxCode();
        if (!TransactionCode.contains(txCode))
        {
            PSLog.e(TAG, "Operation Code is wrong");
            sendErrorCode(255);
        }
        else
        {
            // The second builder argument is true when either the cached server certificate or the
            // cached service root certificate is null, and false only when both are present.
            transactionBody = TransactionRequest.newBuilder(txCode, (Certification.getServerCert() == null) || (Certification.getServiceRootCert() == null) ).setSvcEventId(mSvcEventId).setSvcUserId(mSvcUserId)
                                    .build().toJson();
        }

        return transactionBody;
    }

    @Override public void run()
    {
        String transactionBody = getConnectionBody();

        // Here a null body comes only from a transaction code that TransactionCode does not
        // contain.
        if (null == transactionBody)
        {
            PSLog.e(TAG, "transaction body is null");
            sendErrorCode(255);
        }
        else
        {
            PSLog.v(TAG, "transactionBody : " + transactionBody);

            PSLog.i(TAG, "[3][1]");
            sendServerRequest(0, transactionBody);
        }
    }

    /**
     * Maps operation codes to transaction codes in pairs: 16 to 0, 18 to 2, 20 to 1, 32 to 10, 34
     * to 12 and 36 to 11. For example, an operation code of 20 yields 1. Any other code is logged
     * and thrown as IllegalArgumentException.
     */
    public int getTxCode()
    {
        int txCode;
        switch(mOperationCode)
        {
            case 16:
                txCode = 0;
                break;
            case 18:
                txCode = 2;
                break;
            case 20:
                txCode = 1;
                break;
            case 32:
                txCode = 10;
                break;
            case 34:
                txCode = 12;
                break;
            case 36:
                txCode = 11;
                break;
            default:
                PSLog.e(TAG, "Unsupported transaction Code");
                throw new IllegalArgumentException("Unsupported transaction Code");
        }

        return txCode;
    }



}
