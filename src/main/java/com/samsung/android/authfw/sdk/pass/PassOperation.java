/*
 * Client-side wrapper that turns each security operation into a request to a bound remote service
 * and turns the reply back into Java values. Nearly every public method builds a message object,
 * serializes it to JSON, and hands an operation name plus that JSON to process. process packs them
 * into an Intent, calls execute on the service interface, and accepts the reply only when it
 * echoes the same operation name; typed helpers then read the "message_response" extra as a
 * boolean, byte array or string, and string replies are parsed by the matching response class. The
 * service connection sits in a static weak reference shared by all callers, so initialize must
 * create it before any operation can reach the service; until then calls log "Not initialized" and
 * fall back to false, empty data, null or an empty Optional. Some calls first check the service's
 * reported API version, and the bulk and device-key calls deliver results through callbacks
 * instead of return values.
 */
package com.samsung.android.authfw.sdk.pass;

import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.samsung.android.authfw.pass.IDecryptBulkCompleteCallback;
import com.samsung.android.authfw.pass.IProvisionDeviceKeyResultCallback;
import com.samsung.android.authfw.sdk.pass.dkp.DeviceKeyType;
import com.samsung.android.authfw.sdk.pass.dkp.ProvisionDeviceKeyCallback;
import com.samsung.android.authfw.sdk.pass.message.AccessDeniedException;
import com.samsung.android.authfw.sdk.pass.message.AccountConfirmPinRequest;
import com.samsung.android.authfw.sdk.pass.message.AccountConfirmPinResponse;
import com.samsung.android.authfw.sdk.pass.message.AccountGeneratePskRequest;
import com.samsung.android.authfw.sdk.pass.message.AccountGeneratePskResponse;
import com.samsung.android.authfw.sdk.pass.message.AccountRecoveryKeyRequest;
import com.samsung.android.authfw.sdk.pass.message.AccountRecoveryKeyResponse;
import com.samsung.android.authfw.sdk.pass.message.AccountSignInRequest;
import com.samsung.android.authfw.sdk.pass.message.AccountSignInResponse;
import com.samsung.android.authfw.sdk.pass.message.AccountSignUpRequest;
import com.samsung.android.authfw.sdk.pass.message.AccountSignUpResponse;
import com.samsung.android.authfw.sdk.pass.message.BioChallengeRequest;
import com.samsung.android.authfw.sdk.pass.message.BiometricTokenExpiredException;
import com.samsung.android.authfw.sdk.pass.message.CreateAuthTokenRequest;
import com.samsung.android.authfw.sdk.pass.message.CreateAuthTokenResponse;
import com.samsung.android.authfw.sdk.pass.message.CreateDataExchangeKeyRequest;
import com.samsung.android.authfw.sdk.pass.message.CreateDataExchangeKeyResponse;
import com.samsung.android.authfw.sdk.pass.message.CreateFidoAuthAuthTokenRequest;
import com.samsung.android.authfw.sdk.pass.message.CreateFidoAuthAuthTokenResponse;
import com.samsung.android.authfw.sdk.pass.message.CreateRsaKeysRequest;
import com.samsung.android.authfw.sdk.pass.message.CreateRsaKeysResponse;
import com.samsung.android.authfw.sdk.pass.message.DecryptChunkListRequest;
import com.samsung.android.authfw.sdk.pass.message.DecryptChunkListResponse;
import com.samsung.android.authfw.sdk.pass.message.DecryptChunkRequest;
import com.samsung.android.authfw.sdk.pass.message.DecryptChunkResponse;
import com.samsung.android.authfw.sdk.pass.message.DecryptPasskeyRequest;
import com.samsung.android.authfw.sdk.pass.message.DecryptPasskeyResponse;
import com.samsung.android.authfw.sdk.pass.message.EncryptChunkListRequest;
import com.samsung.android.authfw.sdk.pass.message.EncryptChunkListResponse;
import com.samsung.android.authfw.sdk.pass.message.EncryptChunkRequest;
import com.samsung.android.authfw.sdk.pass.message.EncryptChunkResponse;
import com.samsung.android.authfw.sdk.pass.message.EncryptPasskeyRequest;
import com.samsung.android.authfw.sdk.pass.message.EncryptPasskeyResponse;
import com.samsung.android.authfw.sdk.pass.message.EncryptionCreateNonceRequest;
import com.samsung.android.authfw.sdk.pass.message.EncryptionDecryptRequest;
import com.samsung.android.authfw.sdk.pass.message.EncryptionEncryptRequest;
import com.samsung.android.authfw.sdk.pass.message.EnsureCreateDeviceKeyRequest;
import com.samsung.android.authfw.sdk.pass.message.EnsureCreateDeviceKeyResponse;
import com.samsung.android.authfw.sdk.pass.message.FidoVerifyOperationRequest;
import com.samsung.android.authfw.sdk.pass.message.FidoVerifyOperationResponse;
import com.samsung.android.authfw.sdk.pass.message.GenerateKeyPairRequest;
import com.samsung.android.authfw.sdk.pass.message.GenerateKeyPairResponse;
import com.samsung.android.authfw.sdk.pass.message.GetEncryptedUserKeysRequest;
import com.samsung.android.authfw.sdk.pass.message.GetEncryptedUserKeysResponse;
import com.samsung.android.authfw.sdk.pass.message.GetRandomNumberRequest;
import com.samsung.android.authfw.sdk.pass.message.GetRandomNumberResponse;
import com.samsung.android.authfw.sdk.pass.message.InvalidBiometricException;
import com.samsung.android.authfw.sdk.pass.message.KmxGenerateCredentialRequest;
import com.samsung.android.authfw.sdk.pass.message.KmxGenerateCredentialResponse;
import com.samsung.android.authfw.sdk.pass.message.KmxPreRecoverCredentialRequest;
import com.samsung.android.authfw.sdk.pass.message.KmxPreRecoverCredentialResponse;
import com.samsung.android.authfw.sdk.pass.message.KmxRecoverCredentialRequest;
import com.samsung.android.authfw.sdk.pass.message.KmxRecoverCredentialResponse;
import com.samsung.android.authfw.sdk.pass.message.MakePubKeyRequest;
import com.samsung.android.authfw.sdk.pass.message.MakePubKeyResponse;
import com.samsung.android.authfw.sdk.pass.message.MakeWrappedKEKRequest;
import com.samsung.android.authfw.sdk.pass.message.MakeWrappedKEKResponse;
import com.samsung.android.authfw.sdk.pass.message.ProcessPreBindRequest;
import com.samsung.android.authfw.sdk.pass.message.ProcessPreBindResponse;
import com.samsung.android.authfw.sdk.pass.message.RecoverUserKeysRequest;
import com.samsung.android.authfw.sdk.pass.message.RecoverUserKeysResponse;
import com.samsung.android.authfw.sdk.pass.message.RsaSignRequest;
import com.samsung.android.authfw.sdk.pass.message.RsaSignResponse;
import com.samsung.android.authfw.sdk.pass.message.RsaVerifyRequest;
import com.samsung.android.authfw.sdk.pass.message.RsaVerifyResponse;
import com.samsung.android.authfw.sdk.pass.message.SignContinuousReqeust;
import com.samsung.android.authfw.sdk.pass.message.SignContinuousResponse;
import com.samsung.android.authfw.sdk.pass.message.SignFullReqeust;
import com.samsung.android.authfw.sdk.pass.message.SignFullResponse;
import com.samsung.android.authfw.sdk.pass.message.SignRequest;
import com.samsung.android.authfw.sdk.pass.message.SignResponse;
import com.samsung.android.authfw.sdk.pass.message.UnwrapNwDataRequest;
import com.samsung.android.authfw.sdk.pass.message.UnwrapNwDataResponse;
import com.samsung.android.authfw.sdk.pass.message.UpdateNavigationBarReqeust;
import com.samsung.android.authfw.sdk.pass.message.VerifyAuthAuthTokenRequest;
import com.samsung.android.authfw.sdk.pass.message.VerifyAuthAuthTokenResponse;
import com.samsung.android.authfw.sdk.pass.message.VerifyAuthAuthTokenWithAssertionRequest;
import com.samsung.android.authfw.sdk.pass.message.VerifyAuthAuthTokenWithAssertionResponse;
import com.samsung.android.authfw.sdk.pass.message.VerifyCryptoAuthTokenRequest;
import com.samsung.android.authfw.sdk.pass.message.VerifyCryptoAuthTokenResponse;
import com.samsung.android.authfw.sdk.pass.message.WrapNwDataRequest;
import com.samsung.android.authfw.sdk.pass.message.WrapNwDataResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Instances hold no per-call state. The only instance field is the Base64 list decoder, and all
 * connection state is static, so the singleton from getInstance and the static initialize work on
 * one shared connection.
 */
public class PassOperation {

    private static final String TAG = "[AUTHFW][PSDK]PassOperation";

    /**
     * Created lazily by getInstance and never reset, so terminate followed by getInstance returns
     * the same object.
     */
    private static PassOperation sInstance;
    /**
     * Weak hold on the single service connection. get() returns null before initialize, and again
     * once nothing else keeps the connection strongly reachable. Every operation checks for that
     * null and treats it like an unbound service.
     */
    private static WeakReference<PassServiceConnection> sConnection;

    /**
     * Turns the Base64 strings delivered by the bulk callbacks back into byte arrays, one per
     * element, keeping list order.
     */
    private final Function<List<String>, List<byte[]>> base64decode = PassOperation::decodeFromBase64List;

    static {
        // Starts as an empty reference rather than null, so sConnection.get() can be called before
        // initialize without a null check on the reference itself.
        sConnection = new WeakReference<>(null);
    }

    /**
     * Private so that the only instance is the one getInstance creates.
     */
    private PassOperation() {

    }

    /**
     * Callback handed to the connection created in initialize. Only the first listener is kept,
     * because later initialize calls reuse the existing connection.
     */
    public interface PassInitListener {

        /**
         * PassService is connected.
         */
        void connected();

        /**
         * PassService is disconnected.
         */
        void disconnected();

    }

    /**
     * Unbinds the service but keeps the weak reference. The same connection can then be bound
     * again by initialize, or by getInstance through bindIfNeeded if isBound then reports false.
     * Does nothing when no connection is held.
     */
    public void terminate() {
        Log.i(TAG, "terminate");
        PassServiceConnection connection = sConnection.get();
        if (connection != null) {
            connection.unbindService();
        }
    }

    /**
     * Synchronized so concurrent callers don't each create a connection. The context and listener
     * are used only when no connection is currently held. Otherwise the existing connection is
     * kept and only bindService is called on it again, so a second call with a different listener
     * does not replace the first one.
     */
    public static synchronized void initialize(Context context, PassInitListener passInitListener) {
        Log.i(TAG, "initialize");

        if (sConnection.get() == null) {
            PassServiceConnection connection = new PassServiceConnection(context, passInitListener);
            sConnection = new WeakReference<>(connection);

        }

        // Reached on both paths, new or reused connection, so every initialize call asks for a
        // bind.
        sConnection.get().bindService();
    }

    /**
     * True only when a connection is held and reports itself bound. This is the same test that
     * process and the callback-based methods apply before talking to the service.
     */
    public static boolean isInitialized() {
        PassServiceConnection connection = sConnection.get();
        if (connection != null && connection.isBound()) {
            return true;
        }
        return false;
    }

    /**
     * Lazily creates the shared instance and, on every call, tries to rebind a held connection
     * that has come unbound. When initialize was never called there is nothing to bind, but the
     * instance is still returned; its operations then log "Not initialized" and return their
     * default values.
     */
    public static PassOperation getInstance() {
        if (sInstance == null) {
            sInstance = new PassOperation();
        }
        bindIfNeeded();
        return sInstance;
    }

    /**
     * Only rebinds an existing connection and never creates one, since creating one needs the
     * context and listener that only initialize receives.
     */
    private static void bindIfNeeded() {
        // check whether the service is bound or not
        PassServiceConnection connection = sConnection.get();
        // Skips the bind when the connection is already bound, so repeated getInstance calls don't
        // issue repeated bind requests.
        if (connection != null && !connection.isBound()) {
            connection.bindService();
        }
    }

    /**
     * Encodes with Base64.DEFAULT, the same flag decodeFromBase64 uses, so both ends of the bulk
     * path share one format.
     */
    private static String encodeToBase64String(byte[] value) {
        return Base64.encodeToString(value, Base64.DEFAULT);
    }

    private static byte[] decodeFromBase64(String value) {
        return Base64.decode(value, Base64.DEFAULT);
    }

    /**
     * Maps each string through decodeFromBase64 in order. An empty list yields an empty list, and
     * a malformed element makes Base64.decode throw IllegalArgumentException, which is not caught
     * here.
     */
    private static List<byte[]> decodeFromBase64List(List<String> list) {
        return list.stream().map(PassOperation::decodeFromBase64).collect(Collectors.toList());
    }

    /**
     * Same encoding as encodeToBase64String. encryptBulk uses this one and decryptBulk uses the
     * other.
     */
    private static String encodeToBase64StringBulk(byte[] value) {
        return Base64.encodeToString(value, Base64.DEFAULT);
    }

    /**
     * Sends the operation with no message_request extra. A missing connection, a failed call, a
     * mismatched reply and a reply without a boolean response extra all give false, so false does
     * not tell a failure apart from a real negative answer.
     */
    private boolean getBooleanResult(final String operation) {
        Intent intent = process(operation, null);
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("message_response", false);
    }

    /**
     * Same as the single-argument form, except that param is sent as the message_request extra
     * when it is not null.
     */
    private boolean getBooleanResult(final String operation, final String param) {
        Intent intent = process(operation, param);
        if (intent == null) {
            return false;
        }
        return intent.getBooleanExtra("message_response", false);
    }

    /**
     * Reads a reply whose response extra is a ParcelFileDescriptor instead of inline bytes,
     * copying the stream in 10240-byte reads. Example: a 25000-byte payload arrives as reads of
     * 10240, 10240 and 4520 bytes, joined in order. Any exception while reading is logged and an
     * empty array is returned, because value is only replaced after the whole stream has been
     * read.
     */
    private byte[] getByteArrayResultByParcel(final String operation, final String param) {
        Intent intent = process(operation, param);
        if (intent == null || intent.getParcelableExtra("message_response") == null) {
            return new byte[0];
        }

        int BUF_SIZE = 10240;
        byte[] buf = new byte[BUF_SIZE];
        byte[] value = new byte[0];
        try {
            // A response extra of another Parcelable type makes this cast throw
            // ClassCastException, which the outer catch turns into an empty result.
            ParcelFileDescriptor pfdValue = (ParcelFileDescriptor) intent.getParcelableExtra("message_response");
            // AutoCloseInputStream closes the descriptor when the stream closes, and
            // try-with-resources closes the stream on every path, including a read error part-way
            // through.
            try (FileInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pfdValue)) {

                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                int read = 0;

                while ((read = in.read(buf)) != -1) {
                    byteBuffer.write(buf, 0, read);
                }
                value = byteBuffer.toByteArray();
                byteBuffer.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "save file error. " + e.getMessage());
        }

        return value;
    }

    /**
     * An empty array, never null, stands for every failure here: no connection, a failed call, a
     * mismatched reply or a missing byte-array extra.
     */
    private byte[] getByteArrayResult(final String operation, final String param) {

        Intent intent = process(operation, param);
        if (intent == null || intent.getByteArrayExtra("message_response") == null) {
            return new byte[0];
        }
        return intent.getByteArrayExtra("message_response");
    }

    /**
     * Returns "" on every failure path, so callers can pass the result straight to a fromJson
     * method without a null check. What that empty string then parses to is decided by the
     * response class.
     */
    private String getStringResult(final String operation, final String param) {
        Intent intent = process(operation, param);
        if (intent == null || intent.getStringExtra("message_response") == null) {
            return "";
        }
        return intent.getStringExtra("message_response");
    }

    /**
     * Like getStringResult, but it checks the reply's message_exception code before reading the
     * string, so a service-side biometric error becomes a thrown exception instead of an empty or
     * partial string. When the call itself fails there is no reply to inspect, and "" is returned
     * without throwing.
     */
    private String getStringResultOrThrowCryptoLibException(final String operation, final String param)
                                                        throws  InvalidBiometricException,
                                                                BiometricTokenExpiredException,
                                                                AccessDeniedException {
        Intent intent = process(operation, param);
        if (intent == null) {
            return "";
        }
        handlePassOperationException(intent);
        if (intent.getStringExtra("message_response") == null) {
            return "";
        }
        return intent.getStringExtra("message_response");
    }

    /**
     * Same steps and outcomes as getStringResultOrThrowCryptoLibException; the separate name only
     * marks its caller, signResponse.
     */
    private String getStringResultOrThrowCmpException(final String operation, final String param)
                                                      throws InvalidBiometricException,
                                                             BiometricTokenExpiredException,
                                                             AccessDeniedException {
        Intent intent = process(operation, param);
        if (intent == null) {
            return "";
        }
        handlePassOperationException(intent);
        if (intent.getStringExtra("message_response") == null) {
            return "";
        }
        return intent.getStringExtra("message_response");
    }

    /**
     * Maps the integer message_exception extra to an exception: 1 to InvalidBiometricException, 2
     * to BiometricTokenExpiredException, 3 to AccessDeniedException. A missing extra reads as 0,
     * and 0 or any other value returns normally, so the reply is then treated as a success.
     */
    private void handlePassOperationException(Intent intent)
                                            throws InvalidBiometricException,
                                                   BiometricTokenExpiredException,
                                                   AccessDeniedException {
        int exception = intent.getIntExtra("message_exception", 0);
        if (exception == 1) {
            throw new InvalidBiometricException(
                        "Invalid biometric found due to UVI mismatch, which means that all contents" +
                        " on secure storage have been revoked and invalidated." +
                        " After removing all of them, they need to be newly stored again");
        } else if (exception == 2) {
            throw new BiometricTokenExpiredException(
                        "An issued biometric token has been expired. Please try to authenticate user's biometric again");
        } else if (exception == 3) {
            throw new AccessDeniedException(
                        "Access via biometric authentication is denied. Make sure the user is the correct authentication method.");
        }
    }

    /**
     * The single path every synchronous operation takes to the service. It refuses to call when
     * the connection is absent or unbound, adds message_request only for a non-null param, and
     * accepts the reply only if its operation extra equals the name sent. Example: sending
     * operation_cmp_sign and getting a reply with no operation extra makes equals compare against
     * null, which gives false, so null is returned. Callers treat null as failure and turn it into
     * false, empty data or "" as their return type needs.
     */
    private Intent process(final String operation, final String param) {
        Log.i(TAG, operation + " - start");

        // Read once into a local so the connection stays strongly reachable between the bound
        // check and the execute call.
        PassServiceConnection connection = sConnection.get();
        if (connection == null || !connection.isBound()) {
            Log.e(TAG, "Not initialized");
            return null;
        }

        try {
            Intent request = new Intent();
            request.putExtra("operation", operation);
            // A null param leaves the extra out entirely, which is how the parameterless calls
            // such as openTa are sent.
            if (param != null) {
                request.putExtra("message_request", param);
            }

            // Blocking call into the service. A RemoteException thrown here is caught below,
            // logged, and reported as null.
            Intent response = connection.getIOperation().execute(request);
            if (response == null) {
                Log.e(TAG, "responseIntent is null [" + operation + "]");
                return null;
            }

            String responseOp = response.getStringExtra("operation");
            // Comparing from the known non-null operation side means a reply without an operation
            // extra is rejected rather than causing a NullPointerException.
            if (!operation.equals(responseOp)) {
                Log.e(TAG, "operation code is not matched [" + operation + ":" + responseOp  + "]");
                return null;
            }

            Log.i(TAG, operation + " - done");
            return response;
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException : " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Guards calls that need a newer service. It asks the service for its version and throws
     * IllegalStateException when the requested level is higher. Example: with the service at 3,
     * checkVersion(conn, 4) throws, while checkVersion(conn, 3) passes. Asking for the version is
     * itself a remote call and may throw RemoteException.
     */
    private void checkVersion(PassServiceConnection conn, int apiVersion) throws RemoteException {
        if (apiVersion > conn.getIOperation().getVersion()) {
            throw new IllegalStateException("Not Support Version");
        }
    }

    /**
     * Convenience overload that sends no certificate list.
     */
    public byte[] decrypt(
            final byte[] data,
            final byte[] encDataDecryptKey,
            final byte[] encDataIv,
            final String algorithm,
            final byte[] sharedSecret) {

        return decrypt(data, encDataDecryptKey, encDataIv, algorithm, sharedSecret, null);
    }

    /**
     * Builds the decrypt request with the optional certificate list and returns the service's raw
     * bytes. An empty array means failure, whether building, serializing or the service call went
     * wrong; the exception is only logged.
     */
    public byte[] decrypt(
            final byte[] data,
            final byte[] encDataDecryptKey,
            final byte[] encDataIv,
            final String algorithm,
            final byte[] sharedSecret,
            final List<byte[]> certificateList) {
        byte[] result = new byte[0];

        try {
            EncryptionDecryptRequest request = EncryptionDecryptRequest.newBuilder(
                    data, encDataDecryptKey, encDataIv, algorithm, sharedSecret)
                    .setCertificates(certificateList)
                    .build();

            result = getByteArrayResult("operation_encryption_decrypt", request.toJson());
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return result;
    }

    /**
     * Returns an empty array on any failure, since result starts empty and is only replaced by
     * getByteArrayResult, which itself never returns null.
     */
    public byte[] encrypt(final byte[] data, final byte[] sharedSecret) {
        byte[] result = new byte[0];

        try {
            EncryptionEncryptRequest request = EncryptionEncryptRequest.newBuilder(data, sharedSecret).build();

            result = getByteArrayResult("operation_encryption_encrypt", request.toJson());
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return result;
    }

    /**
     * The requested length is passed as a byte array rather than an int, and goes into the request
     * unchanged together with the request ID. On failure the result is an empty array.
     */
    public byte[] createNonce(final byte[] length, final String requestId) {
        byte[] result = new byte[0];

        try {
            EncryptionCreateNonceRequest request = EncryptionCreateNonceRequest.newBuilder(length, requestId).build();

            result = getByteArrayResult("operation_encryption_create_nonce", request.toJson());
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return result;
    }

    /**
     * Unlike the byte-array calls, failure here gives null. The variable starts null and is only
     * set once fromJson returns, so any exception in building, sending or parsing leaves it null.
     */
    public EncryptPasskeyResponse encryptPasskey(final byte[] passkey, final byte[] pskKey) {
        EncryptPasskeyResponse encryptPasskeyResponse = null;

        try {
            EncryptPasskeyRequest request = EncryptPasskeyRequest.newBuilder(passkey, pskKey).build();
            String json = getStringResult("operation_encryption_encrypt_passkey", request.toJson());
            encryptPasskeyResponse = EncryptPasskeyResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return encryptPasskeyResponse;
    }

    /**
     * Mirror of encryptPasskey in the opposite direction, sending the encrypted passkey and key
     * under its own operation name. Returns null when any step throws.
     */
    public DecryptPasskeyResponse decryptPasskey(final byte[] encryptedPasskey, final byte[] pskKey) {
        DecryptPasskeyResponse decryptPasskeyResponse = null;

        try {
            DecryptPasskeyRequest request = DecryptPasskeyRequest.newBuilder(encryptedPasskey, pskKey).build();
            String json = getStringResult("operation_encryption_decrypt_passkey", request.toJson());
            decryptPasskeyResponse = DecryptPasskeyResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return decryptPasskeyResponse;
    }

    /**
     * Wraps the given operation string in a request and parses the service reply. Returns null
     * when any step throws.
     */
    public FidoVerifyOperationResponse fidoVerifyOperationResponse(
            final String authOpRep) {
        FidoVerifyOperationResponse response = null;

        try {
            FidoVerifyOperationRequest request = FidoVerifyOperationRequest.newBuilder(authOpRep)
                                                                           .build();

            String json = getStringResult("operation_fido_verify_operation", request.toJson());
            response = FidoVerifyOperationResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return response;
    }

    /**
     * Sends the four byte arrays as one request under operation_cmp_warp_nw_data. The name has to
     * match the service's exactly, because process rejects any reply whose operation differs.
     * Returns null when any step throws.
     */
    public WrapNwDataResponse wrapNwDataResponse(
            final byte[] uafRequest,
            final byte[] signature,
            final byte[] privateKey,
            final byte[] sak) {
        WrapNwDataResponse response = null;

        try {
            WrapNwDataRequest request = WrapNwDataRequest.newBuilder(uafRequest, signature, privateKey, sak).build();
            String json = getStringResult("operation_cmp_warp_nw_data", request.toJson());
            response = WrapNwDataResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return response;
    }

    /**
     * The timeout in milliseconds travels inside the request; this method itself neither waits nor
     * times out. Returns null when any step throws.
     */
    public ProcessPreBindResponse processPreBindResponse(
            final byte[] preBindResponse,
            final byte[] sak,
            final byte[] signature,
            final byte[] privateKey,
            final int timeoutInMs) {
        ProcessPreBindResponse response = null;

        try {
            ProcessPreBindRequest request = ProcessPreBindRequest.newBuilder(
                    preBindResponse, sak, signature, privateKey, timeoutInMs).build();
            String json = getStringResult("operation_saas_bind_process_pre_bind", request.toJson());
            response = ProcessPreBindResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return response;
    }

    /**
     * Sends the token, certificate and key ID together under operation_cmp_generate_key_pair.
     * Returns null when any step throws.
     */
    public GenerateKeyPairResponse generateKeyPairResponse(
            final String requestToken,
            final byte[] deviceCert,
            final byte[] deviceKeyId) {
        GenerateKeyPairResponse response = null;

        try {
            GenerateKeyPairRequest request = GenerateKeyPairRequest.newBuilder(
                    requestToken, deviceCert, deviceKeyId).build();
            String json = getStringResult("operation_cmp_generate_key_pair", request.toJson());
            response = GenerateKeyPairResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return response;
    }

    /**
     * Counterpart of wrapNwDataResponse, sent as operation_cmp_unwarp_nw_data. The operation
     * string has to stay in step with the service for the reply check in process to pass.
     */
    public UnwrapNwDataResponse unwrapNwDataResponse(
            final byte[] idChallengeResponse,
            final byte[] signature,
            final byte[] privateKey,
            final byte[] sak) {
        UnwrapNwDataResponse response = null;

        try {
            UnwrapNwDataRequest request = UnwrapNwDataRequest.newBuilder(
                    idChallengeResponse, signature, privateKey, sak).build();
            String json = getStringResult("operation_cmp_unwarp_nw_data", request.toJson());
            response = UnwrapNwDataResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return response;
    }

    /**
     * Takes the input string as it is and returns null when any step throws.
     */
    public CreateAuthTokenResponse createAuthToken(String input) {
        CreateAuthTokenResponse createAtResponse = null;

        try {
            CreateAuthTokenRequest request = CreateAuthTokenRequest.newBuilder(input).build();
            String json = getStringResult("operation_create_auth_token", request.toJson());
            createAtResponse = CreateAuthTokenResponse.fromJson(json);

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return createAtResponse;
    }

    /**
     * Takes a prebuilt request instead of raw fields and reports failure as Optional.empty(). If
     * fromJson returns null, Optional.of throws NullPointerException, which the same catch turns
     * into an empty Optional, so a present result never wraps null.
     */
    public Optional<CreateDataExchangeKeyResponse> createDataExchangeKey(
            CreateDataExchangeKeyRequest request) {
        try {
            String json = getStringResult("operation_create_data_exchange_key", request.toJson());
            return Optional.of(CreateDataExchangeKeyResponse.fromJson(json));
        } catch (Exception e) {
            Log.e(TAG, "createDataExchangeKey failed: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Sends the FIDO authentication result string and parses the returned token response. Returns
     * null when any step throws.
     */
    public CreateFidoAuthAuthTokenResponse createFidoAuthAuthToken(final String fidoAuthResult) {
        CreateFidoAuthAuthTokenResponse response = null;

        try {
            CreateFidoAuthAuthTokenRequest request =
                CreateFidoAuthAuthTokenRequest.newBuilder(fidoAuthResult).build();

            String json = getStringResult("operation_saas_operation_create_fido_auth_auth_token", request.toJson());
            response = CreateFidoAuthAuthTokenResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return response;
    }

    /**
     * Sends the token bytes and parses the reply string. Returns null when any step throws.
     */
    public VerifyCryptoAuthTokenResponse verifyCryptoAuthTokenResponse(byte[] authToken) {
        VerifyCryptoAuthTokenResponse verifyCryptoAuthTokenResponse = null;
        try {
            VerifyCryptoAuthTokenRequest request =
                    VerifyCryptoAuthTokenRequest.newBuilder(authToken).build();
            String authResult =
                    getStringResult("operation_verify_crypto_auth_token", request.toJson());
            verifyCryptoAuthTokenResponse =
                    VerifyCryptoAuthTokenResponse.fromJson(authResult);

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }
        return verifyCryptoAuthTokenResponse;
    }

    /**
     * The seven inputs go into one request in the order given. Returns null when any step throws.
     */
    public VerifyAuthAuthTokenResponse verifyAuthAuthToken(
            final String requestId,
            final String certificate,
            final byte[] argSS,
            final String rawResponse,
            final byte[] authResult,
            final byte[] dgOsVersion,
            final byte[] signature) {
        VerifyAuthAuthTokenResponse verifyAuthAuthTokenResponse = null;

        try {
            VerifyAuthAuthTokenRequest request = VerifyAuthAuthTokenRequest.newBuilder(requestId,
                                                                                        certificate,
                                                                                        argSS,
                                                                                        rawResponse,
                                                                                        authResult,
                                                                                        dgOsVersion,
                                                                                        signature)
                                                                             .build();
            String json = getStringResult("operation_verify_auth_auth_token", request.toJson());
            verifyAuthAuthTokenResponse = VerifyAuthAuthTokenResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return verifyAuthAuthTokenResponse;
     }

    /**
     * Sends the raw response and OS version bytes together. Returns null when any step throws.
     */
    public VerifyAuthAuthTokenWithAssertionResponse verifyAuthAuthTokenWithAssertionResponse(
            final byte[] rawResponse,
            final byte[] dgOsVersion) {
        VerifyAuthAuthTokenWithAssertionResponse verifyAuthAuthTokenWithAssertionResponse = null;

        try {
            VerifyAuthAuthTokenWithAssertionRequest request = VerifyAuthAuthTokenWithAssertionRequest.newBuilder(
                    rawResponse, dgOsVersion).build();
            String json = getStringResult("operation_verify_auth_auth_token_with_assertion", request.toJson());
            verifyAuthAuthTokenWithAssertionResponse = VerifyAuthAuthTokenWithAssertionResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return verifyAuthAuthTokenWithAssertionResponse;
    }

    /**
     * The first of the calls that surface service-side biometric errors. InvalidBiometricException
     * and BiometricTokenExpiredException are logged and rethrown so the caller can react, while an
     * AccessDeniedException, like any other failure, falls into the general catch and ends as a
     * null return.
     */
    public DecryptChunkResponse decryptChunkResponse(
            final String configDigest,
            final byte[] statusBlockRaw,
            final byte[] passBlock,
            final byte[] chunkSeq,
            final byte[] sdkDecryptKey,
            final byte[] sdkEncryptedData)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        try {
            DecryptChunkRequest request = DecryptChunkRequest.newBuilder(configDigest,
                                                                         statusBlockRaw,
                                                                         passBlock,
                                                                         chunkSeq,
                                                                         sdkDecryptKey,
                                                                         sdkEncryptedData)
                                                              .build();

            String json = getStringResultOrThrowCryptoLibException(
                    "operation_mdl_decrypt_chunk", request.toJson());
            return DecryptChunkResponse.fromJson(json);
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            Log.e(TAG, "CryptoLibException : " + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Same error handling as decryptChunkResponse, applied to a batch: chunk IDs and encrypted
     * data are passed as parallel lists, together with the shared key and state blocks.
     */
    public DecryptChunkListResponse decryptChunkListResponse(
            final List<String> chunkIdList,
            final List<byte[]> sdkEncryptedDataList,
            final byte[] sdkDecryptKey,
            final byte[] statusBlockRaw,
            final byte[] configDigest,
            final byte[] passBlock)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        try {
            DecryptChunkListRequest request =
                DecryptChunkListRequest.newBuilder(chunkIdList,
                                                   sdkEncryptedDataList,
                                                   sdkDecryptKey,
                                                   statusBlockRaw,
                                                   configDigest,
                                                   passBlock)
                                        .build();

            String json = getStringResultOrThrowCryptoLibException(
                    "operation_mdl_decrypt_chunk_list", request.toJson());
            return DecryptChunkListResponse.fromJson(json);
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            Log.e(TAG, "CryptoLibException : " + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Encrypting counterpart of decryptChunkResponse with the same rethrow rules: the two
     * biometric exceptions propagate, while access denial and other failures give null.
     */
    public EncryptChunkResponse encryptChunkResponse(
            final String configDigest,
            final byte[] statusBlockRaw,
            final byte[] passBlock,
            final byte[] chunkSeq,
            final byte[] sdkEncryptKey,
            final byte[] sdkEncryptedData)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        try {
            EncryptChunkRequest request = EncryptChunkRequest.newBuilder(configDigest,
                                                                         statusBlockRaw,
                                                                         passBlock,
                                                                         chunkSeq,
                                                                         sdkEncryptKey,
                                                                         sdkEncryptedData)
                                                              .build();

            String json = getStringResultOrThrowCryptoLibException(
                    "operation_mdl_encrypt_chunk", request.toJson());
            return EncryptChunkResponse.fromJson(json);
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            Log.e(TAG, "CryptoLibException : " + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Takes the plaintext chunks as a map instead of parallel lists. Rethrows the two biometric
     * exceptions and returns null for everything else that fails.
     */
    public EncryptChunkListResponse encryptChunkListResponse(
            final Map<String, byte[]> sdkDataToEncryptList,
            final byte[] sdkEncryptKey,
            final byte[] statusBlockRaw,
            final byte[] configDigest,
            final byte[] passBlock)
            throws InvalidBiometricException, BiometricTokenExpiredException {
        try {
            EncryptChunkListRequest request =
                EncryptChunkListRequest.newBuilder(sdkDataToEncryptList,
                                                   sdkEncryptKey,
                                                   statusBlockRaw,
                                                   configDigest,
                                                   passBlock)
                                        .build();

            String json = getStringResultOrThrowCryptoLibException(
                    "operation_mdl_encrypt_chunk_list", request.toJson());
            return EncryptChunkListResponse.fromJson(json);
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            Log.e(TAG, "CryptoLibException : " + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Uses the other exception-aware helper and rethrows a different pair.
     * InvalidBiometricException and AccessDeniedException reach the caller, while an expired-token
     * error, code 2, is caught by the general handler and yields null.
     */
    public SignResponse signResponse(
            final String userInfoAlias,
            final byte[] keyCrf,
            final byte[] tokenCrf,
            final byte[] configDigest,
            final byte[] statusBlockRaw,
            final byte[] passBlock,
            final int authResult,
            final boolean enabledNaviBar) throws InvalidBiometricException, AccessDeniedException {
        try {
            SignRequest request = SignRequest.newBuilder(userInfoAlias,
                                                         keyCrf,
                                                         tokenCrf,
                                                         configDigest,
                                                         statusBlockRaw,
                                                         passBlock,
                                                         authResult,
                                                         enabledNaviBar)
                                             .build();

            String json = getStringResultOrThrowCmpException(
                    "operation_cmp_sign", request.toJson());
            return SignResponse.fromJson(json);
        } catch (InvalidBiometricException | AccessDeniedException e) {
            Log.e(TAG, "CmpException : " + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Returns false both when the service answers false and when the call fails.
     */
    public boolean updateNavigationBar(final boolean enabled) {
        boolean result = false;
        try {
            UpdateNavigationBarReqeust req =
                    UpdateNavigationBarReqeust.newBuilder(enabled)
                                             .build();
            result = getBooleanResult("operation_update_navigation_bar",
                                                                    req.toJson());
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return result;
    }

    /**
     * Goes through getStringResult, so a message_exception extra in the reply is not read. Null is
     * returned only when a step throws.
     */
    public SignContinuousResponse signContinuousResponse(
            final byte[] signData,
            final byte[] userInfoAlias,
            final int authResult,
            final byte[] keyCrf,
            final byte[] tokenCrf,
            final byte[] configDigest) {
        try {
            SignContinuousReqeust request =
                    SignContinuousReqeust.newBuilder(signData,
                                                    userInfoAlias,
                                                    authResult,
                                                    keyCrf,
                                                    tokenCrf,
                                                    configDigest)
                                        .build();

            String json = getStringResult(
                    "operation_sign_continuos", request.toJson());
            return SignContinuousResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Same pattern as signContinuousResponse under operation_sign_full. No exception code is
     * mapped, and the result is null when a step throws.
     */
    public SignFullResponse signFullResponse(
            final byte[] signData,
            final byte[] userInfoAlias,
            final int authResult,
            final byte[] keyCrf,
            final byte[] configDigest,
            final byte[] statusBlockRaw) {
        try {
            SignFullReqeust signFullReqeust =
                    SignFullReqeust.newBuilder(signData,
                                                    userInfoAlias,
                                                    authResult,
                                                    keyCrf,
                                                    configDigest,
                                                    statusBlockRaw)
                                        .build();

            String json = getStringResult("operation_sign_full", signFullReqeust.toJson());
            return SignFullResponse.fromJson(json);

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Answers by version alone: true when the bound service reports API level 4 or higher, false
     * when the connection is missing, unbound or older, or when the version query fails. No
     * passkey operation is sent.
     */
    public boolean supportPasskey() {
        final PassServiceConnection connection = sConnection.get();
        if (connection == null || !connection.isBound()) {
            Log.e(TAG, "Not initialized");
            return false;
        }

        try {
            checkVersion(connection, 4);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Sent without a request body. False covers both a negative answer and any failure.
     */
    public boolean openTa() {
        return getBooleanResult("operation_pass_open_ta");
    }

    /**
     * Same as openTa under its own operation name.
     */
    public boolean closeTa() {
        return getBooleanResult("operation_pass_close_ta");
    }

    /**
     * Asynchronous. Each input array is Base64-encoded and the list is handed to the service with
     * a callback, and the decoded results reach decryptedListConsumer from that callback instead
     * of as a return value. On the early-failure paths (no connection, a service below version 2,
     * or a RemoteException) the consumer receives an empty list right away on the calling thread,
     * so an empty list is the failure signal.
     */
    public void decryptBulk(final List<byte[]> decryptBulkList,
                            final byte[] config_digest,
                            final byte[] status_block_raw,
                            final Consumer<List<byte[]>> decryptedListConsumer) {

        Log.i(TAG, "dcb - start");

        PassServiceConnection connection = sConnection.get();
        if (connection == null || !connection.isBound()) {
            Log.e(TAG, "Not initialized");
            decryptedListConsumer.accept(new ArrayList<>());
            return;
        }


        try {
            checkVersion(connection, 2);
            // Each element becomes a Base64 string because the remote call carries a list of
            // strings, not byte arrays.
            List<String> request = decryptBulkList.stream()
                                                  .map(PassOperation::encodeToBase64String)
                                                  .collect(Collectors.toList());
            // The stub is an anonymous inner class, so it holds this instance and the consumer for
            // as long as the service keeps the callback.
            connection.getIOperation().decryptBulk(request, config_digest, status_block_raw, new IDecryptBulkCompleteCallback.Stub() {
                @Override
                public void complete(List<String> result) {
                    Log.i(TAG, "dcb - c");
                    // Results come back as Base64 strings and are decoded through the base64decode
                    // field before being handed on.
                    decryptedListConsumer.accept(base64decode.apply(result));
                }
            });
        } catch (RemoteException | IllegalStateException e) {
            Log.e(TAG, "decryptBulk - Exception : " + e.getMessage());
            decryptedListConsumer.accept(new ArrayList<>());
        }

        // Logged once the request has been handed over; it does not mean complete has already run.
        Log.i(TAG, "dcb - s");
    }

    /**
     * Same flow as decryptBulk but for encryption. It needs service version 3 and sends no status
     * block. The callback type is the same IDecryptBulkCompleteCallback, and its complete logs the
     * same "dcb - c" line, so that log entry can come from either bulk call.
     */
    public void encryptBulk(final List<byte[]> encryptBulkList,
                            final byte[] config_digest,
                            final Consumer<List<byte[]>> encryptedListConsumer) {

        Log.i(TAG, "ecb - start");

        PassServiceConnection connection = sConnection.get();
        if (connection == null || !connection.isBound()) {
            Log.e(TAG, "Not initialized");
            encryptedListConsumer.accept(new ArrayList<>());
            return;
        }

        try {
            checkVersion(connection, 3);
            List<String> request = encryptBulkList.stream()
                                                  .map(PassOperation::encodeToBase64StringBulk)
                                                  .collect(Collectors.toList());
            // As in decryptBulk, the consumer receives the result from the callback, and the catch
            // below covers only failures raised before or during this call.
            connection.getIOperation().encryptBulk(request, config_digest, new IDecryptBulkCompleteCallback.Stub() {
                @Override
                public void complete(List<String> result) {
                    Log.i(TAG, "dcb - c");
                    encryptedListConsumer.accept(base64decode.apply(result));
                }
            });
        } catch (RemoteException | IllegalStateException e) {
            Log.e(TAG, "encryptBulk - Exception : " + e.getMessage());
            encryptedListConsumer.accept(new ArrayList<>());
        }

        Log.i(TAG, "ecb - s");
    }

    /**
     * Sends the two numeric IDs and key bytes together. Returns null when any step throws.
     */
    public AccountSignUpResponse accountSignUp(long saId, long authenticatorId, byte[] keyCrf) {
        AccountSignUpResponse accountSignUpResponse = null;

        try {
            AccountSignUpRequest request = AccountSignUpRequest.newBuilder(saId, authenticatorId, keyCrf).build();
            String json = getStringResult("operation_account_sign_up", request.toJson());
            accountSignUpResponse = AccountSignUpResponse.fromJson(json);

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return accountSignUpResponse;
    }

    /**
     * Sends the key ID and profile bytes. Returns null when any step throws.
     */
    public MakeWrappedKEKResponse makeWrappedKEK(String keyId, byte[] crfProfile) {
        MakeWrappedKEKResponse makeWrappedKEKResponse = null;

        try {
            MakeWrappedKEKRequest request = MakeWrappedKEKRequest.newBuilder(keyId, crfProfile).build();
            String json = getStringResult("operation_account_make_wrapped_kek", request.toJson());
            makeWrappedKEKResponse = MakeWrappedKEKResponse.fromJson(json);

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return makeWrappedKEKResponse;
    }


    /**
     * Same shape as accountSignUp, with the extra token bytes. Returns null when any step throws.
     */
    public AccountSignInResponse accountSignIn(long saId, long authenticatorId, byte[] keyCrf, byte[] tokenCrf) {
        AccountSignInResponse accountSignInResponse = null;

        try {
            AccountSignInRequest request = AccountSignInRequest.newBuilder(saId, authenticatorId, keyCrf, tokenCrf)
                                                               .build();

            String json = getStringResult("operation_account_sign_in", request.toJson());
            accountSignInResponse = AccountSignInResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return accountSignInResponse;
    }


    /**
     * The algorithm and length are passed as strings, exactly as given. Returns null when any step
     * throws.
     */
    public MakePubKeyResponse makePubKey(String userInfoAlias,
                                         byte[] keyCrf,
                                         String pubKeyAlgo,
                                         String pubKeyLength) {
        MakePubKeyResponse makePubKeyResponse = null;

        try {
            MakePubKeyRequest request = MakePubKeyRequest.newBuilder(userInfoAlias, keyCrf, pubKeyAlgo, pubKeyLength)
                                                         .build();

            String json = getStringResult("operation_account_make_pub_key", request.toJson());
            makePubKeyResponse = MakePubKeyResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return makePubKeyResponse;
    }

    /**
     * Sends the three byte arrays in one request. Returns null when any step throws.
     */
    public AccountConfirmPinResponse accountConfirmPin(byte[] pinCrf,
                                                       byte[] keyCrf,
                                                       byte[] pinKeyCrf) {
        AccountConfirmPinResponse accountConfirmPinResponse = null;

        try {
            AccountConfirmPinRequest request = AccountConfirmPinRequest.newBuilder(pinCrf, keyCrf, pinKeyCrf)
                                                                       .build();
            String json = getStringResult("operation_account_confirm_pin", request.toJson());
            accountConfirmPinResponse = AccountConfirmPinResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return accountConfirmPinResponse;
    }

    /**
     * Checks the connection itself before anything else, because checkVersion needs it. Requires
     * service version 4; an older service makes checkVersion throw, which the catch logs and turns
     * into null.
     */
    public AccountRecoveryKeyResponse recoveryKey(long deviceGroupId,
                                                  byte[] accRpk,
                                                  byte[] pskCrf,
                                                  byte[] keyCrf,
                                                  AccountRecoveryKeyRequest.KeyType keyType) {
        PassServiceConnection connection = sConnection.get();
        if (connection == null || !connection.isBound()) {
            Log.e(TAG, "Not initialized");
            return null;
        }

        AccountRecoveryKeyResponse accountRecoveryKeyResponse = null;
        try {
            checkVersion(connection, 4);
            AccountRecoveryKeyRequest request =
                    AccountRecoveryKeyRequest.newBuilder(deviceGroupId,
                            accRpk,
                            pskCrf,
                            keyCrf,
                            keyType)
                            .build();
            String json = getStringResult("operation_account_recovery_key", request.toJson());
            accountRecoveryKeyResponse = AccountRecoveryKeyResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return accountRecoveryKeyResponse;
    }

    /**
     * Same guards as recoveryKey, a bound connection and service version 4, before sending the PSK
     * request. Returns null on failure.
     */
    public AccountGeneratePskResponse generatePsk(long deviceGroupId,
                                                  long authenticatorId,
                                                  byte[] pskCrf,
                                                  byte[] keyCrf) {
        PassServiceConnection connection = sConnection.get();
        if (connection == null || !connection.isBound()) {
            Log.e(TAG, "Not initialized");
            return null;
        }

        AccountGeneratePskResponse accountGeneratePskResponse = null;
        try {
            checkVersion(connection, 4);
            AccountGeneratePskRequest request =
                    AccountGeneratePskRequest.newBuilder(deviceGroupId, authenticatorId, pskCrf, keyCrf)
                            .build();

            String json = getStringResult("operation_account_generate_psk", request.toJson());
            accountGeneratePskResponse = AccountGeneratePskResponse.fromJson(json);

        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return accountGeneratePskResponse;
    }

    /**
     * Forwards with no SAK certificate, signature or public key, so none of the optional builder
     * setters run.
     */
    public KmxGenerateCredentialResponse generateCredential(byte[] rpkhd, byte[] spk, String version, byte[] authData) {
        return generateCredential(rpkhd, spk, version, authData, null, null, null);
    }

    /**
     * Optional parts are set on the builder only when non-null, so leaving one out omits it from
     * the request instead of sending null. Requires service version 4; null on any failure.
     */
    public KmxGenerateCredentialResponse generateCredential(
            byte[] rpkhd, byte[] spk, String version, byte[] authData,
            String sakCert, byte[] signature, PublicKey encodedPublicKey) {
        PassServiceConnection connection = sConnection.get();
        if (connection == null || !connection.isBound()) {
            Log.e(TAG, "Not initialized");
            return null;
        }

        KmxGenerateCredentialResponse kmxGenerateCredentialResponse = null;
        try {
            checkVersion(connection, 4);
            KmxGenerateCredentialRequest.Builder builder = KmxGenerateCredentialRequest.newBuilder(rpkhd, spk, version, authData);

            if (sakCert != null) {
                builder.setSakCert(sakCert);
            }

            if (signature != null) {
                builder.setSignature(signature);
            }

            if (encodedPublicKey != null) {
                // The key is sent in its encoded form from getEncoded, not as the PublicKey
                // object.
                builder.setEncodedPublicKey(encodedPublicKey.getEncoded());
            }

            KmxGenerateCredentialRequest request = builder.build();
            String json = getStringResult("operation_kmx_generate_credential", request.toJson());
            kmxGenerateCredentialResponse = KmxGenerateCredentialResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return kmxGenerateCredentialResponse;
    }

    /**
     * Forwards with a null SAK certificate.
     */
    public KmxRecoverCredentialResponse recoverCredential(
            byte[] rpkhd, byte[] spk, String version, byte[] authData) {
        return recoverCredential(rpkhd, spk, version, authData, null);
    }

    /**
     * Unlike generateCredential, sakCert is passed to setSakCert even when null, so whether it is
     * left out depends on the builder. Requires service version 4.
     */
    public KmxRecoverCredentialResponse recoverCredential(
            byte[] rpkhd, byte[] spk, String version, byte[] authData, String sakCert) {
        PassServiceConnection connection = sConnection.get();
        if (connection == null || !connection.isBound()) {
            Log.e(TAG, "Not initialized");
            return null;
        }

        KmxRecoverCredentialResponse kmxRecoverCredentialResponse = null;
        try {
            checkVersion(connection, 4);
            KmxRecoverCredentialRequest request = KmxRecoverCredentialRequest.newBuilder(
                    rpkhd, spk, version, authData).setSakCert(sakCert).build();
            String json = getStringResult("operation_kmx_recover_credential", request.toJson());
            kmxRecoverCredentialResponse = KmxRecoverCredentialResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return kmxRecoverCredentialResponse;
    }

    /**
     * Sends a request built with no fields. Requires service version 4 and returns null on any
     * failure.
     */
    public KmxPreRecoverCredentialResponse preRecoverCredential() {
        PassServiceConnection connection = sConnection.get();
        if (connection == null || !connection.isBound()) {
            Log.e(TAG, "Not initialized");
            return null;
        }

        KmxPreRecoverCredentialResponse kmxPreRecoverCredentialResponse = null;
        try {
            checkVersion(connection, 4);

            KmxPreRecoverCredentialRequest request = KmxPreRecoverCredentialRequest.newBuilder()
                    .build();
            String json = getStringResult("operation_kmx_pre_recover_credential", request.toJson());
            kmxPreRecoverCredentialResponse = KmxPreRecoverCredentialResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return kmxPreRecoverCredentialResponse;
    }

    /**
     * Rethrows the two biometric exceptions; access denial and other failures leave the result
     * null.
     */
    public CreateRsaKeysResponse createRsaKeysResponse(final byte[] nonce,
                                                       final byte[] userInfoId,
                                                       final byte[] configDigest,
                                                       final byte[] statusBlockRaw,
                                                       final byte[] passBlock)
                                                       throws InvalidBiometricException,
                                                              BiometricTokenExpiredException {
        CreateRsaKeysResponse createRsaKeysResp = null;

        try {
            CreateRsaKeysRequest request = CreateRsaKeysRequest.newBuilder(nonce,
                                                                           userInfoId,
                                                                           configDigest,
                                                                           statusBlockRaw,
                                                                           passBlock)
                                                                .build();
            String json = getStringResultOrThrowCryptoLibException(
                    "operation_mdl_create_rsa_keys", request.toJson());
            createRsaKeysResp = CreateRsaKeysResponse.fromJson(json);
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            Log.e(TAG, "CryptoLibException : " + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }
        return createRsaKeysResp;
    }

    /**
     * The byte count goes to the service unchanged inside the request. Returns null when any step
     * throws.
     */
    public GetRandomNumberResponse getRandomNumberResponse(final int randomBytesCnt) {
        GetRandomNumberResponse getRandomNumberResp = null;

        try {
            GetRandomNumberRequest  request = GetRandomNumberRequest.newBuilder(randomBytesCnt).build();
            String json = getStringResult("operation_mdl_get_random_number", request.toJson());
            getRandomNumberResp = GetRandomNumberResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return getRandomNumberResp;
    }

    /**
     * Declares only BiometricTokenExpiredException: that one is rethrown, while
     * InvalidBiometricException and AccessDeniedException from the helper are caught by the
     * general handler and give null.
     */
    public EnsureCreateDeviceKeyResponse ensureCreateDeviceKeyResponse(final byte[] configDigest,
                                                                       final byte[] statusBlockRaw,
                                                                       final byte[] passBlock)
                                                                       throws BiometricTokenExpiredException {
        EnsureCreateDeviceKeyResponse ensureCreateDeviceKeyResp = null;

        try {
            EnsureCreateDeviceKeyRequest request = EnsureCreateDeviceKeyRequest.newBuilder(configDigest,
                                                                                           statusBlockRaw,
                                                                                           passBlock)
                                                                                .build();
            String json = getStringResultOrThrowCryptoLibException(
                    "operation_mdl_ensure_create_device_key", request.toJson());
            ensureCreateDeviceKeyResp = EnsureCreateDeviceKeyResponse.fromJson(json);
        } catch (BiometricTokenExpiredException e) {
            Log.e(TAG, "CryptoLibException : " + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return ensureCreateDeviceKeyResp;
    }

    /**
     * The seven inputs go into one request. The two biometric exceptions propagate, while access
     * denial and other failures return null.
     */
    public RsaSignResponse rsaSignResponse(final byte[] userInfoId,
                                           final byte[] configDigest,
                                           final byte[] statusBlockRaw,
                                           final byte[] passBlock,
                                           final byte[] alg,
                                           final byte[] hash,
                                           final byte[] bytesToSig)
                                           throws InvalidBiometricException,
                                                  BiometricTokenExpiredException {
        RsaSignResponse rsaSignResponse = null;

        try {
            RsaSignRequest request = RsaSignRequest.newBuilder(userInfoId,
                                                               configDigest,
                                                               statusBlockRaw,
                                                               passBlock,
                                                               alg,
                                                               hash,
                                                               bytesToSig)
                                                    .build();
            String json = getStringResultOrThrowCryptoLibException(
                    "operation_mdl_rsa_sign", request.toJson());
            rsaSignResponse = RsaSignResponse.fromJson(json);
        } catch (InvalidBiometricException | BiometricTokenExpiredException e) {
            Log.e(TAG, "CryptoLibException : " + e.getMessage());
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return rsaSignResponse;
    }

    /**
     * Plain string call with no exception mapping. Returns null when any step throws.
     */
    public RsaVerifyResponse rsaVerifyResponse(final byte[] bytesToVerify,
                                               final byte[] publicKey,
                                               final byte[] signature) {
        RsaVerifyResponse rsaVerifyResponse = null;

        try {
            RsaVerifyRequest request = RsaVerifyRequest.newBuilder(bytesToVerify, publicKey, signature).build();
            String json = getStringResult("operation_mdl_rsa_verify", request.toJson());
            rsaVerifyResponse = RsaVerifyResponse.fromJson(json);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return rsaVerifyResponse;
    }

    /**
     * Like createDataExchangeKey, an empty Optional covers every failure, including a null from
     * fromJson.
     */
    public Optional<RecoverUserKeysResponse> recoverUserKeys(final RecoverUserKeysRequest request) {
        try {
            String json = getStringResult("operation_recover_user_keys", request.toJson());
            return Optional.of(RecoverUserKeysResponse.fromJson(json));
        } catch (Exception e) {
            Log.e(TAG, "recoverUserKeys failed: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Same Optional handling as recoverUserKeys under its own operation name.
     */
    public Optional<GetEncryptedUserKeysResponse> getEncryptedUserKeys(final GetEncryptedUserKeysRequest request) {
        try {
            String json = getStringResult("operation_get_encrypted_user_keys", request.toJson());
            return Optional.of(GetEncryptedUserKeysResponse.fromJson(json));
        } catch (Exception e) {
            Log.e(TAG, "getEncryptedUserKeys failed: " + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Reports only through callback.onResult: -1 when there is no bound connection, when the
     * service is below version 5, or when the call throws RemoteException; otherwise the integer
     * the service passes to complete.
     */
    public void provisionDeviceKey(DeviceKeyType keyType, ProvisionDeviceKeyCallback callback) {
        Log.i(TAG, "pdk - start");

        PassServiceConnection connection = sConnection.get();
        if (connection == null || !connection.isBound()) {
            Log.e(TAG, "Not initialized");
            callback.onResult(-1);
            return;
        }

        try {
            checkVersion(connection, 5);
            // keyType.name() gives the constant's declared name, so renaming a DeviceKeyType
            // constant changes what the service receives.
            connection.getIOperation().provisionDeviceKey(keyType.name(),
                    new IProvisionDeviceKeyResultCallback.Stub() {
                        @Override
                        public void complete(int result) {
                            callback.onResult(result);
                        }
                    });
        } catch (RemoteException | IllegalStateException e) {
            Log.e(TAG, "provisionDeviceKey - Exception : " + e.getMessage());
            callback.onResult(-1);
        }

        Log.i(TAG, "pdk - end");
    }

    /**
     * Sends the key type's enum name as the raw message_request string rather than as JSON. False
     * covers both a missing key and any failure.
     */
    public boolean checkDeviceKeyExist(DeviceKeyType deviceKeyType) {
        try {
            return getBooleanResult("operation_check_device_key_exist", deviceKeyType.name());
        } catch (Exception e) {
            Log.e(TAG, "checkKeyForFido failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * False is also returned when the call fails, so a false result alone does not show the
     * service checked the device.
     */
    public boolean isTamperedDevice() {
        return getBooleanResult("operation_device_check_tamper");
    }

    /**
     * The pid is a fixed literal encoded as UTF-8 bytes and sent with the caller's time challenge
     * in one request. False on any failure.
     */
    public boolean setFingerprintChallenge(final byte[] timeChallenge) {
        byte[] pid = "passese".getBytes(StandardCharsets.UTF_8);

        boolean result = false;

        try {
            BioChallengeRequest request = BioChallengeRequest.newBuilder(pid, timeChallenge)
                                                             .build();

            result = getBooleanResult("operation_set_fingerprint_challenge", request.toJson());
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage(), e);
        }

        return result;
    }

}
