/*
 * Shared base for ASM operations: it holds the context, the parsed request, the reply handler and
 * the caller package, and it supplies helpers that subclasses combine while they handle a request.
 * executeAsync runs the operation on a fresh single-thread executor. processCommonExtension fills
 * mClientCallerPackage and mWrappedData from the request's extensions, so it must run before
 * anything reads them. The token helpers hash the final challenge, either through the chosen
 * authenticator or with SHA-256, and wrap the result in a TLV tag, returning null when the
 * authenticator gives nothing back. sendResponse posts replies as JSON to the result handler, and
 * sendSaEventLog reports the outcome to analytics for some callers.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.asm.authenticator.Authenticator;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.common.utils.SamsungAnalyticsUtil;
import com.samsung.android.authfw.common.onpremise.acl.OnPremiseType;
import com.samsung.android.authfw.common.onpremise.storage.AclAppInfoStorageAccessor;
import com.samsung.android.authfw.common.utils.HashUtil;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.asm.AsmResponse;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvKeyHandleAccessToken;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvUserVerifyToken;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvFinalChallenge;
import com.sec.android.fido.uaf.message.protocol.Extension;
import com.sec.android.fido.uaf.message.registry.UserVerification;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class UafAsmOperation implements AsmOperation {
    private static final String TAG = UafAsmOperation.class.getSimpleName();

    private final Context mContext;
    private final AsmRequest mRequest;
    private final Handler mResultHandler;
    private final String mCallerPackageName;
    /**
     * Caller package reported by the client through an extension; after processCommonExtension it
     * falls back to the ASM-level caller, so it is non-empty only from that point on.
     */
    protected String mClientCallerPackage;
    /**
     * Decoded bytes of the SAMWRAPPEDDATA extension; stays null when the request carries no such
     * extension.
     */
    protected byte[] mWrappedData;
    /**
     * Never assigned in this class; processCommonExtension only logs it, so it stays 0 unless a
     * subclass sets it.
     */
    protected int mMultimodalUserVerification;

    public UafAsmOperation(Context context, AsmRequest request, Handler resultHandler,
                    String callerPackageName) {
        mContext = context;
        mRequest = request;
        mResultHandler = resultHandler;
        mCallerPackageName = callerPackageName;
    }

    /**
     * Builds the key handle access token by hashing, with the authenticator at index, the UTF-8
     * final challenge followed by the ASM token, persona id and every caller id, in that order;
     * the caller fields are added only when isFirstFactor is true.
     */
    private byte[] constructKeyHandleAccessToken(Authenticator authenticator, short index,
            String finalChallenge, boolean isFirstFactor, short AuthAlg) {
        // The buffer has a fixed size of 1024 bytes: if the combined strings exceed it, put throws
        // BufferOverflowException instead of returning null.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        {
            buffer.put(finalChallenge.getBytes(StandardCharsets.UTF_8));
            // Caller identity is bound into the token only for first-factor authenticators
            if (isFirstFactor) {
                buffer.put(getAsmManager().getAsmToken(getContext()).getBytes(StandardCharsets.UTF_8));
                buffer.put(getAsmManager().getPersonaId(getContext()).getBytes(StandardCharsets.UTF_8));
                for(String id : getAsmManager().getCallerId(getContext(), getCallerPackageName())){
                    buffer.put(id.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        // Only the bytes actually written are hashed; for example, a 43-byte challenge with no
        // first-factor data hashes exactly 43 bytes, not the whole 1024-byte array.
        return authenticator.hash(index, Arrays.copyOfRange(buffer.array(), 0, buffer.position()));
    }

    private boolean isValidAsmVersion() {
        return getAsmManager().getSupportedAsmVersionList().contains(getRequest().getAsmVersion());
    }

    @Override
    public void executeAsync() {
        // Each call creates a new executor, so calling this twice runs the same operation twice on
        // separate threads.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this);
    }

    public AsmManager getAsmManager() {
        return AsmManager.getInstance();
    }

    public AuthenticatorManager getAuthenticatorManager() {
        return AuthenticatorManager.getInstance(getContext());
    }

    public String getCallerPackageName() {
        return mCallerPackageName;
    }

    public Context getContext() {
        return mContext;
    }

    public AsmRequest getRequest() {
        return mRequest;
    }

    /**
     * Only the request's ASM version is checked against the manager's supported list.
     */
    public boolean isValidVersion(Authenticator authenticator) {
        if (!this.isValidAsmVersion()) {
            AsmLog.e(TAG, "Requesting AsmVersion is not supported: " + this.getRequest().getAsmVersion().toString());
            return false;
        }

        return true;
    }

    public TlvFinalChallenge makeTlvFinalChallenge(Authenticator authenticator, short index,
            String finalChallenge) {
        // The digest comes from the authenticator at index, so the result depends on that
        // authenticator; a null result is logged and reported as null.
        byte[] hashedFinalChallenge = authenticator.hash(index,
                finalChallenge.getBytes(StandardCharsets.UTF_8));
        if (hashedFinalChallenge == null) {
            AsmLog.e(TAG, "hashedFinalChallenge failed");
            return null;
        }
        return TlvFinalChallenge.newBuilder(hashedFinalChallenge).build();
    }

    public TlvKeyHandleAccessToken makeTlvKeyHandleAccessToken(Authenticator authenticator,
            short index, String finalChallenge) {
        AuthenticatorInfo authenticatorInfo = authenticator.getAuthenticatorInfo(index);
        Checks.checkNotNull("authenticatorInfo is null", authenticatorInfo);
        // isFirstFactor is the negation of isSecondFactorOnly, so an authenticator that is
        // second-factor only gets a token bound to the challenge alone.
        byte[] keyHandleAccessToken = constructKeyHandleAccessToken(authenticator, index,
                finalChallenge, !authenticatorInfo.isSecondFactorOnly(),
                authenticatorInfo.getAuthenticationAlgorithm());
        if (keyHandleAccessToken == null) {
            AsmLog.e(TAG, "constructKeyHandleAccessToken failed");
            return null;
        }
        return TlvKeyHandleAccessToken.newBuilder(keyHandleAccessToken).build();
    }

    public boolean prepareIdentify(Authenticator authenticator, short index,
            String finalChallenge, int uvo) {
        byte[] hashedFinalChallenge = HashUtil
                .digest(finalChallenge.getBytes(StandardCharsets.UTF_8), "SHA-256");
        // An empty digest is treated as a hashing failure.
        if (hashedFinalChallenge.length == 0) {
            AsmLog.e(TAG, "hashedFinalChallenge failed");
            return false;
        }
        // Returns true only when preProcessIdentify returns exactly 64; any other code means the
        // preparation did not succeed.
        return 64 == authenticator.preProcessIdentify(index, hashedFinalChallenge, uvo);
    }

    public TlvUserVerifyToken makeVerificationToken(Authenticator authenticator, short index,
                                                    byte[] finalChallenge, int uvo) {
        // This overload passes the challenge bytes to postProcessIdentify unchanged, whereas the
        // String overload hashes them with SHA-256 first.
        byte[] verificationToken = authenticator
                .postProcessIdentify(index, finalChallenge, uvo);
        if (verificationToken == null) {
            AsmLog.e(TAG, "postProcessIdentify failed");
            return null;
        }
        return TlvUserVerifyToken.newBuilder(verificationToken).build();
    }

    public TlvUserVerifyToken makeVerificationToken(Authenticator authenticator, short index,
                                                    String finalChallenge, int uvo) {
        // The challenge is hashed with SHA-256 here, so this gives the same token as the byte[]
        // overload only if that overload gets the already-hashed value.
        byte[] hashedFinalChallenge = HashUtil
                .digest(finalChallenge.getBytes(StandardCharsets.UTF_8), "SHA-256");
        byte[] verificationToken = authenticator
                .postProcessIdentify(index, hashedFinalChallenge, uvo);
        if (verificationToken == null) {
            AsmLog.e(TAG, "postProcessIdentify failed");
            return null;
        }
        return TlvUserVerifyToken.newBuilder(verificationToken).build();
    }

    /**
     * Walks the extension list and skips null entries and entries with an empty id or null data;
     * empty data still goes through. The recognised ids set fields or call the subclass hook, and
     * unknown ids are only logged.
     */
    public void processCommonExtension(AsmRequest request) {
        List<Extension> extensionList = request.getExtensionList();

        if (extensionList != null) {
            AsmLog.v(TAG, "extension length:" + extensionList.size());
            for (Extension extension : extensionList) {
                if (extension == null) {
                    AsmLog.v(TAG, "extension is NULL");
                    continue;
                }
                String id = extension.getId();
                String data = extension.getData();

                if (TextUtils.isEmpty(id) || data == null) {
                    AsmLog.v(TAG, "id or data is invalid");
                    continue;
                }
                AsmLog.v(TAG, "id = " + id);
                AsmLog.v(TAG, "data = " + (data.isEmpty() ? "!!!empty!!!" : data));

                switch (id) {
                    case "SEC_EXT_CALLING_PACKAGE_NAME":
                        // Guava's decoding throws IllegalArgumentException on malformed base64url,
                        // and that exception propagates out of this method.
                        mClientCallerPackage = new String(BaseEncoding.base64Url().omitPadding().decode(data), StandardCharsets.UTF_8);
                        break;
                    case "SEC_EXT_MULTIMODAL_INDICES":
                        // Handling of this id is left to the processVariantExtension hook, which
                        // does nothing by default.
                        processVariantExtension("SEC_EXT_MULTIMODAL_INDICES", data);
                        break;
                    case "SAMWRAPPEDDATA":
                        mWrappedData = BaseEncoding.base64Url().omitPadding().decode(data);
                        break;
                    default:
                        AsmLog.v(TAG, "Unhandled id :" + id);
                        break;
                }

            }
        }
        AsmLog.d(TAG, "caller(from Client): " + mClientCallerPackage);
        AsmLog.d(TAG, "caller(from asm): " + getCallerPackageName());
        AsmLog.d(TAG, "userVerification : " + UserVerification.stringValueOf(mMultimodalUserVerification));
        AsmLog.d(TAG, "mWrappedData.length : " + (mWrappedData == null ? "!!!null!!!" : mWrappedData.length));

        // Falls back to the package seen by the ASM when the client supplied none or an empty one.
        if (TextUtils.isEmpty(mClientCallerPackage)) {
            mClientCallerPackage = getCallerPackageName();
        }
    }

    /**
     * Hook for subclasses to interpret extensions this class does not decode itself; the default
     * ignores them.
     */
    public void processVariantExtension(String id, String data) {}

    public void sendResponse(short statusCode) {
        sendResponse(statusCode, null, null);
    }

    public void sendResponse(short statusCode, Message responseData) {
        sendResponse(statusCode, responseData, null);
    }

    /**
     * Null responseData and extensionList are handed to the builder as they are. The JSON goes
     * under the key ASMResponse, and the handler processes it on its own Looper's thread, not on
     * the executor thread.
     */
    public void sendResponse(short statusCode, Message responseData, List<Extension> extensionList) {
        AsmLog.d(TAG, "sendResponse(" + statusCode + ", " + responseData + ", " + extensionList + ") is called");

        AsmLog.i(TAG, "[1][2][" + statusCode + "]");

        AsmResponse response = AsmResponse.newBuilder(statusCode)
                .setResponseData(responseData)
                .setExtensionList(extensionList)
                .build();

        Bundle data = new Bundle();
        data.putString("ASMResponse", response.toJson());

        // obtainMessage takes a pooled Message already targeted at this handler.
        android.os.Message message = mResultHandler.obtainMessage();
        message.setData(data);
        mResultHandler.sendMessage(message);
    }

    /**
     * Logs only for callers whose stored FIDO type is an on-premise type. It then looks up the
     * authenticator from the request index and maps its user verification value to an analytics
     * event ID.
     */
    public void sendSaEventLog(boolean success) {
        AclAppInfoStorageAccessor aclAppInfoStorageAccessor = new AclAppInfoStorageAccessor();

        AsmLog.d(TAG, "caller package:" + mClientCallerPackage);

        // Without a caller package no FIDO type can be looked up, so nothing is logged.
        if (mClientCallerPackage == null) {
            AsmLog.d(TAG, "caller is null");
            return;
        }

        if (!OnPremiseType.contains(aclAppInfoStorageAccessor.readFidoType(getContext().getApplicationContext(),
                mClientCallerPackage))) {
            AsmLog.d(TAG, "do not need to send sa log");
            return;
        }

        Short authenticatorIndex = getRequest().getAuthenticatorIndex();
        if (authenticatorIndex == null) {
            AsmLog.e(TAG, "getRequest().getAuthenticatorIndex() is null");
            // A missing index or authenticator also sends status 1 through sendResponse, besides
            // skipping the log.
            sendResponse((short) 1);
            return;
        }
        Authenticator authenticator = getAuthenticatorManager().getAuthenticator(authenticatorIndex);
        if (authenticator == null) {
            AsmLog.e(TAG, "Can't locate the authenticator for index " + authenticatorIndex);
            sendResponse((short) 1);
            return;
        }
        int authnrType = authenticator.getAuthenticatorInfo(authenticatorIndex).getUserVerification();
        String eventID;

        // Only the user verification values 2, 16 and 64 map to an event ID; any other value
        // returns without logging.
        switch (authnrType) {
            case 2:
                eventID = "7011";
                break;
            case 16:
                eventID = "7311";
                break;
            case 64:
                eventID = "7111";
                break;
            default:
                AsmLog.d(TAG, "unknown authnr type");
                return;
        }

        // Success is recorded as 1 and failure as 0.
        SamsungAnalyticsUtil.sendEventLog(eventID, success ? 1 : 0);
    }

}
