/*
 * Runs one UAF authenticate request on a worker thread. run() resolves the authenticator for the
 * request's index and checks the version and enrollment. It then prepares a Looper whose
 * MessageHandler receives the authenticator's UI callbacks. Those messages drive doAuthenticate,
 * which collects key handles, sends a sign command and either returns the assertion or, when
 * several username and key-handle pairs come back, asks the user to pick one and signs again in a
 * second phase. State carried between these steps lives in fields: the current index, the key ID
 * list, the name-to-entry map, the second-phase flag and the cached verify token. Most finishing
 * messages send a response and quit the looper, which lets run() return.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.reflect.TypeToken;
import com.samsung.android.authfw.asm.AsmManager;
import com.samsung.android.authfw.asm.authenticator.Authenticator;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorMetadata;
import com.samsung.android.authfw.asm.storage.AsmStorageManager;
import com.samsung.android.authfw.asm.storage.AsmStorageParcel;
import com.samsung.android.authfw.asm.storage.AsmStorageSearchOption;
import com.samsung.android.authfw.common.AsmLog;
import com.samsung.android.authfw.common.authenticator.operation.MultimodalUserVerification;
import com.samsung.android.authfw.pass.Operation.ticket.FidoUafAsmTicketCallback;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.JsonHelper;
import com.sec.android.fido.uaf.message.asm.AsmRequest;
import com.sec.android.fido.uaf.message.asm.AuthenticateIn;
import com.sec.android.fido.uaf.message.asm.AuthenticateOut;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvSignCommand;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvSignResponse;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAppId;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvAuthenticatorIndex;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvKeyHandle;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvKeyHandleAccessToken;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvTransactionContent;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvUserNameAndKeyHandle;
import com.sec.android.fido.uaf.message.internal.tag.tlv.TlvUserVerifyToken;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAuthAssertion;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvFinalChallenge;
import com.sec.android.fido.uaf.message.protocol.Extension;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses can override the protected hooks to add extensions to the sign command or the
 * response, or to switch to the custom identification path. The base versions add nothing and use
 * the identify flow.
 */
class Authenticate extends UafAsmOperation {
    private static final String TAG = Authenticate.class.getSimpleName();
    /**
     * Bound to the looper prepared in run(). Authenticator callbacks and the single-user shortcut
     * post messages here, so it must exist before identify, doTcDisplay or doUcDisplay is called.
     */
    private Handler mResultHandler;
    /**
     * Set by message 112 and used only as the key into mNameIdMap when the second phase picks its
     * single key handle.
     */
    private String mUsername;
    private Authenticator mAuthenticator;
    /**
     * Starts as the request's index, but handleAlternativeUserVerificationTaken can replace it.
     * Every later lookup on mAuthenticator then uses the new value.
     */
    private short mAuthenticatorIndex;
    /**
     * Filled only by processVariantExtension, and only with entries whose user verification is
     * multimodal; it stays null when there are none.
     */
    private Map<Short, AdditionalAuthenticator> mAdditionalAuthenticators;
    /**
     * Starts as the request's key IDs; switching to an additional authenticator replaces it with
     * that entry's list.
     */
    private List<String> mKeyIdList;
    /**
     * Maps each username to the position, in mTlvUserNameAndKeyHandleList, of that user's most
     * recently registered key handle.
     */
    private Map<String, Integer> mNameIdMap;
    private List<TlvUserNameAndKeyHandle> mTlvUserNameAndKeyHandleList;
    /**
     * Set by doUcDisplay. It makes doAuthenticate sign with the chosen user's key handle and lets
     * makeVerificationToken reuse the token cached in the first phase.
     */
    private boolean mIsSecondPhase;
    private TlvUserVerifyToken mTlvUserVerifyToken;

    /**
     * Callers compare only against STATUS_KEEP_GOING; any other value ends the looper.
     */
    private final int STATUS_KEEP_GOING = 1;
    private final int STATUS_DONE = 2;
    private final int STATUS_FAIL = 2;

    Authenticate(Context context, AsmRequest request, Handler handler, String callerPackageName) {
        super(context, request, handler, callerPackageName);
    }

    /**
     * Returning null makes doAuthenticate send the response without an extension list.
     */
    protected List<Extension> makeAsmResponseExtensionList(TlvSignResponse response) {
        return null;
    }

    /**
     * Returning null leaves the extension TLVs out of the sign command.
     */
    protected List<TlvExtension> makeTlvCommandExtensionList() {
        return null;
    }

    /**
     * Takes the UAF v1 auth assertion from the sign response, re-encodes its TLV bytes and returns
     * them as unpadded base64url.
     */
    protected String makeAssertion(TlvSignResponse response) {
        TlvAuthAssertion tlvAuthAssertion = (TlvAuthAssertion) response.getTlvAuthenticatorAssertion().getTlvAssertion();
        return BaseEncoding.base64Url().omitPadding().encode(tlvAuthAssertion.encode());
    }

    /**
     * The scheme comes from the AuthenticatorInfo for the current index, not from the response. A
     * missing info throws NullPointerException.
     */
    protected String makeAssertionScheme(TlvSignResponse response) {
        AuthenticatorInfo authenticatorInfo = mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex);
        Preconditions.checkNotNull(authenticatorInfo, "authenticatorInfo is null");
        String assertionScheme = authenticatorInfo.getAssertionScheme();
        return assertionScheme;
    }

    /**
     * Builds the access token and final challenge, picks key handles, adds the first transaction
     * and the verify token, and signs. A non-null status code of zero is required. The assertion
     * is sent when the authenticator is second-factor-only or returns no username list. Otherwise
     * the user is asked to choose and STATUS_KEEP_GOING keeps the looper alive for message 112.
     * Each failure sends its own error response before returning.
     */
    private int doAuthenticate() {
        int ret = this.STATUS_KEEP_GOING;
        AsmRequest request = getRequest();
        AuthenticateIn args = ((AuthenticateIn) request.getArgs());
        String appId = args.getAppId();
        List<String> keyIdList = this.mKeyIdList;
        String finalChallenge = args.getFinalChallenge();
        TlvTransactionContent tlvTransactionContent = null;

        // Both the access token and the challenge TLV depend on the current authenticator and
        // index. If either cannot be built, error 1 is sent before any key lookup.
        TlvKeyHandleAccessToken tlvKeyHandleAccessToken = makeTlvKeyHandleAccessToken(mAuthenticator, mAuthenticatorIndex, appId);
        if (null == tlvKeyHandleAccessToken) {
            AsmLog.e(TAG, "makeTlvKeyHandleAccessToken failed");
            sendResponse((short) 1);
            return this.STATUS_FAIL;
        }

        TlvFinalChallenge tlvFinalChallenge = makeTlvFinalChallenge(mAuthenticator, mAuthenticatorIndex, finalChallenge);
        if (null == tlvFinalChallenge) {
            AsmLog.e(TAG, "makeTlvFinalChallenge failed");
            sendResponse((short) 1);
            return this.STATUS_FAIL;
        }

        AuthenticatorInfo authenticatorInfo = mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex);
        Preconditions.checkNotNull(authenticatorInfo, "authenticatorInfo is null");

        boolean isSecondFactorOnly = authenticatorInfo.isSecondFactorOnly();
        boolean isRoamingAuthenticator = authenticatorInfo.isRoamingAuthenticator();
        // Only non-roaming authenticators need a key handle from storage. A roaming one may sign
        // without a list.
        boolean shouldSearchProperStoredKeyHandle = !isRoamingAuthenticator;

        // A second-factor-only authenticator cannot sign without the caller naming key IDs, so a
        // missing list answers error 2.
        if ((true == isSecondFactorOnly) && (null == keyIdList)) {
            AsmLog.e(TAG, "isSecondFactor && null == keyIdList");
            sendResponse((short) 2);
            return this.STATUS_FAIL;
        }

        AuthenticatorMetadata authenticatorMetadata = mAuthenticator.getAuthenticatorMetadata(mAuthenticatorIndex);
        Preconditions.checkNotNull(authenticatorMetadata, "authenticatorMetadata is null");
        // Caps how many key handles the first phase takes from storage or from the key ID list.
        short maxKeyHandles = authenticatorMetadata.getMaxKeyHandles();

        List<byte[]> rawKeyHandleList;

        // The first phase looks key handles up from storage or the key IDs. The second phase takes
        // exactly one: the handle of the username picked in doUcDisplay.
        if (!mIsSecondPhase) {
            rawKeyHandleList = getRawKeyHandleList(keyIdList, appId, maxKeyHandles);
        } else {
            rawKeyHandleList = getRawKeyHandleList(mTlvUserNameAndKeyHandleList, mNameIdMap, mUsername);
        }

        // A null list is fatal for second-factor-only or non-roaming authenticators. A
        // first-factor roaming authenticator continues, and the sign command is then built without
        // a key handle list.
        if (null == rawKeyHandleList) {
            if ((true == isSecondFactorOnly) || (true == shouldSearchProperStoredKeyHandle)) {
                AsmLog.e(TAG, "No KeyHandleList found");
                sendResponse((short) 2);
                return this.STATUS_FAIL;
            } else {
                AsmLog.v(TAG, "Keep processing without KeyHandleList");
            }
        }

        // A null input gives a null result, which doSignCommand then leaves out of the command.
        List<TlvKeyHandle> tlvKeyHandleList = makeTlvKeyHandleList(rawKeyHandleList);

        // transaction
        List<Transaction> transactionList = args.getTransaction();
        // Only the first transaction is used. Its content is base64url-decoded, and empty content
        // adds no transaction TLV.
        if (transactionList != null) {
            Transaction transaction = getBestTransaction(transactionList);
            if (transaction != null && 0 != transaction.getContent().length()) {
                tlvTransactionContent = TlvTransactionContent
                        .newBuilder(BaseEncoding.base64Url().decode(transaction.getContent()))
                        .build();
            }
        }

        // makeVerificationToken clears mWrappedData when it builds a new token, so the wrapped
        // data from message 32 is consumed by this call.
        TlvSignResponse tlvSignResponse = doSignCommand(
                tlvFinalChallenge, tlvKeyHandleAccessToken, appId, tlvKeyHandleList, tlvTransactionContent, makeVerificationToken());
        if (null == tlvSignResponse) {
            AsmLog.e(TAG, "doFirstPhaseAuthenticate failed - response is null");
            sendResponse((short) 1);
            return this.STATUS_FAIL;
        }

        // The status TLV must be present and zero. Anything else answers error 1.
        if (null == tlvSignResponse.getTlvStatusCode()) {
            AsmLog.e(TAG, "doFirstPhaseAuthenticate failed - status code is null");
            sendResponse((short) 1);
            return this.STATUS_FAIL;
        }
        if (0 != tlvSignResponse.getTlvStatusCode().getValue()) {
            AsmLog.e(TAG, "doFirstPhaseAuthenticate failed - status code is invalid");
            sendResponse((short) 1);
            return this.STATUS_FAIL;
        }

        // Kept in a field because the second phase looks the chosen entry up by position in this
        // same list.
        List<TlvUserNameAndKeyHandle> tmpList = tlvSignResponse.getTlvUserNameAndKeyHandleList();
        mTlvUserNameAndKeyHandleList = tmpList;

        // No username list, or a second-factor-only authenticator, means this sign result is final
        // and the assertion is sent now.
        if ((true == isSecondFactorOnly) || (null == tmpList)) {
            AuthenticateOut authenticateOut = makeAuthenticateOut(tlvSignResponse);
            if (null == authenticateOut) {
                AsmLog.e(TAG, "makeAuthenticateOut failed");
                sendResponse((short) 1);
            } else {
                List<Extension> extensionList = makeAsmResponseExtensionList(tlvSignResponse);
                if (null == extensionList) {
                    sendResponse((short) 0, authenticateOut);
                } else {
                    sendResponse((short) 0, authenticateOut, extensionList);
                }
            }

            // After the response is sent, searches the signed data's extensions for the id
            // "SEC_EXT_PASS_AAT". The first match goes to the ticket callback with the current
            // user verification value. Any exception here, such as a non-v1 assertion cast, is
            // only logged, because the response has already gone out.
            try {
                FidoUafAsmTicketCallback ticketCallback = AsmManager.getInstance().getTicketCallback();
                List<TlvExtension> tlvExtensionList = ((TlvAuthAssertion) tlvSignResponse.getTlvAuthenticatorAssertion()
                        .getTlvAssertion()).getTlvSignedData().getTlvExtensionList();
                if (ticketCallback != null && tlvExtensionList != null) {
                    AsmLog.v(TAG, "process ticket authenticate : " + "response");
                    for (TlvExtension tlvExtension : tlvExtensionList) {
                        if (Arrays.equals("SEC_EXT_PASS_AAT".getBytes(),
                                tlvExtension.getTlvExtensionId().getId())) {
                            AsmLog.v(TAG, "process ticket authenticate : " + "found it");
                            int userVerification = mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex).getUserVerification();
                            ticketCallback.onComplete(userVerification, tlvExtension.getTlvExtensionData().getData());
                            break;
                        }
                    }
                }
                // Clears the ticket whether or not a callback or matching extension was found, but
                // it is skipped when an exception is thrown earlier in the block.
                AsmManager.getInstance().clearTicket();
            } catch (Exception e) {
                AsmLog.e(TAG, "ticket operation failed");
            }
            ret = this.STATUS_DONE;
        } else {
            // Several pairs came back. The user's choice arrives later as message 112, so the
            // looper has to keep running.
            doUcDisplay(tmpList);
            ret = this.STATUS_KEEP_GOING;
        }
        return ret;
    }

    /**
     * Pairs the encoded assertion with the scheme reported for the current index.
     */
    private AuthenticateOut makeAuthenticateOut(TlvSignResponse tlvSignResponse) {
        return AuthenticateOut.newBuilder(
                makeAssertion(tlvSignResponse),
                makeAssertionScheme(tlvSignResponse)).build();
    }

    /**
     * Returns null rather than an empty list when the input is null or empty, so the builder never
     * receives an empty key handle list.
     */
    private List<TlvKeyHandle> makeTlvKeyHandleList(List<byte[]> rawKeyHandleList) {
        List<TlvKeyHandle> tlvKeyHandleList = null;

        if (null != rawKeyHandleList) {
            for (byte[] keyHandle : rawKeyHandleList) {
                if (null == tlvKeyHandleList) {
                    tlvKeyHandleList = new ArrayList<>();
                }

                tlvKeyHandleList.add(TlvKeyHandle.newBuilder(keyHandle).build());
            }
        }
        return tlvKeyHandleList;
    }

    /**
     * Assembles the sign command from the required index, challenge and access token. The optional
     * parts are set only when non-null, and the command is then sent synchronously to the
     * authenticator.
     */
    private TlvSignResponse doSignCommand(
            TlvFinalChallenge tlvFinalChallenge,
            TlvKeyHandleAccessToken tlvKeyHandleAccessToken,
            String appId,
            List<TlvKeyHandle> tlvKeyHandleList,
            TlvTransactionContent tlvTransactionContent,
            TlvUserVerifyToken tlvUserVerifyToken) {
        // The short index is narrowed to a byte, so only its low 8 bits are sent; index 3, for
        // example, becomes 0x03.
        TlvAuthenticatorIndex tlvAuthenticatorIndex =
                TlvAuthenticatorIndex.newBuilder((byte) mAuthenticatorIndex).build();

        TlvSignCommand.Builder builder = TlvSignCommand.newBuilder(
                tlvAuthenticatorIndex,
                tlvFinalChallenge,
                tlvKeyHandleAccessToken);

        if (appId != null) {
            // The app ID is encoded with the platform default charset.
            builder.setTlvAppId(TlvAppId.newBuilder(appId.getBytes()).build());
        }

        if (tlvKeyHandleList != null) {
            builder.setTlvKeyHandleList(tlvKeyHandleList);
        }

        if (tlvTransactionContent != null) {
            builder.setTlvTransactionContent(tlvTransactionContent);
        }

        if (tlvUserVerifyToken != null) {
            builder.setTlvUserVerifyToken(tlvUserVerifyToken);
        }

        List<TlvExtension> tlvExtensionList = makeTlvCommandExtensionList();
        if (tlvExtensionList != null) {
            builder.setTlvExtensionList(tlvExtensionList);
        }

        TlvSignCommand command = builder.build();

        TlvSignResponse response = mAuthenticator.sign(command);
        return response;
    }

    /**
     * Shows the first transaction for confirmation, and the outcome comes back as a message on
     * mResultHandler. needTcDisplay returns true only for a non-null list, so the shown callers
     * never reach the error branch.
     */
    private void doTcDisplay() {
        AuthenticateIn args = ((AuthenticateIn) getRequest().getArgs());
        List<Transaction> transactionList = args.getTransaction();

        if (transactionList == null) {
            AsmLog.e(TAG, "No transaction contents available");
        } else {
            Transaction transaction = getBestTransaction(transactionList);
            mAuthenticator.transactionConfirmation(getContext(), mAuthenticatorIndex, transaction, mResultHandler);
        }
    }

    /**
     * Marks the second phase, builds one entry per distinct username and either picks it directly
     * or asks the authenticator for user confirmation. An empty pair list makes makeTimeStampList
     * return null, and the precondition then throws.
     */
    private void doUcDisplay(List<TlvUserNameAndKeyHandle> tlvUserNameAndKeyHandleList) {
        mIsSecondPhase = true;
        List<String> usernameList = null;

        List<Long> timeStampList = makeTimeStampList(tlvUserNameAndKeyHandleList);
        Preconditions.checkNotNull(timeStampList, "timeStampList is null");
        mNameIdMap = makeNameIdMap(tlvUserNameAndKeyHandleList, timeStampList);
        Preconditions.checkNotNull(mNameIdMap, "mNameIdMap is null");

        // The order of usernames follows the HashMap's key iteration, not the order the
        // authenticator returned them in.
        Iterator iter = mNameIdMap.keySet().iterator();
        while (iter.hasNext()) {
            String username = (String)iter.next();
            if (null == usernameList) {
                usernameList = new ArrayList<>();
            }
            usernameList.add(username);
        }
        // With one distinct name, posting 112 onto the handler's own queue reuses the normal
        // choice path, so the second phase runs only after this call returns.
        if (usernameList != null && 1 == usernameList.size()) {
            // only one user: select it without asking
            Message msg = mResultHandler.obtainMessage();
            msg.what = 112;
            msg.obj = usernameList.get(0);
            mResultHandler.sendMessage(msg);
        } else {
            mAuthenticator.userConfirmation(getContext(), mAuthenticatorIndex, usernameList, mResultHandler);
        }
    }

    /**
     * Keeps the newest entry per username. For example, for alice(t=100), bob(t=50) and
     * alice(t=200) at positions 0, 1 and 2, alice first maps to 0 and is then replaced by 2
     * because 100 < 200, and bob maps to 1. On equal timestamps the earlier position stays. Names
     * are decoded with the default charset.
     */
    private Map<String, Integer> makeNameIdMap(
            List<TlvUserNameAndKeyHandle> tlvUserNameAndKeyHandleList, List<Long> timeStampList) {
        Map<String, Integer> map = null;
        int id = 0;
        for (TlvUserNameAndKeyHandle ucKh : tlvUserNameAndKeyHandleList) {
            String name = new String(ucKh.getTlvUserName().getUserName());
            if (null == map) {
                map = new HashMap<>();
            }

            if (map.containsKey(name)) {
                long latestTimeStamp = timeStampList.get(map.get(name)).longValue();
                if (latestTimeStamp < timeStampList.get(id).longValue()) {
                    map.remove(name);
                    map.put(name, id);
                }
            } else {
                map.put(name, id);
            }
            id++;
        }
        return map;
    }

    /**
     * Returns one timestamp per pair, in input order, so position i matches entry i. Each key
     * handle is looked up in storage by index, caller and key handle. No match gives -1, and
     * several matches use the first one.
     */
    private List<Long> makeTimeStampList(List<TlvUserNameAndKeyHandle> tlvUserNameAndKeyHandleList) {
        List<Long> timeStampList = null;
        Long time = null;
        AsmStorageManager storageManager = AsmStorageManager.getInstance();

        // The caller IDs are concatenated into a 1024-byte buffer. Input longer than that makes
        // put throw BufferOverflowException, and the bytes written so far are encoded as unpadded
        // base64url.
        ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
        for (String callerId : getAsmManager().getCallerId(getContext(), getCallerPackageName())) {
            byteBuffer.put(callerId.getBytes());
        }
        byte[] tmpCaller = Arrays.copyOfRange(byteBuffer.array(), 0, byteBuffer.position());
        String caller = BaseEncoding.base64Url().omitPadding().encode(tmpCaller);

        for (TlvUserNameAndKeyHandle ucKh : tlvUserNameAndKeyHandleList) {
            byte[] keyHandle = ucKh.getKeyHandle().getValue();
            String key = BaseEncoding.base64Url().omitPadding().encode(keyHandle);
            List<AsmStorageParcel> foundList = storageManager.search(getContext(),
                    AsmStorageParcel.newBuilder(mAuthenticatorIndex, caller)
                    .setKeyHandle(key)
                    .build(),
                    AsmStorageSearchOption
                    .newBuilder()
                    .build());

            Preconditions.checkNotNull(foundList, "foundList is null");
            // Exactly one stored record is expected per key handle. Any other count is only logged
            // and does not stop the loop.
            if (1 != foundList.size()) {
                AsmLog.e(TAG, "Invalid keyhanldes detected. size = " + foundList.size());
            }

            time = Long.valueOf(foundList.isEmpty() ? -1L
                    : getTimeStamp(foundList.get(0).getTimestamp()));

            if (null == timeStampList) {
                timeStampList = new ArrayList<>();
            }
            timeStampList.add(time);
        }

        return timeStampList;
    }

    /**
     * Resolves the authenticator and seeds the user verification mask, then checks the version and
     * enrollment. For the standard path it prepares a Looper, starts identify and blocks in
     * Looper.loop until a handler message quits it. Error responses for a missing authenticator,
     * an unsupported version or no enrolled user are sent without starting a looper.
     */
    @Override
    public void run() {
        AsmLog.i(TAG, "[C][3]");
        AsmRequest request = getRequest();
        AuthenticatorManager authenticatorManager = getAuthenticatorManager();
        short authenticatorIndex = request.getAuthenticatorIndex();
        Authenticator authenticator = authenticatorManager.getAuthenticator(authenticatorIndex);
        mAuthenticatorIndex = authenticatorIndex;
        mAuthenticator = authenticator;
        // The requested authenticator's user verification seeds mMultimodalUserVerification, which
        // processVariantExtension may later widen by OR-ing in bits. With no authenticator it
        // stays 0.
        int alternativeUserVerification = (null == authenticator) ? 0
                : mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex).getUserVerification();
        mMultimodalUserVerification = alternativeUserVerification;
        mKeyIdList = ((AuthenticateIn) request.getArgs()).getKeyIdList();

        if (null == authenticator) {
            AsmLog.e(TAG, "Can't locate the authenticator for index " + authenticatorIndex);
            sendResponse((short) 1);
        } else if (!isValidVersion(authenticator)) {
            AsmLog.e(TAG, "Can't support versions requsted from the client");
            sendResponse((short) 2);
        } else {
            // mAuthenticator is already set at this point, so extension handling can look up
            // AuthenticatorInfo for other indexes.
            processCommonExtension(request);

            // The custom path skips identify. It either shows the transaction first or signs right
            // away, and keeps the looper only if the user still has to choose.
            if (useCustomIdentificationUi()) {
                if (!authenticator.isEnrolled(getContext(), authenticatorIndex, alternativeUserVerification)) {
                    AsmLog.e(TAG, "No user is enrolled with this authenticator");
                    sendResponse((short) 2);
                } else {
                    // Looper.prepare must come before creating the handler, which binds to this
                    // thread's looper. It throws if the thread already has one.
                    Looper.prepare();
                    AsmLog.v(TAG, "use customUi");
                    mResultHandler = new MessageHandler(this, Looper.myLooper());

                    if (needTcDisplay()) {
                        doTcDisplay();
                    } else {
                        // Quitting before Looper.loop marks the queue as quitting, so loop returns
                        // at once instead of blocking.
                        if (this.STATUS_KEEP_GOING != doAuthenticate()) {
                            Looper.myLooper().quit();
                        }
                    }

                    Looper.loop();
                    AsmLog.v(TAG, "looper for Authenticate terminated");
                }
            } else {
                // Enrollment is checked with the widened mask and with the base verification.
                // Either one is enough to go on.
                boolean tmpIsEnrolled = authenticator.isEnrolled(getContext(), authenticatorIndex, mMultimodalUserVerification);
                boolean needToRequestIdentification = tmpIsEnrolled || authenticator.isEnrolled(getContext(), authenticatorIndex, alternativeUserVerification);

                if (!needToRequestIdentification) {
                    AsmLog.e(TAG, "No user is enrolled with this authenticator");
                    sendResponse((short) 2);
                } else {
                    Looper.prepare();
                    mResultHandler = new MessageHandler(this, Looper.myLooper());

                    // A failed preparation answers error 2 and returns without entering the loop.
                    if (!prepareIdentify()) {
                        sendResponse((short) 2);
                    } else {
                        // The widened mask is passed to identify only when the base verification
                        // is multimodal and the user is enrolled for the mask. Otherwise the base
                        // verification alone is used.
                        if (MultimodalUserVerification.contains(alternativeUserVerification) && tmpIsEnrolled) {
                            authenticator.identify(getContext(), authenticatorIndex,
                                    mResultHandler, mClientCallerPackage, mMultimodalUserVerification);
                        } else {
                            authenticator.identify(getContext(), authenticatorIndex,
                                    mResultHandler, mClientCallerPackage, alternativeUserVerification);
                        }

                        Looper.loop();
                        AsmLog.v(TAG, "looper for Authenticate terminated");
                    }
                }
            }
        }
    }

    /**
     * Uses the request's final challenge and the current multimodal mask.
     */
    private boolean prepareIdentify() {
        AuthenticateIn args = (AuthenticateIn) getRequest().getArgs();
        return prepareIdentify(mAuthenticator, mAuthenticatorIndex, args.getFinalChallenge(), mMultimodalUserVerification);
    }

    /**
     * In the second phase the cached token is reused. Otherwise, when user verification is 2, the
     * token is derived from the final challenge. In all other cases it comes from mWrappedData,
     * which is an empty array if none arrived, and mWrappedData is then cleared so the data is
     * used once.
     */
    private TlvUserVerifyToken makeVerificationToken() {
        TlvUserVerifyToken result;
        if ((true == mIsSecondPhase) && (null != mTlvUserVerifyToken)) {
            result = mTlvUserVerifyToken;
        } else {
            int userVerification = mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex).getUserVerification();
            if (2 == userVerification) {
                AuthenticateIn args = ((AuthenticateIn) getRequest().getArgs());
                mTlvUserVerifyToken = makeVerificationToken(mAuthenticator, mAuthenticatorIndex, args.getFinalChallenge(), mMultimodalUserVerification);
                result = mTlvUserVerifyToken;
            } else {
                if (null == mWrappedData) {
                    mWrappedData = new byte[0];
                }
                mTlvUserVerifyToken = makeVerificationToken(mAuthenticator, mAuthenticatorIndex, mWrappedData, mMultimodalUserVerification);
                mWrappedData = null;
                result = mTlvUserVerifyToken;
            }
        }
        return result;
    }

    /**
     * A transaction display is needed only when transactions exist and either of the two low bits
     * of tcDisplay is set. For example, 0x01 or 0x02 gives true, while 0x04 or 0x00 gives false.
     */
    private boolean needTcDisplay() {
        AuthenticateIn args = ((AuthenticateIn) getRequest().getArgs());
        AuthenticatorInfo authenticatorInfo = mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex);
        Preconditions.checkNotNull(authenticatorInfo, "authenticatorInfo is null");

        List<Transaction> transactionList = args.getTransaction();

        boolean needTcDisplay = false;

        if (transactionList != null) {
            int tcDisplayCapability = authenticatorInfo.getTcDisplay();
            needTcDisplay = ((0x03 & tcDisplayCapability) != 0x00);
        }

        return needTcDisplay;
    }

    /**
     * Searches every authenticator's infos for an exact user verification match. The last match
     * sets the new index, but mAuthenticator itself is not replaced. When the taken value has bit
     * 0x40 set, an empty wrapped data array is supplied if none arrived. The key IDs then come
     * from the additional-authenticator entry stored for the resulting index.
     */
    private void handleAlternativeUserVerificationTaken(int userVerificationTaken) {
        for (Authenticator authenticator : getAuthenticatorManager().getAuthenticatorList()) {
            for (AuthenticatorInfo authenticatorInfo : authenticator.getAuthenticatorInfoList()) {
                if (userVerificationTaken == authenticatorInfo.getUserVerification()) {
                    mAuthenticatorIndex = authenticatorInfo.getAuthenticatorIndex();
                    if (((0x40 & userVerificationTaken) != 0)
                            && (null == mWrappedData)) {
                        mWrappedData = new byte[0];
                    }
                }
            }
        }
        AdditionalAuthenticator additionalAuthenticator = mAdditionalAuthenticators.get(mAuthenticatorIndex);
        mKeyIdList = additionalAuthenticator.getKeyIdList();
        AsmLog.v(TAG, "authenticate.mAuthenticatorIndex : " + mAuthenticatorIndex);
    }

    /**
     * Returning false selects the identify flow in run().
     */
    protected boolean useCustomIdentificationUi() {
        return false;
    }

    /**
     * Records a success event for error code 0 and a failure event for any other code, then sends
     * through the parent. Only responses sent through this three-argument form are recorded here.
     */
    @Override
    public void sendResponse(short errorCode, com.sec.android.fido.uaf.message.Message message, List<Extension> extensionList) {
        if (errorCode == 0) {
            sendSaEventLog(true);
        } else {
            sendSaEventLog(false);
        }
        super.sendResponse(errorCode, message, extensionList);
    }


    /**
     * After message 5, a background thread polls the ready flag every 100 ms. If message 6 has not
     * set it within WAIT_TIME, message 33 is posted, which answers error 2 and stops the loop. The
     * flag is never reset, so a later wait ends at once.
     */
    private static class IdentifyActivityWaiter {
        /**
         * Milliseconds, measured against SystemClock.elapsedRealtime.
         */
        private static final int WAIT_TIME = 3000;
        /**
         * Atomic because the looper thread writes the flag while the polling thread reads it.
         */
        private final AtomicBoolean mIsReady;
        private final Authenticate mAuthenticate;

        private IdentifyActivityWaiter(Authenticate authenticate) {
            mAuthenticate = authenticate;
            mIsReady = new AtomicBoolean(false);
        }

        private void waitForActivity() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long threshold = SystemClock.elapsedRealtime() + WAIT_TIME;
                    while (!isReady()) {
                        if (threshold < SystemClock.elapsedRealtime()) {
                            AsmLog.e(TAG, "Identify activity start failed");
                            mAuthenticate.mResultHandler.obtainMessage(33).sendToTarget();
                            return;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            AsmLog.e(TAG, "InterruptedException : " + e.getMessage());
                            return;
                        }
                    }
                    AsmLog.v(TAG, "ready");
                }
            }).start();
        }

        boolean isReady() {
            return mIsReady.get();
        }

        void setReady(boolean status) {
            mIsReady.set(status);
        }
    }


    /**
     * Runs on the looper prepared in run() and turns authenticator messages into the next step of
     * the request. It holds Authenticate through a weak reference and skips a message once the
     * reference is cleared.
     */
    private static final class MessageHandler extends Handler {
        private final WeakReference<Authenticate> mAuthenticate;
        private final IdentifyActivityWaiter mIdentifyActivityWaiter;

        public MessageHandler(Authenticate authenticate, Looper looper) {
            super(looper);
            mAuthenticate = new WeakReference(authenticate);
            mIdentifyActivityWaiter = new IdentifyActivityWaiter(mAuthenticate.get());
        }

        @Override
        public void handleMessage(Message msg) {
            Authenticate authenticate = mAuthenticate.get();
            if (null == authenticate) {
                AsmLog.e(TAG, "handleMessage : authenticate is null");
            } else {
                switch (msg.what) {
                    case 5:
                        mIdentifyActivityWaiter.waitForActivity();
                        break;
                    case 6:
                        mIdentifyActivityWaiter.setReady(true);
                        break;
                    // Copies the bundle and takes the wrapped data and the authenticator type
                    // actually used. Then it either shows the transaction or signs.
                    case 32: {
                        Bundle data = new Bundle(msg.getData());

                        authenticate.mWrappedData = data.getByteArray("WrappedData");
                        String authenticatorType = data.getString("AUTHENTICATOR_TYPE");

                        AsmLog.v(TAG, "authenticatorType : " + authenticatorType);
                        AsmLog.v(TAG, "authenticate.mAuthenticatorIndex : " +
                                authenticate.mAuthenticatorIndex);

                        if (!TextUtils.isEmpty(authenticatorType)) {
                            int userVerificationTaken = AuthenticatorType.integerValueOf(authenticatorType);
                            int alternativeUserVerification = authenticate.mAuthenticator.getAuthenticatorInfo(authenticate.mAuthenticatorIndex)
                                    .getUserVerification();
                            // Switches authenticators only when the used modality is outside the
                            // base verification but inside the widened mask. With bit values base
                            // 0x02, mask 0x42 and taken 0x40: 0x02&0x40 is 0 and 0x42&0x40 is not,
                            // so the switch happens.
                            if (((alternativeUserVerification & userVerificationTaken) == 0)
                                    && ((authenticate.mMultimodalUserVerification & userVerificationTaken) != 0)) {
                                authenticate.handleAlternativeUserVerificationTaken(userVerificationTaken);
                            }
                        }

                        if (authenticate.needTcDisplay()) {
                            authenticate.doTcDisplay();
                        } else if (authenticate.STATUS_KEEP_GOING != authenticate.doAuthenticate()) {
                            Looper.myLooper().quit();
                        }
                        break;
                    }
                    // Each of these codes answers error 2 and stops the loop.
                    case 33:
                    case 34:
                    case 36:
                    case 37:
                        authenticate.sendResponse((short) 2);
                        Looper.myLooper().quit();
                        break;
                    case 35:
                        authenticate.sendResponse((short) 3);
                        Looper.myLooper().quit();
                        break;
                    case 41:
                        authenticate.sendResponse((short) 16);
                        Looper.myLooper().quit();
                        break;
                    // Ignored; the loop keeps waiting for a later message.
                    case 49:
                    case 50:
                        break;
                    // Signs again on this message, for example after a transaction display, and
                    // keeps the loop only if a username choice is still pending.
                    case 96:
                        if (authenticate.STATUS_KEEP_GOING != authenticate.doAuthenticate()) {
                            Looper.myLooper().quit();
                        }
                        break;
                    case 97:
                        authenticate.sendResponse((short) 1);
                        Looper.myLooper().quit();
                        break;
                    case 98:
                        authenticate.sendResponse((short) 3);
                        Looper.myLooper().quit();
                        break;
                    case 112:
                        // the chosen username arrives as the message object
                        authenticate.mUsername = ((String) msg.obj);
                        // The loop is quit whatever doAuthenticate returns, so the second phase
                        // cannot start a further choice.
                        authenticate.doAuthenticate();
                        Looper.myLooper().quit();
                        break;
                    case 113:
                        authenticate.sendResponse((short) 1);
                        Looper.myLooper().quit();
                        break;
                    case 114:
                        authenticate.sendResponse((short) 3);
                        Looper.myLooper().quit();
                        break;
                    // Any other code only logs and stops the loop.
                    default:
                        AsmLog.e(TAG, "Unknown message = " + msg.what);
                        Looper.myLooper().quit();
                }
            }
        }
    }

    /**
     * Parses a stored timestamp in ISO form with a numeric zone offset and returns epoch
     * milliseconds. A parse failure is printed and yields -1, which loses every comparison in
     * makeNameIdMap.
     */
    private long getTimeStamp(String registrationRecordDate) {
        long date = -1L;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .parse(registrationRecordDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Always takes the first entry. An empty list throws IndexOutOfBoundsException.
     */
    private Transaction getBestTransaction(List<Transaction> list) {
        Transaction tx = null;

        if (list != null) {
            tx = list.get(0);
        }

        return tx;
    }

    /**
     * Searches by index, caller and app ID, using order option 1 and the given limit. The matches
     * are copied into a new list, and the result is null rather than empty when nothing is found.
     */
    private List<AsmStorageParcel> searchRegisterData(String appId, short optionLimit) {
        List<AsmStorageParcel> result = null;
        List<AsmStorageParcel> tmp = null;
        AsmStorageManager asmStorage = AsmStorageManager.getInstance();
        ByteBuffer byteCallerId = ByteBuffer.allocate(1024);
        for (String c : getAsmManager().getCallerId(getContext(), getCallerPackageName())) {
            byteCallerId.put(c.getBytes());
        }
        byte[] arrayCallerId = Arrays.copyOfRange(byteCallerId.array(), 0, byteCallerId.position());
        String callerId = BaseEncoding.base64Url().omitPadding().encode(arrayCallerId);
        tmp = asmStorage.search(getContext(),
                AsmStorageParcel.newBuilder(mAuthenticatorIndex, callerId)
                        .setAppId(appId).build(),
                AsmStorageSearchOption.newBuilder()
                        .setOptionOrderBy((short) 1)
                        .setOptionLimit(optionLimit)
                        .build());
        if (null != tmp) {
            for (AsmStorageParcel parcel : tmp) {
                if (null == result) {
                    result = new ArrayList<>();
                }
                result.add(parcel);
            }
        }
        return result;
    }

    /**
     * Runs one search per key ID and appends all matches in key ID order. The limit parameter is
     * not passed to the search, so capping is left to the caller.
     */
    private List<AsmStorageParcel> searchRegisterData(List<String> keyIdList, String appId, short optionLimit) {
        List<AsmStorageParcel> result = null;
        List<AsmStorageParcel> tmp = null;
        AsmStorageManager asmStorage = AsmStorageManager.getInstance();
        ByteBuffer byteCallerId = ByteBuffer.allocate(1024);
        for (String c : getAsmManager().getCallerId(getContext(), getCallerPackageName())) {
            byteCallerId.put(c.getBytes());
        }
        byte[] arrayCallerId = Arrays.copyOfRange(byteCallerId.array(), 0, byteCallerId.position());
        String callerId = BaseEncoding.base64Url().omitPadding().encode(arrayCallerId);

        for (String keyId : keyIdList) {
            tmp = asmStorage.search(getContext(),
                    AsmStorageParcel.newBuilder(mAuthenticatorIndex, callerId)
                    .setAppId(appId)
                    .setKeyId(keyId)
                    .build(),
                    AsmStorageSearchOption.newBuilder().build());
            if (null != tmp) {
                for (AsmStorageParcel parcel : tmp) {
                    if (null == result) {
                        result = new ArrayList<>();
                    }
                    result.add(parcel);
                }
            }
        }
        return result;
    }

    /**
     * Decodes each stored base64url key handle. It stops after optionLimit entries, but a limit of
     * 0 never equals the counter after its increment, so everything is kept.
     */
    private List<byte[]> getAllRawKeyHandleListfromStorage(String appId, short optionLimit) {
        List<byte[]> rawKeyHandleList = null;
        byte[] rawKeyHadle = null;
        List<AsmStorageParcel> list = searchRegisterData(appId, optionLimit);
        short i = 0;
        if (null != list) {
            for (AsmStorageParcel parcel : list) {
                if (null == rawKeyHandleList) {
                    rawKeyHandleList = new ArrayList<>();
                }
                rawKeyHadle = BaseEncoding.base64Url().decode(parcel.getKeyHandle());
                rawKeyHandleList.add(rawKeyHadle);
                i++;
                if (i == optionLimit) {
                    break;
                }
            }
        }
        return rawKeyHandleList;
    }

    /**
     * Same capping rule as above, with maxKeyHandles applied after the per-key-ID searches.
     */
    private List<byte[]> getRawKeyHandleListfromStorage(List<String> keyIdList, String appId, short maxKeyHandles) {
        List<byte[]> rawKeyHandleList = null;
        byte[] rawKeyHadle = null;
        List<AsmStorageParcel> list = searchRegisterData(keyIdList, appId, maxKeyHandles);
        short i = 0;
        if (null != list) {
            for (AsmStorageParcel parcel : list) {
                if (null == rawKeyHandleList) {
                    rawKeyHandleList = new ArrayList<>();
                }
                rawKeyHadle = BaseEncoding.base64Url().decode(parcel.getKeyHandle());
                rawKeyHandleList.add(rawKeyHadle);
                i++;
                if (i == maxKeyHandles) {
                    break;
                }
            }
        }
        return rawKeyHandleList;
    }

    /**
     * Roaming authenticators get the caller's key IDs decoded directly as key handles, capped at
     * index entries. A cap of 0 keeps them all.
     */
    private List<byte[]> getRawKeyHandleListfromKeyIdList(List<String> keyIdList, short index) {
        List<byte[]> rawKeyHandleList = null;
        short i = 0;
        for (String keyId : keyIdList) {
            if (null == rawKeyHandleList) {
                rawKeyHandleList = new ArrayList<>();
            }
            rawKeyHandleList.add(BaseEncoding.base64Url().decode(keyId));
            i++;
            if (i == index) {
                break;
            }
        }
        return rawKeyHandleList;
    }

    /**
     * With key IDs, a non-roaming authenticator reads handles from storage and returns null on an
     * empty result, while a roaming one decodes the IDs themselves. Without key IDs, all stored
     * handles for the app ID are loaded unless the authenticator is second-factor-only, in which
     * case null is returned.
     */
    private List<byte[]> getRawKeyHandleList(List<String> keyIdList, String appId, short optionLimit) {
        List<byte[]> rawKeyHandleList = null;
        AuthenticatorInfo authenticatorInfo = mAuthenticator.getAuthenticatorInfo(mAuthenticatorIndex);
        Preconditions.checkNotNull(authenticatorInfo, "authenticatorInfo is null");
        boolean roamingFlag = !authenticatorInfo.isRoamingAuthenticator();
        boolean secondFactorOnly = authenticatorInfo.isSecondFactorOnly();

        if (null != keyIdList) {
            if (true == roamingFlag) {
                rawKeyHandleList = getRawKeyHandleListfromStorage(keyIdList, appId, optionLimit);
                if ((rawKeyHandleList == null) || (rawKeyHandleList.size() == 0)) {
                    return null;
                }
            } else {
                rawKeyHandleList = getRawKeyHandleListfromKeyIdList(keyIdList, optionLimit);
            }
        } else {
            if (false == secondFactorOnly) {
                rawKeyHandleList = getAllRawKeyHandleListfromStorage(appId, optionLimit);
            }
        }
        return rawKeyHandleList;
    }

    /**
     * The username must be a key in nameIdMap; otherwise unboxing the missing value throws.
     * Exactly one key handle is returned, whatever the limit.
     */
    private List<byte[]> getRawKeyHandleList(List<TlvUserNameAndKeyHandle> tlvUserNameAndKeyHandleList, Map<String, Integer> nameIdMap, String username) {
        int id = nameIdMap.get(username).intValue();
        AsmLog.v(TAG, "uc id = " + id);
        byte[] keyhandle = tlvUserNameAndKeyHandleList.get(id)
                .getKeyHandle().getValue();
        List<byte[]> keyHandleList = new ArrayList<>();
        keyHandleList.add(keyhandle); // ignore option filter, only one keyhandle allowed
        return keyHandleList;
    }

    /**
     * Filled by JSON deserialization in processVariantExtension, so the field names define the
     * expected JSON keys.
     */
    private static class AdditionalAuthenticator {
        private final Short authenticatorIndex;
        private final List<String> keyIdList;

        public AdditionalAuthenticator(Short authenticatorIndex, List<String> keyIdList) {
            this.authenticatorIndex = authenticatorIndex;
            this.keyIdList = keyIdList;
        }

        public Short getAuthenticatorIndex() {
            return authenticatorIndex;
        }

        public List<String> getKeyIdList() {
            return keyIdList;
        }
    }

    /**
     * The data is base64url-encoded UTF-8 JSON holding a list of index and key ID entries. Entries
     * with no AuthenticatorInfo are dropped. Entries with multimodal user verification OR their
     * bits into mMultimodalUserVerification and are stored by index; all others are dropped.
     * mAuthenticator must be set before this is called.
     */
    @Override
    public void processVariantExtension(String id, String data) {
        TypeToken<List<AdditionalAuthenticator>> typeToken = new TypeToken<List<AdditionalAuthenticator>>() {};
        List<AdditionalAuthenticator> additionalAuthenticatorList = (List<AdditionalAuthenticator>) JsonHelper.fromJson(new String(BaseEncoding.base64Url().decode(data), StandardCharsets.UTF_8), typeToken.getType());

        for (AdditionalAuthenticator additionalAuthenticator : additionalAuthenticatorList) {
            short additionalAuthenticatorIndex = additionalAuthenticator.getAuthenticatorIndex();
            if (mAuthenticator.getAuthenticatorInfo(additionalAuthenticatorIndex) == null) {
                AsmLog.d(TAG, " index dropped : " + additionalAuthenticatorIndex);
                continue;
            }
            int additionalUserVerification = mAuthenticator.getAuthenticatorInfo(additionalAuthenticatorIndex).getUserVerification();
            AsmLog.d(TAG, " index : " + additionalAuthenticatorIndex);
            for (String keyId: additionalAuthenticator.getKeyIdList()) {
                AsmLog.d(TAG, " keyId : " + keyId);
            }
            if (MultimodalUserVerification.contains(additionalUserVerification)) {
                mMultimodalUserVerification |= additionalUserVerification;
                if (null == mAdditionalAuthenticators) {
                    mAdditionalAuthenticators = new HashMap<Short, AdditionalAuthenticator>();
                }
                mAdditionalAuthenticators.put(additionalAuthenticatorIndex, additionalAuthenticator);
            } else {
                AsmLog.d(TAG, " index dropped : " + additionalAuthenticatorIndex);
            }
        }
    }
}
