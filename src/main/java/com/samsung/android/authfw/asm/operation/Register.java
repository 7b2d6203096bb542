/*
 * Carries out a register request against a local authenticator and replies with the result. run()
 * finds the authenticator for the request's index and checks the version. It may provision stored
 * key material through SkpmOperation and folds extension indices into mMultimodalUserVerification.
 * Then it either registers at once or starts identify or enroll and blocks in Looper.loop.
 * MessageHandler receives the outcome on that looper: it may switch to an alternative verification
 * index, calls doRegister and quits the loop. doRegister builds the TLV register command, checks
 * the response, stores the record for non-roaming authenticators and sends a RegisterOut. Both
 * sides share mAuthenticator, mAuthenticatorIndex, mWrappedData and mMultimodalUserVerification.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.Authenticator;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.asm.skpm.SkpmOperation;
import com.samsung.android.authfw.asm.skpm.SkpmStorage;
import com.samsung.android.authfw.asm.storage.AsmStorageManager;
import com.samsung.android.authfw.asm.storage.AsmStorageParcel;
import com.samsung.android.authfw.common.authenticator.operation.MultimodalUserVerification;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.JsonHelper;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.asm.RegisterIn;
import com.sec.android.fido.uaf.message.asm.RegisterOut;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvRegisterCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvRegisterResponse;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAppId;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAttestationType;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorIndex;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvKeyHandleAccessToken;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvUserName;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvUserVerifyToken;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionCritical;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionData;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionId;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvFinalChallenge;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvRegAssertion;
import com.sec.android.fido.uaf.message.protocol.Extension;


import com.google.common.io.BaseEncoding;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base for register operations; subclasses can change command and response building
 * through the public hooks useCustomUi, makeAsmResponseExtensionList, makeTlvCommandExtensionList,
 * makeAssertion and makeAssertionScheme.
 */
abstract class Register extends UafAsmOperation {
    private static final String TAG = "Register";
    /**
     * Set in run() only after the lookup succeeds; every later step reads it without a null check.
     */
    private Authenticator mAuthenticator;
    /**
     * Starts as the request's index but may be replaced by an alternative index in run() or
     * handleAlternativeUserVerificationTaken, so doRegister builds the command for whichever index
     * was finally chosen.
     */
    private short mAuthenticatorIndex;
    /**
     * Created in run() on the looper thread and handed to identify and enroll so their results
     * reach MessageHandler; IdentifyActivityWaiter also posts its timeout message here.
     */
    private Handler mResultHandler;

    public Register(Context context, AsmRequest asmRequest, Handler resultHandler, String callerPackageName) {
        super(context, asmRequest, resultHandler, callerPackageName);
    }

    /**
     * Each failing step logs, sends status 1 and returns, and the success path sends status 0
     * once. It requires run() to have set mAuthenticator and mAuthenticatorIndex, and it runs on
     * the looper thread when called from the handler.
     */
    private void doRegister() {
        RegisterIn regIn = (RegisterIn) getRequest().getArgs();

        String facetId = regIn.getAppId();
        String finalChallenge = regIn.getFinalChallenge();
        String userName = regIn.getUserName();
        short attestationType = regIn.getAttestationType();

        TlvKeyHandleAccessToken tlvKha = makeTlvKeyHandleAccessToken(mAuthenticator, mAuthenticatorIndex, facetId);
        if (tlvKha == null) {
            AsmLog.e(TAG, "makeTlvKeyHandleAccessToken failed");
            sendResponse((short) 1);
            return;
        }

        TlvFinalChallenge tlvFinalChallenge = makeTlvFinalChallenge(mAuthenticator, mAuthenticatorIndex, finalChallenge);
        if (tlvFinalChallenge == null) {
            AsmLog.e(TAG, "makeTlvFinalChallenge failed");
            sendResponse((short) 1);
            return;
        }

        // makeVerificationToken is evaluated here and clears mWrappedData, so a second doRegister
        // call would fall back to the final-challenge token.
        TlvRegisterResponse tlvRegisterResponse = doRegisterCommand(facetId, tlvFinalChallenge, tlvKha, makeVerificationToken(), userName, attestationType);
        if (tlvRegisterResponse == null) {
            AsmLog.e(TAG, "doRegisterCommand failed - response is null");
            sendResponse((short) 1);
            return;
        }

        // The null check must come before getValue below, which would otherwise throw a
        // NullPointerException.
        if (tlvRegisterResponse.getTlvStatusCode() == null) {
            AsmLog.e(TAG, "doRegisterCommand failed - status code is null");
            sendResponse((short) 1);
            return;
        }

        if (tlvRegisterResponse.getTlvStatusCode().getValue() != 0) {
            AsmLog.e(TAG, "doRegisterCommand failed - status code is invalid");
            sendResponse((short) 1);
            return;
        }

        // The record is stored before RegisterOut is built, so a storage failure gives status 1
        // instead of a success response.
        if (!processTlvResult(tlvRegisterResponse, facetId)) {
            AsmLog.e(TAG, "processTlvResult failed");
            sendResponse((short) 1);
            return;
        }

        RegisterOut regOut = makeRegisterOut(tlvRegisterResponse);
        if (regOut == null) {
            AsmLog.e(TAG, "makeRegisterOut failed");
            sendResponse((short) 1);
            return;
        }

        // The default hook returns null, which selects the two-argument sendResponse; a subclass
        // that returns a list gets the three-argument form.
        List<Extension> responseExtension = makeAsmResponseExtensionList(tlvRegisterResponse);
        if (responseExtension != null) {
            sendResponse((short) 0, regOut, responseExtension);
        } else {
            sendResponse((short) 0, regOut);
        }
    }

    /**
     * The index, final challenge, UTF-8 user name, attestation type and access token are required
     * by the builder; app id, verify token and extensions are added only when present. userName
     * must be non-null or getBytes throws. attestationType comes from a short, so narrowing it
     * back loses nothing.
     */
    private TlvRegisterResponse doRegisterCommand(String facetId, TlvFinalChallenge tlvFinalChallenge, TlvKeyHandleAccessToken tlvKha, TlvUserVerifyToken tlvUvt, String userName, long attestationType) {
        // The byte cast keeps only the low 8 bits, so an index of 200 is sent as -56.
        TlvAuthenticatorIndex tlvAuthenticatorIndex = TlvAuthenticatorIndex.newBuilder((byte) mAuthenticatorIndex).build();
        TlvUserName tlvUserName = TlvUserName.newBuilder(userName.getBytes(StandardCharsets.UTF_8)).build();
        TlvAttestationType tlvAttestationType = TlvAttestationType.newBuilder((short) attestationType).build();
        TlvRegisterCommand.Builder regCmdBuilder = TlvRegisterCommand.newBuilder(tlvAuthenticatorIndex, tlvFinalChallenge, tlvUserName, tlvAttestationType, tlvKha);

        if (facetId != null) {
            TlvAppId tlvAppId = TlvAppId.newBuilder(facetId.getBytes(StandardCharsets.UTF_8)).build();
            regCmdBuilder.setTlvAppId(tlvAppId);
        }
        if (tlvUvt != null) {
            regCmdBuilder.setTlvUserVerifyToken(tlvUvt);
        }
        List<TlvExtension> tlvExtList = makeTlvCommandExtensionList();
        // The extension list is set only when it is non-empty; the default hook returns null when
        // no stored key handle exists.
        if (tlvExtList != null && tlvExtList.size() > 0) {
            regCmdBuilder.setTlvExtensionList(tlvExtList);
        }
        TlvRegisterCommand regCommand = regCmdBuilder.build();
        // The authenticator's response is returned as is; doRegister handles a null result.
        return mAuthenticator.register(regCommand);
    }

    /**
     * Walks the supported verifications in the order getSupportedUserVerifications gives. It skips
     * any not set in mMultimodalUserVerification and the original method. For each remaining one
     * it scans every authenticator's info list and returns the first matching index that the
     * passed-in authenticator reports as enrolled. It returns -1 when nothing matches.
     */
    private short findAlternativeVerification(AuthenticatorManager authenticatorManager, Authenticator authenticator, int userVerificationMethod) {
        for (int otherVerification : MultimodalUserVerification.getSupportedUserVerifications()) {
            // Bitmask test: with a mask of 0x06, a candidate of 0x02 is kept, while 0x08 is
            // skipped because the AND is zero.
            if ((mMultimodalUserVerification & otherVerification) == 0 ||
                    otherVerification == userVerificationMethod) {
                continue;
            }

            for (Authenticator otherAuthenticator : authenticatorManager.getAuthenticatorList()) {
                for (AuthenticatorInfo otherAuthenticatorInfo : otherAuthenticator.getAuthenticatorInfoList()) {
                    if (otherVerification == otherAuthenticatorInfo.getUserVerification()) {
                        short otherIndex = otherAuthenticatorInfo.getAuthenticatorIndex();

                        if (authenticator.isEnrolled(getContext(), otherIndex, otherVerification)) {
                            return otherIndex;
                        }
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Dereferences the info for the current index directly; run() has already rejected a null info
     * for the starting index.
     */
    public int getAuthenticationAlgorithm() {
        AuthenticatorInfo authenticatorInfo = getAuthenticator().getAuthenticatorInfo(getAuthenticatorIndex());

        return authenticatorInfo.getAuthenticationAlgorithm();
    }

    /**
     * Points mAuthenticatorIndex at the info whose user verification equals the method the user
     * actually used. The loops do not break, so when several infos match, the last one scanned
     * wins.
     */
    private void handleAlternativeUserVerificationTaken(int alternativeVerificationMethod) {
        List<Authenticator> authenticatorList = getAuthenticatorManager().getAuthenticatorList();

        for (Authenticator altAuthenticator : authenticatorList) {
            for (AuthenticatorInfo authenticatorInfo : altAuthenticator.getAuthenticatorInfoList()) {
                int uvMethod = authenticatorInfo.getUserVerification();
                if (alternativeVerificationMethod == uvMethod) {
                    mAuthenticatorIndex = authenticatorInfo.getAuthenticatorIndex();

                    // this verification type needs wrapped data present, even if empty
                    if (((uvMethod & 0x40) != 0) && (mWrappedData == null)) {
                        mWrappedData = new byte[0];
                    }
                }
            }
        }
        AsmLog.v(TAG, "authenticate.mAuthenticatorIndex : " + mAuthenticatorIndex);
    }

    /**
     * Looks up stored key handle and certificate by a name built from verification, algorithm and
     * roaming flag. Provisioning is requested only when either is missing or empty, and only a
     * false result from provisionSkpm fails the call; existing material is used without further
     * checks.
     */
    private boolean initSkpm() {
        AuthenticatorInfo _authenticatorInfo = mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex);
        int userVerification = _authenticatorInfo.getUserVerification();
        boolean isRoaming = _authenticatorInfo.isRoamingAuthenticator();

        String savedKeyName = SkpmOperation.getInstance().getSkpmSavedKeyName(userVerification, getAuthenticationAlgorithm(), isRoaming);
        byte[] keyHandle = SkpmStorage.loadKeyhandle(savedKeyName);
        byte[] certificate = SkpmStorage.loadCertificate(savedKeyName);

        if (((keyHandle == null) || (keyHandle.length == 0)) || ((certificate == null) || (certificate.length == 0))) {
            if (!SkpmOperation.getInstance().provisionSkpm(userVerification, getAuthenticationAlgorithm(), isRoaming)) {
                AsmLog.e(TAG, "s provisioning fail");
                return false;
            }
        }
        return true;
    }

    /**
     * The assertion and scheme both come from overridable hooks, so subclasses control both
     * RegisterOut fields.
     */
    private RegisterOut makeRegisterOut(TlvRegisterResponse tlvRegisterResponse) {
        return RegisterOut.newBuilder(makeAssertion(tlvRegisterResponse), makeAssertionScheme(tlvRegisterResponse)).build();
    }

    /**
     * Prefers wrapped data delivered through the handler and clears it after use; without it, the
     * token is built from the request's final challenge. Both branches pass the current multimodal
     * mask.
     */
    private TlvUserVerifyToken makeVerificationToken() {
        if (mWrappedData != null) {
            AsmLog.v(TAG, "makeVerificationToken i : " + mWrappedData.length);

            TlvUserVerifyToken ret = makeVerificationToken(mAuthenticator, mAuthenticatorIndex, mWrappedData, mMultimodalUserVerification);
            mWrappedData = null;
            return ret;
        } else {
            AsmLog.v(TAG, "makeVerificationToken f");
            RegisterIn regIn = (RegisterIn) getRequest().getArgs();

            return makeVerificationToken(mAuthenticator, mAuthenticatorIndex, regIn.getFinalChallenge(), mMultimodalUserVerification);
        }
    }

    /**
     * Uses the current index and the final challenge, so it must run after any index switch meant
     * to apply to identify.
     */
    private boolean prepareIdentify(int userVerificationMethod) {
        RegisterIn regIn = (RegisterIn) getRequest().getArgs();
        return prepareIdentify(mAuthenticator, mAuthenticatorIndex, regIn.getFinalChallenge(), userVerificationMethod);
    }

    /**
     * On failure it has already sent the response: status 2 when preparation fails, status 1 when
     * identify returns nonzero. run() then returns without entering Looper.loop.
     */
    private boolean processIdentify(short authenticatorIndex, Authenticator authenticator, int userVerificationMethod) {
        if (!prepareIdentify(userVerificationMethod)) {
            sendResponse((short) 2);
            return false;
        }
        int result = authenticator.identify(getContext(), authenticatorIndex, mResultHandler, mClientCallerPackage, userVerificationMethod);
        if (result != 0) {
            AsmLog.e(TAG, "identify fail." + result);
            sendResponse((short) 1);
            return false;
        }
        return true;
    }

    /**
     * The key id is pulled out before the roaming test, so the response must carry a
     * TlvRegAssertion with a key id even for roaming authenticators; another assertion type throws
     * ClassCastException on the cast. Roaming authenticators then succeed without storing
     * anything.
     */
    private boolean processTlvResult(TlvRegisterResponse tlvRegisterResponse, String appId) {
        AuthenticatorInfo authenticatorInfo = mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex);
        Checks.checkNotNull("authenticatorInfo is null", authenticatorInfo);
        byte[] keyID = ((TlvRegAssertion) tlvRegisterResponse.getTlvAuthenticatorAssertion().getTlvAssertion()).getTlvKrd().getTlvKeyId().getKeyId();
        return authenticatorInfo.isRoamingAuthenticator() || storeRegisterData(tlvRegisterResponse, keyID, appId);
    }

    /**
     * The caller id is the concatenated UTF-8 bytes of every string from getCallerId. It and the
     * key handle and key id are base64url-encoded without padding. The record is keyed by the
     * current index and stamped with the UTC time to the millisecond. The result is whatever
     * insert returns.
     */
    private boolean storeRegisterData(TlvRegisterResponse tlvRegisterResponse, byte[] keyId, String appId) {
        AsmStorageManager manager = AsmStorageManager.getInstance();
        // The buffer is fixed at 1024 bytes: sixteen 64-byte caller strings fill it exactly, and a
        // seventeenth makes put throw BufferOverflowException.
        ByteBuffer buf = ByteBuffer.allocate(1024);
        for (String sha256 : getAsmManager().getCallerId(getContext(), getCallerPackageName())) {
            buf.put(sha256.getBytes(StandardCharsets.UTF_8));
        }

        // position() counts the bytes written, so only the filled part of the buffer is copied.
        byte[] callerId = Arrays.copyOfRange(buf.array(), 0, buf.position());

        String encodedCallerId = BaseEncoding.base64Url().omitPadding().encode(callerId);
        String encodedKeyHandle = BaseEncoding.base64Url().omitPadding().encode(tlvRegisterResponse.getTlvKeyHandle().getValue());
        String encodedKeyId = BaseEncoding.base64Url().omitPadding().encode(keyId);
        long milliseconds = System.currentTimeMillis();
        // The Z pattern writes a numeric offset, which is +0000 once the zone is set to UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeStamp = sdf.format(milliseconds);

        AsmStorageParcel insertParcel = AsmStorageParcel.newBuilder(mAuthenticatorIndex, encodedCallerId)
                .setAppId(appId)
                .setKeyHandle(encodedKeyHandle)
                .setKeyId(encodedKeyId)
                .setTimeStamp(timeStamp)
                .build();

        return manager.insert(getContext(), insertParcel);
    }

    public Authenticator getAuthenticator() {
        return mAuthenticator;
    }

    public short getAuthenticatorIndex() {
        return mAuthenticatorIndex;
    }

    /**
     * Default hook: no extensions are added to the ASM response.
     */
    public List<Extension> makeAsmResponseExtensionList(TlvRegisterResponse tlvRegisterResponse) {
        return null;
    }

    /**
     * The registration assertion TLV is re-encoded and sent as unpadded base64url.
     */
    public String makeAssertion(TlvRegisterResponse tlvRegisterResponse) {
        TlvRegAssertion assertion = (TlvRegAssertion) tlvRegisterResponse.getTlvAuthenticatorAssertion().getTlvAssertion();

        return BaseEncoding.base64Url().omitPadding().encode(assertion.encode());
    }

    public String makeAssertionScheme(TlvRegisterResponse tlvRegisterResponse) {
        AuthenticatorInfo authenticatorInfo = mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex);
        Checks.checkNotNull("authenticatorInfo is null", authenticatorInfo);

        return authenticatorInfo.getAssertionScheme();
    }

    /**
     * Builds one critical extension carrying the stored key handle, and only when both handle and
     * certificate are non-empty. The certificate is checked but not sent. Returns null otherwise,
     * and doRegisterCommand then adds no extension list.
     */
    public List<TlvExtension> makeTlvCommandExtensionList() {
        AuthenticatorInfo _authenticatorInfo = mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex);
        int userVerification = _authenticatorInfo.getUserVerification();
        boolean isRoaming = _authenticatorInfo.isRoamingAuthenticator();
        String savedKeyName = SkpmOperation.getInstance().getSkpmSavedKeyName(userVerification, getAuthenticationAlgorithm(), isRoaming);
        byte[] keyHandle = SkpmStorage.loadKeyhandle(savedKeyName);
        byte[] certificate = SkpmStorage.loadCertificate(savedKeyName);

        if (((keyHandle != null) && (keyHandle.length != 0)) && ((certificate != null) && (certificate.length != 0))) {
            List<TlvExtension> tlvExtList = new ArrayList<>();
            TlvExtension extension = TlvExtensionCritical.newBuilder(TlvExtensionId.newBuilder("SEC_EXT_SKPM_KEYHANDLE".getBytes(StandardCharsets.UTF_8)).build(),
                    TlvExtensionData.newBuilder(keyHandle).build()).build();

            tlvExtList.add(extension);
            return tlvExtList;
        } else {
            AsmLog.i(TAG, "not support s");
            return null;
        }
    }

    /**
     * Default false: run() goes through identify or enroll on a looper, and a subclass returning
     * true registers immediately without waiting for verification.
     */
    public boolean useCustomUi() {
        return false;
    }

    /**
     * The value is unpadded base64url of a JSON array of shorts; fieldName is ignored. For each
     * index that has info on mAuthenticator and whose verification
     * MultimodalUserVerification.contains accepts, that verification is ORed into the mask. It
     * reads mAuthenticator, so it must run after run() assigns it.
     */
    @Override
    public void processVariantExtension(String fieldName, String fieldValue) {
        String jsonStr = new String(BaseEncoding.base64Url().omitPadding().decode(fieldValue), StandardCharsets.UTF_8);
        List<Short> authenticatorIndices = (List<Short>) JsonHelper.fromJson(jsonStr, new TypeToken<List<Short>>() {
        }.getType());

        if (authenticatorIndices == null) {
            AsmLog.w(TAG, "authenticatorIndices is null");
            return;
        }
        for (Short index : authenticatorIndices) {
            AuthenticatorInfo otherAuthenticatorInfo = mAuthenticator.getAuthenticatorInfo(index);
            if (otherAuthenticatorInfo == null) {
                AsmLog.d(TAG, " index dropped : " + index);
                continue;
            }

            int uv = otherAuthenticatorInfo.getUserVerification();
            AsmLog.d(TAG, " index : " + index);
            if (MultimodalUserVerification.contains(uv)) {
                // For example, a mask of 0x02 and an extension index with verification 0x04 give
                // 0x06.
                mMultimodalUserVerification |= uv;
            } else {
                AsmLog.d(TAG, " index dropped : " + index);
            }
        }
    }

    /**
     * The order matters. The index, authenticator and info are validated first. The mask is seeded
     * before processCommonExtension can add bits. Provisioning runs before any command is built,
     * so makeTlvCommandExtensionList can find the key handle.
     */
    @Override
    public void run() {
        AsmLog.i(TAG, "[C][2]");
        AsmRequest asmRequest = getRequest();
        AuthenticatorManager authenticatorManager = getAuthenticatorManager();
        Short authenticatorIndex = asmRequest.getAuthenticatorIndex();

        if (authenticatorIndex == null) {
            AsmLog.e(TAG, "asmRequest.getAuthenticatorIndex() is null");
            sendResponse((short) 1);
            return;
        }

        Authenticator authenticator = authenticatorManager.getAuthenticator(authenticatorIndex);

        if (authenticator == null) {
            AsmLog.e(TAG, "Can't locate the authenticator for index " + mAuthenticatorIndex);
            sendResponse((short) 1);
            return;
        }

        // The fields are assigned only after both lookups succeed, so later failures never see a
        // half-set authenticator.
        mAuthenticatorIndex = authenticatorIndex;
        mAuthenticator = authenticator;
        AuthenticatorInfo authenticatorInfo = mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex);

        if (authenticatorInfo == null) {
            AsmLog.e(TAG, "authenticatorInfo is null ");
            sendResponse((short) 1);
            return;
        }

        int userVerificationMethod = authenticatorInfo.getUserVerification();
        // Seeds the mask with the starting method; processVariantExtension may widen it
        // afterwards.
        mMultimodalUserVerification = userVerificationMethod;

        if (!isValidVersion(authenticator)) {
            AsmLog.e(TAG, "Can't support versions requsted from the client");
            sendResponse((short) 2);
            return;
        }

        // Provisioning fails before any user interaction, giving status 1 without showing a
        // prompt.
        if (SkpmOperation.getInstance().isSkpmSupported()) {
            AsmLog.i(TAG, "s support");
            if (!initSkpm()) {
                AsmLog.e(TAG, "s init fail");
                sendResponse((short) 1);
                return;
            }
        }

        processCommonExtension(asmRequest);

        if (useCustomUi()) {
            AsmLog.v(TAG, "use customUi");
            doRegister();
        } else {
            // Looper.prepare throws if this thread already has a looper, so run() needs a thread
            // without one; the handler created next binds to it.
            Looper.prepare();

            mResultHandler = new MessageHandler(this, Looper.myLooper());
            // The branches are tried in order. First comes identify with the whole mask if a
            // multimodal method is enrolled under it, then identify with the own method if that is
            // enrolled. Next a multimodal method tries an alternative index, and the last resort
            // is enroll. For example, method A with mask A|B, where only A is enrolled, takes the
            // second branch.
            if (MultimodalUserVerification.contains(userVerificationMethod) &&
                    authenticator.isEnrolled(getContext(), authenticatorIndex, mMultimodalUserVerification)) {
                if (!processIdentify(authenticatorIndex, authenticator, mMultimodalUserVerification)) {
                    AsmLog.e(TAG, "processIdentify failed");
                    return;
                }
            } else if (authenticator.isEnrolled(getContext(), authenticatorIndex, userVerificationMethod)) {
                if (!processIdentify(authenticatorIndex, authenticator, userVerificationMethod)) {
                    AsmLog.e(TAG, "processIdentify failed");
                    return;
                }
            } else {
                if (MultimodalUserVerification.contains(userVerificationMethod)) {
                    short alternativeIndex = findAlternativeVerification(authenticatorManager, authenticator, userVerificationMethod);
                    if (alternativeIndex != -1) {
                        int alternativeUserVerificationMethod = authenticator.getAuthenticatorInfo(alternativeIndex).getUserVerification();

                        if (!processIdentify(alternativeIndex, authenticator, alternativeUserVerificationMethod)) {
                            AsmLog.e(TAG, "processIdentify failed");
                            return;
                        }
                        // The fields switch only after identify has started, so the handler later
                        // builds the command for the alternative index and method.
                        mAuthenticatorIndex = alternativeIndex;
                        mMultimodalUserVerification = alternativeUserVerificationMethod;
                    } else {
                        // Enroll results arrive at mResultHandler; message 16 there starts
                        // identify once enrollment is reported.
                        int ret = authenticator.enroll(getContext(), authenticatorIndex, mResultHandler, userVerificationMethod);

                        if (ret != 0) {
                            AsmLog.e(TAG, "enroll fail." + ret);
                            sendResponse((short) 1);
                            return;
                        }
                    }
                } else {
                    int ret = authenticator.enroll(getContext(), authenticatorIndex, mResultHandler, userVerificationMethod);

                    if (ret != 0) {
                        AsmLog.e(TAG, "enroll fail." + ret);
                        sendResponse((short) 1);
                        return;
                    }

                }
            }

            // Blocks until a handler case calls quit; doRegister runs inside handleMessage on this
            // same thread.
            Looper.loop();
            AsmLog.v(TAG, "looper for Register terminated");
        }
    }

    @Override
    public void sendResponse(short statusCode, Message message, List<Extension> extensions) {
        // Only status 0 is logged as a successful event; the event is sent before the response.
        if (statusCode == 0) {
            sendSaEventLog(true);
        } else {
            sendSaEventLog(false);
        }
        super.sendResponse(statusCode, message, extensions);
    }

    /**
     * waitForActivity starts a thread that polls the readiness flag every 100 ms. If the flag is
     * still unset after 3000 ms, it posts message 33, which makes the handler send status 2 and
     * quit the looper. Message 6 sets the flag.
     */
    public static class IdentifyActivityWaiter {
        private static final int WAIT_TIME = 3000;

        private final Register mRegister;
        /**
         * An AtomicBoolean because the looper thread writes it while the polling thread reads it.
         */
        private final AtomicBoolean mIsReady;

        private IdentifyActivityWaiter(Register register) {
            mRegister = register;
            mIsReady = new AtomicBoolean(false);
        }

        private void waitForActivity() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long startTime = SystemClock.elapsedRealtime();

                    while (!isReady()) {
                        // With a start of 10000 ms, polling gives up once elapsed time passes
                        // 13000 ms, after roughly thirty sleeps.
                        if (startTime + WAIT_TIME < SystemClock.elapsedRealtime()) {
                            AsmLog.e(TAG, "Identify activity start failed");
                            mRegister.mResultHandler.obtainMessage(33).sendToTarget();
                            return;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // An interrupt ends polling without posting anything, so the looper is
                            // left waiting for other messages.
                            AsmLog.e(TAG, "InterruptedException : " + e.getMessage());
                            return;
                        }
                    }
                    AsmLog.v(TAG, "ready");
                }
            }).start();
        }

        public boolean isReady() {
            return mIsReady.get();
        }

        public void setReady(boolean r) {
            mIsReady.set(r);
        }
    }

    /**
     * Runs on run()'s looper and turns authenticator messages into responses. Every case that ends
     * the operation also quits the looper, which returns control from Looper.loop in run().
     */
    public static final class MessageHandler extends Handler {
        private final WeakReference<Register> mRegister;
        private final IdentifyActivityWaiter mIdentifyActivityWaiter;

        public MessageHandler(Register register, Looper looper) {
            super(looper);
            mRegister = new WeakReference<>(register);
            // One waiter exists per handler, so the readiness set by message 6 is seen by the
            // polling started from message 5.
            mIdentifyActivityWaiter = new IdentifyActivityWaiter(mRegister.get());
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            Register register = mRegister.get();

            if (register == null) {
                AsmLog.e(TAG, "handleMessage : register is null");
                return;
            }
            // The cases 5, 6, 49, 50 and a successful 16 leave the looper running for further
            // messages; every other case quits it.
            switch (msg.what) {
                case 5:
                    mIdentifyActivityWaiter.waitForActivity();
                    break;
                case 6:
                    mIdentifyActivityWaiter.setReady(true);
                    break;
                case 32: {
                    // The bundle is copied before reading. A missing "WrappedData" key leaves
                    // mWrappedData null, and makeVerificationToken then falls back to the final
                    // challenge.
                    Bundle passedData = new Bundle(msg.getData());
                    register.mWrappedData = passedData.getByteArray("WrappedData");
                    String authenticatorType = passedData.getString("AUTHENTICATOR_TYPE");
                    AsmLog.v(TAG, "authenticatorType : " + authenticatorType);
                    AsmLog.v(TAG, "register.mAuthenticatorIndex : " + register.mAuthenticatorIndex);
                    if (!TextUtils.isEmpty(authenticatorType)) {
                        int alternativeVerificationBit = AuthenticatorType.integerValueOf(authenticatorType);

                        int preferredVerification = register.mAuthenticator.getAuthenticatorInfo(register.mAuthenticatorIndex).getUserVerification();
                        // The index switches only when the reported bit is absent from the
                        // preferred method but present in the mask; for example, preferred 0x02,
                        // mask 0x06 and reported 0x04 switch to the index for 0x04.
                        if (((preferredVerification & alternativeVerificationBit) == 0) && ((register.mMultimodalUserVerification & alternativeVerificationBit) != 0)) {
                            register.handleAlternativeUserVerificationTaken(alternativeVerificationBit);
                        }
                    }
                    AsmLog.v(TAG, "register.mAuthenticatorIndex : " + register.mAuthenticatorIndex);

                    // doRegister sends its response before the looper quits.
                    register.doRegister();
                    Looper.myLooper().quit();
                }
                break;
                case 19:
                case 35:
                    register.sendResponse((short) 3);
                    Looper.myLooper().quit();
                    break;
                case 17:
                case 33:
                case 34:
                case 36:
                case 37:
                    register.sendResponse((short) 2);
                    Looper.myLooper().quit();
                    break;
                case 41:
                    register.sendResponse((short) 16);
                    Looper.myLooper().quit();
                    break;
                case 49:
                case 50:
                    // ignored
                    break;
                case 16:
                    // Re-reads the method of the current index and repeats prepare and identify as
                    // processIdentify does, but quits the looper on failure and passes
                    // getCallerPackageName rather than mClientCallerPackage.
                    int userVerificationMethod = register.mAuthenticator.getAuthenticatorInfo(register.mAuthenticatorIndex).getUserVerification();
                    if (!register.prepareIdentify(userVerificationMethod)) {
                        register.sendResponse((short) 2);
                        Looper.myLooper().quit();
                        return;
                    }
                    int result = register.mAuthenticator.identify(register.getContext(), register.mAuthenticatorIndex, register.mResultHandler, register.getCallerPackageName(), userVerificationMethod);
                    if (result != 0) {
                        register.sendResponse((short) 1);
                        Looper.myLooper().quit();
                        return;
                    }
                    break;
                default:
                    AsmLog.e(TAG, "Unknown message = " + msg.what);
                    Looper.myLooper().quit();
            }
        }
    }
}
