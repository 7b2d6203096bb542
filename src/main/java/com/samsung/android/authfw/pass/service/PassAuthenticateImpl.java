/*
 * Implements a binder service that takes JSON requests packed in Intents, decodes the outer
 * request envelope and dispatches on its operation code. request() handles signing, P7 signing and
 * P7 verification synchronously and hands back the bytes in a reply Intent under
 * "key_sign_response". samsungPassRequest() starts authentication, simple log-in and certificate
 * operations and returns only whether they were started. Each started operation gets one of the
 * nested listeners, which later wraps the outcome into a response envelope and delivers it to the
 * caller's IPassAuthenticateCallback under "key_samsung_pass_response". Both entry points pass the
 * binder caller's UID downstream with every operation.
 */
package com.samsung.android.authfw.pass.service;

import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.authfw.pass.Operation.Cmp.CertificateOperations;
import com.samsung.android.authfw.pass.Operation.Cmp.ICertificateListener;
import com.samsung.android.authfw.pass.Operation.Cmp.P7Sign;
import com.samsung.android.authfw.pass.Operation.Cmp.P7Verify;
import com.samsung.android.authfw.pass.Operation.authenticate.ISimpleLogInListener;
import com.samsung.android.authfw.pass.Operation.authenticate.SimpleLogInOperations;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.authentication.AuthenticateOperations;
import com.samsung.android.authfw.pass.authentication.IAuthenticateListener;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationRequest;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResponse;
import com.samsung.android.authfw.pass.sdk.v2.message.AuthenticationResult;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateP7SignInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateP7VerifyInfo;
import com.samsung.android.authfw.pass.sdk.v2.message.CertificateRequest;
import com.samsung.android.authfw.pass.sdk.v2.message.PrepareAuthResult;
import com.samsung.android.authfw.pass.sdk.v2.message.SamsungPassRequest;
import com.samsung.android.authfw.pass.sdk.v2.message.SamsungPassResponse;
import com.samsung.android.authfw.pass.sdk.v2.message.SignRequest;
import com.samsung.android.authfw.pass.signature.Signer;

import java.security.MessageDigest;

/**
 * Binder stub. Each incoming call is parsed independently; the only state kept between calls lives
 * in the listener objects that samsungPassRequest hands to the asynchronous operations.
 */
public class PassAuthenticateImpl extends IPassAuthenticate.Stub
{
    private static final String TAG = "PassAuthenticateImpl";

    /**
     * The static nested listener classes log through this accessor, so their messages carry the
     * same tag as the outer class.
     */
    public static String getTag()
    {
        return TAG;
    }

    @Override
    public int getVersion()
    {
        // The interface version reported to clients is the constant 0.
        return 0;
    }

    /**
     * Synchronous entry point. The result bytes go into the reply under "key_sign_response". Any
     * parse failure or unsupported operation code returns a reply with no extras at all, so
     * callers must treat a missing extra as failure.
     */
    @Override
    public Intent request(Intent intent)
    {
        PSLog.i(TAG, "request");
        // Created first because the same empty Intent is returned on every early-exit path.
        Intent response = new Intent();

        String samsungPassRequestJson = intent.getStringExtra("key_samsung_pass_request");
        SamsungPassRequest samsungPassRequest = null;
        try
        {
            // The envelope's operation field holds a second JSON document that each case below
            // parses with its own message type.
            samsungPassRequest = SamsungPassRequest.fromJson(samsungPassRequestJson);
        }
        catch (Exception e)
        {
            PSLog.e(TAG, "request - Json fail[1]");
            e.printStackTrace();
            return response;
        }

        // Only the three operation codes below are served here; the asynchronous codes go through
        // samsungPassRequest instead.
        switch (samsungPassRequest.getOperationCode())
        {
            case "operation_authentication_sign":
            {
                SignRequest signRequest = null;
                try
                {
                    signRequest = SignRequest.fromJson(samsungPassRequest.getOperation());
                }
                catch (Exception e)
                {
                    PSLog.e(TAG, "request - Json fail[2]");
                    e.printStackTrace();
                    return response;
                }

                // Additional data is optional: it stays null when absent and is otherwise
                // re-serialized to a JSON string before being passed to the signer.
                String additionalData = null;
                if (signRequest.getAdditionalData() != null)
                {
                    additionalData = signRequest.getAdditionalData().toJson();
                }

                // Binder.getCallingUid() must be read on the binder thread while the transaction
                // is in progress, which it is here, so the signer receives the identity of the app
                // that made this call.
                byte[] result = Signer.sign(Binder.getCallingUid(), signRequest.getRpInfo(), signRequest.getToken(), signRequest.getPlainData(), additionalData);
                response.putExtra("key_sign_response", result);

                return response;
            }
            case "operation_certificate_p7sign":
            {
                CertificateP7SignInfo certificateP7SignInfo;
                try
                {
                    certificateP7SignInfo = CertificateP7SignInfo.fromJson(samsungPassRequest.getOperation());
                }
                catch (Exception e)
                {
                    PSLog.e(TAG, "request - Json fail[3]");
                    e.printStackTrace();
                    return response;
                }

                // The signer is built from the application context, every field of the decoded
                // request and the caller's UID. The signature itself is only produced by the
                // getP7Signature() call that follows.
                P7Sign p7Sign = new P7Sign(PassInjection.getAppContext(),
                        certificateP7SignInfo.getAlgorithm(),
                        certificateP7SignInfo.getPlainData(),
                        certificateP7SignInfo.getEncodedX509Certificate(),
                        certificateP7SignInfo.getAuthenticator(),
                        certificateP7SignInfo.getDetachedMode(),
                        certificateP7SignInfo.getLargePlainData(),
                        Binder.getCallingUid(),
                        certificateP7SignInfo.getCertTokenJson(),
                        certificateP7SignInfo.getAdditionalDataJson());

                byte[] result = p7Sign.getP7Signature();
                response.putExtra("key_sign_response", result);
                return response;
            }
            case "operation_certificate_p7verify":
            {
                CertificateP7VerifyInfo certificateP7VerifyInfo;
                try
                {
                    certificateP7VerifyInfo = CertificateP7VerifyInfo.fromJson(samsungPassRequest.getOperation());
                }
                catch (Exception e)
                {
                    PSLog.e(TAG, "request - Json fail[4]");
                    e.printStackTrace();
                    return response;
                }

                byte[] p7Verify;
                // Verification works on the signed data plus the optional large plain data taken
                // from the request.
                P7Verify verify =
                        new P7Verify(certificateP7VerifyInfo.getP7SignedData(),
                                certificateP7VerifyInfo.getLargePlainData());

                p7Verify = verify.getPlainData();
                // Large plain data is not returned; its SHA-256 hash is written into the result hash buffer instead
                if (p7Verify.length > 921600)
                {
                    try
                    {
                        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                        sha256.update(p7Verify);
                        // Copies as many digest bytes as the result-hash array holds. A SHA-256
                        // digest is 32 bytes, so a longer array makes arraycopy throw, and the
                        // exception is caught below.
                        System.arraycopy(sha256.digest(), 0, certificateP7VerifyInfo.getResultHash(), 0,
                                certificateP7VerifyInfo.getResultHash().length);
                        // The reply then carries an empty array. This reassignment comes after the
                        // copy, so it runs only if hashing and copying succeeded.
                        p7Verify = new byte[]{};
                    }
                    catch (Exception e)
                    {
                        // When hashing or copying fails, p7Verify still holds the full recovered
                        // data and is returned as is.
                        PSLog.e(TAG, "request - exception");
                        e.printStackTrace();
                    }
                }
                response.putExtra("key_sign_response", p7Verify);
                return response;
            }
            // Unknown operation codes are logged and answered with the empty Intent.
            default:
                PSLog.w(TAG, "request - Not supported Code[1] : " + samsungPassRequest.getOperationCode());
                return response;
        }
    }

    /**
     * Asynchronous entry point. The boolean only reports whether an operation was started; the
     * outcome arrives later through the callback. It returns false on any JSON parse failure, on
     * an unknown operation code and on an unknown certificate code, and in those cases no callback
     * is made.
     */
    @Override
    public boolean samsungPassRequest(Intent intent, IPassAuthenticateCallback callback)
    {
        PSLog.i(TAG, "samsungPassRequest");
        String samsungPassRequestJson = intent.getStringExtra("key_samsung_pass_request");
        SamsungPassRequest samsungPassRequest = null;
        try
        {
            samsungPassRequest = SamsungPassRequest.fromJson(samsungPassRequestJson);
        }
        catch (Exception e)
        {
            PSLog.e(TAG, "samsungPassRequest - Json fail[1]");
            e.printStackTrace();
            return false;
        }

        // Stays false unless one of the dispatch branches assigns it from the downstream
        // operation's return value.
        boolean result = false;

        switch (samsungPassRequest.getOperationCode())
        {
            case "operation_authentication":
            {
                AuthenticationRequest authenticationRequest;
                try
                {
                    authenticationRequest = AuthenticationRequest.fromJson(samsungPassRequest.getOperation());
                }
                catch (Exception e)
                {
                    PSLog.e(TAG, "samsungPassRequest - Json fail[2]");
                    e.printStackTrace();
                    return false;
                }

                // The raw envelope JSON is passed both to the operation and to AuthCallback. The
                // listener re-parses it to recover the request code, operation code,
                // authentication code and type when the result arrives.
                result = (AuthenticateOperations.authenticate(samsungPassRequest.getRequestCode(), samsungPassRequestJson, authenticationRequest.getAuthenticationCode(),
                        Binder.getCallingUid(), samsungPassRequest.getRpInfo(), new AuthCallback(0, samsungPassRequestJson, callback)));
            }
            break;
            case "operation_certificate":
                CertificateRequest certificateRequest;

                try
                {
                    certificateRequest = CertificateRequest.fromJson(samsungPassRequest.getOperation());
                }
                catch (Exception e)
                {
                    PSLog.e(TAG, "samsungPassRequest - Json fail[3]");
                    e.printStackTrace();
                    return false;
                }
                // All five supported certificate codes take the same path. The specific code
                // reaches CertificateOperations inside the re-serialized certificate request, not
                // as a separate argument.
                switch (certificateRequest.getCertificateCode())
                {
                    case "certificate_issue":
                        // The listener records the envelope's operation code, so the response
                        // envelope names the outer operation rather than the certificate code.
                        result = CertificateOperations.request(Binder.getCallingUid(), samsungPassRequest.getRequestCode(), certificateRequest.toJson(),
                                new CertCallback(samsungPassRequest.getRequestCode(), samsungPassRequest.getOperationCode(), callback));
                        break;
                    case "certificate_re_issue":
                        result = CertificateOperations.request(Binder.getCallingUid(), samsungPassRequest.getRequestCode(), certificateRequest.toJson(),
                                new CertCallback(samsungPassRequest.getRequestCode(), samsungPassRequest.getOperationCode(), callback));
                        break;
                    case "certificate_update":
                        result = CertificateOperations.request(Binder.getCallingUid(), samsungPassRequest.getRequestCode(), certificateRequest.toJson(),
                                new CertCallback(samsungPassRequest.getRequestCode(), samsungPassRequest.getOperationCode(), callback));
                        break;
                    case "certificate_revoke":
                        result = CertificateOperations.request(Binder.getCallingUid(), samsungPassRequest.getRequestCode(), certificateRequest.toJson(),
                                new CertCallback(samsungPassRequest.getRequestCode(), samsungPassRequest.getOperationCode(), callback));
                        break;
                    case "certificate_online_verify":
                        result = CertificateOperations.request(Binder.getCallingUid(), samsungPassRequest.getRequestCode(), certificateRequest.toJson(),
                                new CertCallback(samsungPassRequest.getRequestCode(), samsungPassRequest.getOperationCode(), callback));
                        break;
                    // An unsupported certificate code leaves result false and starts nothing.
                    default:
                        PSLog.w(TAG, "samsungPassRequest - Not supported Code[1] : " + certificateRequest.getCertificateCode());
                        break;
                }
                break;
            // Decoded exactly like operation_authentication, but dispatched to
            // SimpleLogInOperations with a SimpleLogInCallback. Its log text repeats the "Json
            // fail[2]" label used by the authentication branch.
            case "operation_simple_log_in":
                AuthenticationRequest authenticationRequest;
                try
                {
                    authenticationRequest = AuthenticationRequest.fromJson(samsungPassRequest.getOperation());
                }
                catch (Exception e)
                {
                    PSLog.e(TAG, "samsungPassRequest - Json fail[2]");
                    e.printStackTrace();
                    return false;
                }

                result = (SimpleLogInOperations.authenticate(samsungPassRequest.getRequestCode(), samsungPassRequestJson, authenticationRequest.getAuthenticationCode(),
                        Binder.getCallingUid(), samsungPassRequest.getRpInfo(), new SimpleLogInCallback(0, samsungPassRequestJson, callback)));
                break;
            default:
                PSLog.w(TAG, "samsungPassRequest - Not supported Code[2] : " + samsungPassRequest.getOperationCode());
                break;
        }

        return result;
    }

    /**
     * Adapts IAuthenticateListener results to the binder callback. Both parsed fields are filled
     * from the envelope JSON at construction and stay null if that parse fails.
     */
    public static final class AuthCallback implements IAuthenticateListener
    {
        private SamsungPassRequest samsungPassRequest = null;
        private AuthenticationRequest authenticationRequest = null;
        private final IPassAuthenticateCallback callback;

        /**
         * The request code used for matching comes from the parsed JSON, not from the first
         * parameter.
         */
        public AuthCallback(int requestCode, String samsungPassRequestJson, IPassAuthenticateCallback callback)
        {
            this.callback = callback;

            // Parse failures are logged rather than thrown, so the operation still receives a
            // listener object.
            try
            {
                samsungPassRequest = SamsungPassRequest.fromJson(samsungPassRequestJson);
                authenticationRequest = AuthenticationRequest.fromJson(samsungPassRequest.getOperation());
            }
            catch (Exception e)
            {
                PSLog.e(getTag(), "AuthCallback - Json fail");
                e.printStackTrace();
            }
        }

        /**
         * First the stored request code is compared with the one reported. On a match with a
         * non-null result, an authentication response (authentication code, type, error code and
         * result JSON) is nested inside a response envelope (request code and operation code). For
         * example, stored code 3 and reported code 3 with a result deliver an Intent, while
         * reported code 4 delivers errorCode with null data. errorCode is passed through
         * unchecked, so a nonzero code with a result still carries data.
         */
        @Override
        public void onAuthenticationFinished(int requestCode, int errorCode, AuthenticationResult authenticationResult)
        {
            PSLog.i(getTag(), "AuthCallback - onAuthenticationFinished");
            try
            {
                if (samsungPassRequest.getRequestCode() != requestCode)
                {
                    PSLog.e(getTag(), "onAuthenticationFinished - request code is invalid");
                    callback.authenticateCallback(errorCode, null);
                }
                else if (authenticationResult != null)
                {
                    AuthenticationResponse authenticationResponse = AuthenticationResponse.newBuilder(authenticationRequest.getAuthenticationCode(), authenticationRequest.getType(),
                            errorCode, authenticationResult.toJson()).build();
                    SamsungPassResponse samsungPassResponse = SamsungPassResponse.newBuilder(requestCode, samsungPassRequest.getOperationCode(), authenticationResponse.toJson()).build();

                    Intent resultData = new Intent();
                    resultData.putExtra("key_samsung_pass_response", samsungPassResponse.toJson());
                    callback.authenticateCallback(errorCode, resultData);
                }
                else
                {
                    PSLog.e(getTag(), "onAuthenticationFinished - authenticationResult is null");
                    callback.authenticateCallback(errorCode, null);
                }
            }
            catch (Exception e)
            {
                PSLog.e(getTag(), "onAuthenticationFinished - exception");
                e.printStackTrace();
            }
        }

        /**
         * Applies its checks in a fixed order: missing parsed requests, then request-code
         * mismatch, then a nonzero errorCode, then a null prepare result. For example, errorCode 2
         * with a non-null prepareAuthResult still delivers null data. Only errorCode 0 with a
         * result builds the nested response from the prepare result's JSON.
         */
        @Override
        public void onPrepareFinished(int requestCode, int errorCode, PrepareAuthResult prepareAuthResult)
        {
            PSLog.i(getTag(), "AuthCallback - onPrepareFinished");

            try
            {
                if (samsungPassRequest == null || authenticationRequest == null)
                {
                    PSLog.e(getTag(), "onPrepareFinished - request is null");
                    callback.authenticateCallback(errorCode, null);
                }
                else if (samsungPassRequest.getRequestCode() != requestCode)
                {
                    PSLog.e(getTag(), "onPrepareFinished - request code is invalid");
                    callback.authenticateCallback(errorCode, null);
                }
                else if (errorCode != 0)
                {
                    PSLog.e(getTag(), "onPrepareFinished - errorCode : " + errorCode);
                    callback.authenticateCallback(errorCode, null);
                }
                else if (prepareAuthResult != null)
                {
                    AuthenticationResponse authenticationResponse = AuthenticationResponse.newBuilder(authenticationRequest.getAuthenticationCode(), authenticationRequest.getType(),
                            errorCode, prepareAuthResult.toJson()).build();
                    SamsungPassResponse samsungPassResponse = SamsungPassResponse.newBuilder(requestCode, samsungPassRequest.getOperationCode(), authenticationResponse.toJson()).build();

                    Intent resultData = new Intent();
                    resultData.putExtra("key_samsung_pass_response", samsungPassResponse.toJson());
                    callback.authenticateCallback(errorCode, resultData);
                }
                else
                {
                    PSLog.e(getTag(), "onPrepareFinished - prepareAuthResult is null");
                    callback.authenticateCallback(errorCode, null);
                }
            }
            catch (Exception e)
            {
                PSLog.e(getTag(), "onPrepareFinished - exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors AuthCallback field for field and check for check, but implements
     * ISimpleLogInListener for the simple log-in operation. A change to either class's response
     * format likely needs the same change in the other.
     */
    public static final class SimpleLogInCallback implements ISimpleLogInListener
    {
        private SamsungPassRequest samsungPassRequest = null;
        private AuthenticationRequest authenticationRequest = null;
        private final IPassAuthenticateCallback callback;

        /**
         * As in AuthCallback, the first parameter is not read, and parse failures leave both
         * fields null without throwing.
         */
        public SimpleLogInCallback(int requestCode, String samsungPassRequestJson, IPassAuthenticateCallback callback)
        {
            this.callback = callback;

            try
            {
                samsungPassRequest = SamsungPassRequest.fromJson(samsungPassRequestJson);
                authenticationRequest = AuthenticationRequest.fromJson(samsungPassRequest.getOperation());
            }
            catch (Exception e)
            {
                PSLog.e(getTag(), "SimpleLogInCallback - Json fail");
                e.printStackTrace();
            }
        }

        /**
         * Same matching and nesting as AuthCallback.onAuthenticationFinished: a mismatched request
         * code or a null result delivers errorCode with null data.
         */
        @Override
        public void onAuthenticationFinished(int requestCode, int errorCode, AuthenticationResult authenticationResult)
        {
            PSLog.i(getTag(), "SimpleLogInCallback - onAuthenticationFinished");
            try
            {
                if (samsungPassRequest.getRequestCode() != requestCode)
                {
                    PSLog.e(getTag(), "onAuthenticationFinished - request code is invalid");
                    callback.authenticateCallback(errorCode, null);
                }
                else if (authenticationResult != null)
                {
                    AuthenticationResponse authenticationResponse = AuthenticationResponse.newBuilder(authenticationRequest.getAuthenticationCode(), authenticationRequest.getType(),
                            errorCode, authenticationResult.toJson()).build();
                    SamsungPassResponse samsungPassResponse = SamsungPassResponse.newBuilder(requestCode, samsungPassRequest.getOperationCode(), authenticationResponse.toJson()).build();

                    Intent resultData = new Intent();
                    resultData.putExtra("key_samsung_pass_response", samsungPassResponse.toJson());
                    callback.authenticateCallback(errorCode, resultData);
                }
                else
                {
                    PSLog.e(getTag(), "onAuthenticationFinished - authenticationResult is null");
                    callback.authenticateCallback(errorCode, null);
                }
            }
            catch (Exception e)
            {
                PSLog.e(getTag(), "onAuthenticationFinished - exception");
                e.printStackTrace();
            }
        }

        /**
         * Same check order as AuthCallback.onPrepareFinished: a nonzero errorCode is reported
         * without data even when a prepare result exists.
         */
        @Override
        public void onPrepareFinished(int requestCode, int errorCode, PrepareAuthResult prepareAuthResult)
        {
            PSLog.i(getTag(), "SimpleLogInCallback - onPrepareFinished");
            try
            {
                if (samsungPassRequest == null || authenticationRequest == null)
                {
                    PSLog.e(getTag(), "onPrepareFinished - request is null");
                    callback.authenticateCallback(errorCode, null);
                }
                else if (samsungPassRequest.getRequestCode() != requestCode)
                {
                    PSLog.e(getTag(), "onPrepareFinished - request code is invalid");
                    callback.authenticateCallback(errorCode, null);
                }
                else if (errorCode != 0)
                {
                    PSLog.e(getTag(), "onPrepareFinished - errorCode : " + errorCode);
                    callback.authenticateCallback(errorCode, null);
                }
                else if (prepareAuthResult != null)
                {
                    AuthenticationResponse authenticationResponse = AuthenticationResponse.newBuilder(authenticationRequest.getAuthenticationCode(), authenticationRequest.getType(),
                            errorCode, prepareAuthResult.toJson()).build();
                    SamsungPassResponse samsungPassResponse = SamsungPassResponse.newBuilder(requestCode, samsungPassRequest.getOperationCode(), authenticationResponse.toJson()).build();

                    Intent resultData = new Intent();
                    resultData.putExtra("key_samsung_pass_response", samsungPassResponse.toJson());
                    callback.authenticateCallback(errorCode, resultData);
                }
                else
                {
                    PSLog.e(getTag(), "onPrepareFinished - prepareAuthResult is null");
                    callback.authenticateCallback(errorCode, null);
                }
            }
            catch (Exception e)
            {
                PSLog.e(getTag(), "onPrepareFinished - exception");
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the authentication listeners, it parses no JSON. The request code and operation code
     * are fixed at construction and used both for matching and for the response envelope.
     */
    public static final class CertCallback implements ICertificateListener
    {
        private final IPassAuthenticateCallback passListener;
        private final int requestCode;
        private final String operationCode;

        public CertCallback(int requestCode, String operationCode, IPassAuthenticateCallback callback)
        {
            this.requestCode = requestCode;
            this.operationCode = operationCode;
            this.passListener = callback;
        }

        /**
         * Reports the error code together with an empty Intent rather than null. Only
         * RemoteException is caught here.
         */
        public void onError(int error)
        {
            try
            {
                Intent resultData = new Intent();
                passListener.authenticateCallback(error, resultData);
            }
            catch (RemoteException e)
            {
                PSLog.e(getTag(), "onError - exception");
                e.printStackTrace();
            }
        }

        @Override
        public void onFinished(int requestCode, int resultCode, String certificateResponse)
        {
            PSLog.i(getTag(), "CertCallback - onFinished");
            // A mismatched request code is reported with result code 255 and null data. For
            // example, a listener built with 10 that receives 11 sends 255 instead of the
            // operation's own result code.
            if (this.requestCode != requestCode)
            {
                PSLog.e(getTag(), "onFinished - RequestCode is not matched [" + this.requestCode + ":" + requestCode + "]");
                try
                {
                    passListener.authenticateCallback(255, null);
                }
                catch (Exception e)
                {
                    PSLog.e(getTag(), "onFinished - exception[1]");
                    e.printStackTrace();
                }
                return;
            }

            try
            {
                // A null or empty certificate response becomes an empty string, so the response
                // builder always receives a non-null payload.
                String response = "";
                if (!TextUtils.isEmpty(certificateResponse))
                {
                    response = certificateResponse;
                }
                SamsungPassResponse samsungPassResponse = SamsungPassResponse.newBuilder(requestCode, operationCode, response).build();

                Intent resultData = new Intent();
                resultData.putExtra("key_samsung_pass_response", samsungPassResponse.toJson());
                // The operation's result code is passed through unchanged as the callback's code.
                // Only RemoteException is caught, so any other exception from building the
                // response propagates to the caller of onFinished.
                passListener.authenticateCallback(resultCode, resultData);
            }
            catch (RemoteException e)
            {
                PSLog.e(getTag(), "onFinished - exception[2]");
                e.printStackTrace();
            }
        }
    }
}
