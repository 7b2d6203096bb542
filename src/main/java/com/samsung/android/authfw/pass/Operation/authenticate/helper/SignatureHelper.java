/*
 * Produces signatures and verification results by building TLV commands and running them through
 * TzApp.execSecurely. Key handles and tokens come from KeyInfoStorage and from the per-UID
 * OperationArgs that AuthenticateManager keeps. sign is the entry point: with no args JSON, or
 * with empty or unparseable additional data, it takes the full-key path, while a key scheme parsed
 * from the additional data picks the continuous path for 2 and the full path for 1. The full path
 * needs an OperationArgs registered earlier for the caller. When the scheme asks for it, the full
 * path also persists a verify token derived from the server-signed auth token before those tokens
 * are wiped. sign reports any failure it catches as an empty array and always ends by clearing and
 * removing the caller's OperationArgs.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.helper;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAccessToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAttestKeyKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAuthAuthToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvBaseSignCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvBaseSignResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCryptoAlgorithm;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvKeyPolicy;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvPlainData;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvPublicKey;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvServerAuthAuthTokenAssertion;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSignature;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvUserVerifyMethod;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvUserVerifyToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyResponse;
import com.samsung.android.authfw.pass.Operation.authenticate.AuthenticateManager;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationArgs;
import com.samsung.android.authfw.pass.common.KeyScheme;
import com.samsung.android.authfw.pass.common.PolicyScheme;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.pass.storage.db.KeyInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SignatureHelper {

    private static final String TAG = SignatureHelper.class.getSimpleName();

    /**
     * Throws so that no instance can be made, not even through reflection; every member is static.
     */
    private SignatureHelper() {
        throw new AssertionError();
    }

    /**
     * Chooses the signing path from the key scheme inside the JSON additional data. Args JSON that
     * does not parse fails with an empty array, but empty or unparseable additional data falls
     * back to doSignFull without error. Parsed additional data must pass isAdditionalDataAllowed
     * and KeyScheme.contains before its scheme number is examined.
     */
    private static byte[] doSign(final Context context,
                                 final byte[] input,
                                 final int callingUid,
                                 final String argsJson) {
        PSLog.i(TAG, "bs");
        final AuthenticateArgs authenticateArgs;
        try {
            authenticateArgs = AuthenticateArgs.fromJson(argsJson);
        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.e(TAG, "authenticateArgs is invalid");
            return new byte[0];
        }
        final String additionalData = authenticateArgs.getAdditionalData();
        if (TextUtils.isEmpty(additionalData)) {
            PSLog.v(TAG, "additionalData is invalid");
            return doSignFull(context, input, callingUid);
        }
        final AdditionalData additionalDataModel;
        try {
            additionalDataModel = AdditionalData.fromJson(additionalData);
        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.v(TAG, "additionalData is invalid");
            return doSignFull(context, input, callingUid);
        }
        if (!isAdditionalDataAllowed(context, authenticateArgs, callingUid, additionalDataModel.getAppId())) {
            PSLog.e(TAG, "additionalData is not allowed");
            return new byte[0];
        }
        final String keyScheme = additionalDataModel.getKeyScheme();
        if (!KeyScheme.contains(keyScheme)) {
            PSLog.e(TAG, "keyScheme is invalid 1");
            return new byte[0];
        }

        // Stays 0 when the scheme text is not an integer, which then ends in the final rejection.
        // Examples: "2" goes to doSignContinuous and "1" to doSignFull. "3" fails the bit test
        // below. "6" has bit 2 set but is neither 1 nor 2, so it also falls through to the last
        // rejection.
        int keyScheme2 = 0;
        try {
            keyScheme2 = Integer.valueOf(keyScheme);
        } catch (NumberFormatException ignored) {
        }
        // bit 2 selects the continuous key, bit 1 the full key; both at once is rejected
        if ((keyScheme2 & 2) == 2
            && (keyScheme2 & 1) == 1) {
            PSLog.e(TAG, "keyScheme is invalid 2");
            return new byte[0];
        }

        if (keyScheme2 == 2) {
            return doSignContinuous(context, input, callingUid, authenticateArgs);
        } else if (keyScheme2 == 1) {
            return doSignFull(context, input, callingUid);
        }

        PSLog.e(TAG, "keyScheme is invalid 3");
        return new byte[0];
    }

    /**
     * Signs input with the continuous key recorded in KeyInfoStorage for this caller and args, not
     * with tokens from a live OperationArgs. It repeats the additional-data checks of doSign and
     * accepts scheme 2 only. The nonce is hash(accessToken || hash(keyHandle)), the same form as
     * the continuousNonceHash that verifyAuthAuthToken builds.
     */
    private static byte[] doSignContinuous(final Context context,
                                           final byte[] input,
                                           final int callingUid,
                                           final AuthenticateArgs authenticateArgs) {
        PSLog.i(TAG, "bsc");
        if (input == null || input.length == 0) {
            PSLog.e(TAG, "input data is invalid");
            return new byte[0];
        }

        {
            // An OperationArgs still registered for this UID is only logged; this path neither
            // reads nor removes it, and sign clears it afterwards.
            final OperationArgs operationArgs =
                AuthenticateManager.getInstance().getOperationArgs(callingUid);
            if (operationArgs != null) {
                PSLog.w(TAG, "operation is existing");
            }
        }

        if (authenticateArgs == null) {
            PSLog.e(TAG, "authenticateArgs is invalid");
            return new byte[0];
        }

        // These checks throw IllegalArgumentException instead of returning; sign catches it and
        // returns an empty array.
        Preconditions.checkArgument(authenticateArgs.getAuthenticator() != null,
           "getAuthenticator failed");
        Preconditions.checkArgument(authenticateArgs.getSvcEventId() != null,
           "getSvcEventId failed");
        Preconditions.checkArgument(authenticateArgs.getSvcUserId() != null,
           "getSvcUserId failed");
        Preconditions.checkArgument(authenticateArgs.getAdditionalData() != null,
           "getAdditionalData failed");

        final String additionalData = authenticateArgs.getAdditionalData();

        // The precondition above only rules out null, so an empty string is caught here.
        if (TextUtils.isEmpty(additionalData)) {
            PSLog.e(TAG, "additionalData is invalid");
            return new byte[0];
        }

        final AdditionalData additionalDataModel;
        try {
            additionalDataModel = AdditionalData.fromJson(additionalData);
        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.e(TAG, "additionalData is invalid");
            return new byte[0];
        }

        if (!isAdditionalDataAllowed(context, authenticateArgs, callingUid, additionalDataModel.getAppId())) {
            PSLog.e(TAG, "additionalData is not allowed");
            return new byte[0];
        }

        final String keyScheme = additionalDataModel.getKeyScheme();
        if (!KeyScheme.contains(keyScheme)) {
            PSLog.e(TAG, "keyScheme is invalid 1");
            return new byte[0];
        }

        int keyScheme2 = 0;
        try {
            keyScheme2 = Integer.valueOf(keyScheme);
        } catch (NumberFormatException ignored) {
        }
        // Only the exact value 2 is accepted; a non-numeric scheme leaves 0 and is refused.
        if(keyScheme2 != 2) {
            PSLog.e(TAG, "keyScheme is invalid 2");
            return new byte[0];
        }

        // The key policy sets the continuous key type, whereas doSignFull takes the policy from a
        // PolicyScheme builder with no setter called.
        final PolicyScheme policyScheme = PolicyScheme.newBuilder()
            .setKeyTypeContinuous().build();

        final byte[] authVerifyToken;
        {
            final KeyInfo mobileKeyInfo =
                KeyInfoStorage.get(callingUid, authenticateArgs);
            if (mobileKeyInfo == null) {
                PSLog.e(TAG, "mkif is null");
                return new byte[0];
            }
            // On this path the verify token is decoded from Base64 text in the stored key info
            // rather than taken from OperationArgs; a null or empty decoding aborts.
            authVerifyToken = Encoding.Base64.decode(mobileKeyInfo.getAuthToken());
            if (authVerifyToken == null || authVerifyToken.length == 0) {
                PSLog.e(TAG, "avt is invalid");
                return new byte[0];
            }

            final byte[] keyHandle = Encoding.Base64.decode(mobileKeyInfo.getKeyHandle());
            if (keyHandle == null || keyHandle.length == 0) {
                PSLog.e(TAG, "akkh is null");
                return new byte[0];
            }
            final WhiteListAppInfo appInfo = AppInfoStorage.get(authenticateArgs.getAppId());
            if (appInfo == null) {
                PSLog.e(TAG, "appInfo is null");
                return new byte[0];
            }

            // The group id takes precedence; the app id is used only when the WhiteListAppInfo
            // entry has no group id.
            final String id;
            final String appGroupId = appInfo.getAppGroupId();
            if (appGroupId == null) {
                id = appInfo.getAppId();
            } else {
                id = appGroupId;
            }

            // accessToken is the hash of appCertHash + id + svcUserId as UTF-8 text. The strings
            // are joined with no separator, so a cert hash "ab", id "c" and user "d" hash the text
            // "abcd".
            final byte[] accessToken = Encoding.hash((appInfo.getAppCertHash()
                                                      + id
                                                      + authenticateArgs.getSvcUserId()).getBytes(Charset.forName("UTF-8")));
            if (accessToken == null || accessToken.length == 0) {
                PSLog.e(TAG, "accessToken is null");
                return new byte[0];
            }

            final byte[] hakkh = Encoding.hash(keyHandle);
            if (hakkh == null || hakkh.length == 0) {
                PSLog.e(TAG, "hakkh is null");
                return new byte[0];
            }

            // accessToken fills the start of the 64-byte buffer and hakkh follows it. Bytes past
            // both stay zero. A combined length above 64 makes System.arraycopy throw
            // IndexOutOfBoundsException, which sign turns into an empty array. Two 32-byte hashes
            // fill the buffer exactly.
            final byte[] continuousNonce = new byte[64];
            System.arraycopy(accessToken, 0, continuousNonce, 0, accessToken.length);
            System.arraycopy(hakkh, 0, continuousNonce, accessToken.length, hakkh.length);

            final byte[] nonce = Encoding.hash(continuousNonce);
            // The command is built only with a 32-byte nonce; any other hash length aborts.
            if (nonce == null || 32 != nonce.length) {
                PSLog.e(TAG, "nonce is null");
                return new byte[0];
            }

            PSLog.i(TAG, "bsc start");
            final byte[] cmd = TlvBaseSignCommand.newBuilder(
                TlvNonce.newBuilder(nonce).build(),
                TlvAuthVerifyToken.newBuilder(authVerifyToken).build(),
                TlvKeyPolicy.newBuilder(policyScheme.getPolicy()).build(),
                TlvAccessToken.newBuilder(accessToken).build(),
                TlvAttestKeyKeyHandle.newBuilder(keyHandle).build(),
                TlvPlainData.newBuilder(input).build()).build().encode();
            if (cmd == null || cmd.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return new byte[0];
            }
            // The command fields are nonce, verify token, key policy, access token, key handle and
            // then the caller's input as plain data. An empty response, or a non-zero status code
            // in the parsed response, counts as failure; only status 0 yields the signature.
            final byte[] resp = TzApp.getInstance().execSecurely(cmd);
            if (resp.length == 0) {
                PSLog.e(TAG, "failed to securely tz-execute");
                return new byte[0];
            }
            final TlvBaseSignResponse tlv = new TlvBaseSignResponse(resp);
            final short statusCode = tlv.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                PSLog.e(TAG, "process failed : " + statusCode);
                return new byte[0];
            }
            // A copy of the signature array is returned. OperationArgs is not touched here; sign
            // removes any entry for the UID afterwards.
            return tlv.getTlvSignature().getSignature().clone();
        }
    }

    /**
     * Signs input with the tokens of the authentication operation that AuthenticateManager holds
     * for callingUid, so an operation must be registered for that UID first. The nonce is
     * hash(samsungEventId + svcEventId) and the access token is hash(appCertHash + partnerGroupId
     * + svcUserId), both over UTF-8 text. After a successful sign it may persist a verify token
     * through tryStoreAuthVerifyToken.
     */
    private static byte[] doSignFull(final Context context,
                                     final byte[] input,
                                     final int callingUid) {
        PSLog.i(TAG, "bsf");
        if (input == null || input.length == 0) {
            PSLog.e(TAG, "input data is null");
            return new byte[0];
        }

        final AuthenticateManager authenticateManager =
            AuthenticateManager.getInstance();
        final OperationArgs operationArgs =
            authenticateManager.getOperationArgs(callingUid);
        // Early returns before the try block skip the finally cleanup below; sign performs the
        // same cleanup for those cases.
        if (operationArgs == null) {
            PSLog.e(TAG, "operation is null");
            return new byte[0];
        }

        // The verify token comes from the live operation here, while the continuous path decodes
        // it from stored key info.
        final byte[] authVerifyToken = operationArgs.getFidoAuthVerifyToken();
        if (authVerifyToken == null || authVerifyToken.length == 0) {
            PSLog.e(TAG, "avt is invalid");
            return new byte[0];
        }

        // generate the nonce
        final byte[] nonce = Encoding.hash((operationArgs.getSamsungEventId() + operationArgs.getSvcEventId())
                                     .getBytes(Charset.forName("UTF-8")));
        // Only null is rejected here. The 32-byte length check sits inside the try, so a wrong
        // length still triggers the cleanup in finally.
        if (nonce == null) {
            PSLog.e(TAG, "nonce is null");
            return new byte[0];
        }

        // generate the accessToken
        final byte[] accessToken = Encoding.hash(
            (operationArgs.getAppCertHash() +
             operationArgs.getPartnerGroupId() +
             operationArgs.getSvcUserId()).getBytes(Charset.forName("UTF-8")));
        if (accessToken == null || accessToken.length == 0) {
            PSLog.e(TAG, "accessToken is invalid");
            return new byte[0];
        }

        final byte[] keyHandle;
        {
            // Key info is looked up by UID and operation, and only its Base64-decoded key handle
            // is used; a null or empty result aborts.
            final KeyInfo mobileKeyInfo =
                KeyInfoStorage.get(callingUid, operationArgs);
            if (mobileKeyInfo == null) {
                PSLog.e(TAG, "mkif is null");
                return new byte[0];
            }
            keyHandle =
                Encoding.Base64.decode(mobileKeyInfo.getKeyHandle());
            if (keyHandle == null || keyHandle.length == 0) {
                PSLog.e(TAG, "akkh is null");
                return new byte[0];
            }
        }
        PSLog.i(TAG, "bsf start");
        final byte[] signature;
        // From here on, every outcome (return, failed check or exception) runs the finally block.
        // It nulls the three token fields and removes the operation, so a second call for the same
        // UID finds no operation and returns an empty array.
        try {

            if (nonce.length != 32) {
                PSLog.e(TAG, "nonce is invalid");
                return new byte[0];
            }

            // generate baseSign command
            final byte[] cmd = TlvBaseSignCommand.newBuilder(
                TlvNonce.newBuilder(nonce).build(),
                TlvAuthVerifyToken.newBuilder(authVerifyToken).build(),
                TlvKeyPolicy.newBuilder(PolicyScheme.newBuilder()
                                        .build().getPolicy()).build(),
                TlvAccessToken.newBuilder(accessToken).build(),
                TlvAttestKeyKeyHandle.newBuilder(keyHandle).build(),
                TlvPlainData.newBuilder(input).build()).build().encode();
            if (cmd == null || cmd.length == 0) {
                PSLog.e(TAG, "getting command failed");
                return new byte[0];
            }
            final byte[] resp = TzApp.getInstance().execSecurely(cmd);
            if (resp.length == 0) {
                PSLog.e(TAG, "failed to securely tz-execute");
                return new byte[0];
            }
            final TlvBaseSignResponse tlv = new TlvBaseSignResponse(resp);

            final short statusCode = tlv.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                PSLog.e(TAG, "process failed : " + statusCode);
                return new byte[0];
            }

            signature = tlv.getTlvSignature().getSignature();
            // The verify token is stored only after the signature exists, and before the finally
            // block clears the auth token and signature that it reads. A storage failure discards
            // the signature, so the caller gets an empty array.
            if (!tryStoreAuthVerifyToken(context, operationArgs, keyHandle)) {
               return new byte[0];
            }
        } finally {
            operationArgs.setFidoAuthAuthToken(null);
            operationArgs.setFidoAuthAuthTokenSignature(null);
            operationArgs.setFidoAuthVerifyToken(null);
            authenticateManager.removeOperationArgs(callingUid);
        }
        // signature is always assigned when control reaches here, since every other path through
        // the try returns or throws.
        return signature.clone();
    }

    /**
     * Allows additional data only when the args carry a non-empty app id equal to the additional
     * data's app id, and the calling UID owns a package matching that app's WhiteListAppInfo
     * entry. Any exception from the checks is logged and turned into false, including a
     * NullPointerException from a null additionalDataAppId.
     */
    public static boolean isAdditionalDataAllowed(final Context context,
                                                  final AuthenticateArgs authenticateArgs,
                                                  final int callingUid,
                                                  final String additionalDataAppId
                                                  ) {
        try {
            Preconditions.checkArgument((authenticateArgs.getAppId() != null && authenticateArgs.getAppId().length() > 0), "authenticateArgs is invalid");
            Preconditions.checkArgument((additionalDataAppId.length() > 0 && authenticateArgs.getAppId().equals(additionalDataAppId)), "appId is invalid");
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            return false;
        }

        return isValidPackage(context, additionalDataAppId, callingUid);
    }

    /**
     * Same check against an OperationArgs. There is no separate non-empty test of
     * operationArgs.getAppId(), but equality with a non-empty additionalDataAppId implies one. The
     * UID comes from the operation instead of a parameter.
     */
    public static boolean isAdditionalDataAllowed(final Context context,
                                                  final String additionalDataAppId,
                                                  final OperationArgs operationArgs
    ) {
        try {
            Preconditions.checkArgument((additionalDataAppId.length() > 0 && operationArgs.getAppId().equals(additionalDataAppId)), "appId is invalid");
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
            return false;
        }

        return isValidPackage(context, additionalDataAppId, operationArgs.getCallingUid());
    }

    /**
     * Tells whether the verify token must be persisted. It returns true only when the operation's
     * additional data parses, passes isAdditionalDataAllowed and KeyScheme.contains, and has a
     * scheme with bit 2 set. Each failure returns false, so malformed data only skips persistence
     * and does not fail the sign.
     */
    public static boolean isNonVolatileFidoAuthVerifyTokenRequired(
        final Context context,
        final OperationArgs operationArgs) {
        if (operationArgs.getAdditionalData() == null ||
            operationArgs.getAdditionalData().length() == 0) {
            PSLog.v(TAG, "additionalData is invalid");
            return false;
        }

        final AdditionalData additionalDataModel;
        try {
            additionalDataModel = AdditionalData.fromJson(operationArgs.getAdditionalData());
        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.v(TAG, "additionalData is invalid");
            return false;
        }
        if (!isAdditionalDataAllowed(context, additionalDataModel.getAppId(), operationArgs)) {
            PSLog.v(TAG, "additionalData is not allowed");
            return false;
        }
        if (!KeyScheme.contains(additionalDataModel.getKeyScheme())) {
            PSLog.v(TAG, "additionalData is not allowed");
            return false;
        }

        // Only bit 2 is tested, so "2" gives true and "1" gives false; a non-numeric scheme stays
        // 0 and gives false.
        int keyScheme2 = 0;
        try {
            keyScheme2 = Integer.valueOf(additionalDataModel.getKeyScheme());
        } catch (NumberFormatException ignored) {
        }

        return ((keyScheme2 & 2) == 2);
    }

    /**
     * Matches the calling UID against the WhiteListAppInfo entry for the app id. At least one of
     * the UID's packages must have both the entry's package name and the entry's certificate hash
     * as computed by PackageVerifier. A UID can own several packages, so each is tried. A lookup
     * exception is logged and treated like a missing entry.
     */
    private static boolean isValidPackage(final Context context,
                                          final String additionalDataAppId,
                                          final int callingUid) {
        WhiteListAppInfo appInfo = null;
        try {
            appInfo = AppInfoStorage.get(additionalDataAppId);
        } catch (Exception e) {
            PSLog.e(TAG, "Exception : " + e.getMessage());
        }

        if (appInfo == null) {
            PSLog.e(TAG, "Not exist matched appInfo");
            return false;
        }

        // getPackagesForUid gives null when the UID has no packages, and that is refused.
        final String[] packageNames = context.getPackageManager().getPackagesForUid(callingUid);
        if (packageNames == null) {
            PSLog.e(TAG, "packageNames is null");
            return false;
        }

        for (String packageName : packageNames) {
            // The name is compared first, so the certificate hash is only computed for a package
            // whose name already matches.
            if (appInfo.getPackageName().equals(packageName) &&
                appInfo.getAppCertHash().equals(PackageVerifier.getAppCertificationHash(packageName))) {
                PSLog.v(TAG, "grant additional data");
                return true;
            }
        }

        return false;
    }

    /**
     * A null argsJson skips the additional-data logic and goes straight to doSignFull. Any
     * exception from either path, including precondition failures, is logged and turned into an
     * empty array.
     */
    public static byte[] sign(Context context, byte[] input, int callingUid, String argsJson) {
        byte[] signResult;
        try {
            if (argsJson == null) {
                signResult = doSignFull(context, input, callingUid);
            } else {
                signResult = doSign(context, input, callingUid, argsJson);
            }
        } catch (Exception e) {
            PSLog.e(TAG, "doSign failed : " + e.getMessage());
            signResult = new byte[0];
        }

        // Runs on every outcome. It clears the tokens and removes the UID's operation if one is
        // still registered, which covers the continuous path and the early returns of doSignFull
        // that bypass its finally block.
        final OperationArgs operationArgs =
                AuthenticateManager.getInstance().getOperationArgs(callingUid);
        if (operationArgs != null) {
            operationArgs.setFidoAuthAuthToken(null);
            operationArgs.setFidoAuthAuthTokenSignature(null);
            operationArgs.setFidoAuthVerifyToken(null);
            AuthenticateManager.getInstance().removeOperationArgs(callingUid);
        }

        return signResult;
    }

    /**
     * Returns true without doing anything when persistence is not required. Otherwise it checks
     * the operation's server-signed auth token through verifyAuthAuthToken, bound to the hash of
     * the key handle. It writes the resulting verify token with KeyInfoStorage.update, whose
     * result becomes the return value.
     */
    private static boolean tryStoreAuthVerifyToken(
        final Context context, final OperationArgs operationArgs,
        byte[] keyHandle) {
        if (!isNonVolatileFidoAuthVerifyTokenRequired(context, operationArgs)) {
            return true;
        }

        // verifyAuthAuthToken requires exactly 32 bytes here and throws IllegalArgumentException
        // otherwise; that exception passes through doSignFull's finally to sign.
        final byte[] hakkh = Encoding.hash(keyHandle);
        if (hakkh == null || hakkh.length == 0) {
            PSLog.e(TAG, "hakkh is null");
            return false;
        }
        final byte[] authVerifyToken =
            verifyAuthAuthToken(operationArgs, hakkh);
        if (authVerifyToken == null || authVerifyToken.length == 0) {
            PSLog.e(TAG, "avt is invalid");
            return false;
        }
        return KeyInfoStorage.update(operationArgs, authVerifyToken);
    }

    /**
     * Asks the secure side to verify signature over plainData with publicKey and cryptoAlgorithm,
     * together with a user-verification token chosen by userVerifyMethod. Only "Fingerprint" and
     * "Iris" are accepted; the method sets the nonce size, the source of the token and the method
     * code, 2 or 64, in the command. Returns true only on status 0 with a verification value of 1.
     */
    public static boolean verify(
            byte[] cryptoAlgorithm,
            byte[] publicKey,
            byte[] plainData,
            byte[] signature,
            byte[] nonce,
            String userVerifyMethod,
            byte[] userVerifyToken) throws RemoteException {
        PSLog.i(TAG, "verify");

        if (cryptoAlgorithm == null || 0 == cryptoAlgorithm.length) {
            PSLog.e(TAG, "algorithm is invalid");
            return false;
        }

        final TlvUserVerifyMethod tlvUserVerifyMethod;

        short userVerifyMethodShort = 0;

        switch (userVerifyMethod) {
            case "Fingerprint":
                if (nonce == null || 32 != nonce.length) {
                    PSLog.e(TAG, "nonce is invalid");
                    return false;
                }

                // For fingerprint the caller's userVerifyToken is replaced by the result of
                // TzApp.getWrappedObject for the nonce.
                byte[] fingerprintBytes = TzApp.getInstance().getWrappedObject(nonce);
                if(fingerprintBytes.length == 0) {
                    PSLog.e(TAG,"getWrappedObject failed");
                    return false;
                }

                // The wrapped object starts with two little-endian shorts: the first must be 0 and
                // the second non-zero. For example, bytes 00 00 05 00 read as 0 and then 5 and
                // pass, while 01 00 fails the first test.
                ByteBuffer bbFingerprint = ByteBuffer.wrap(fingerprintBytes);
                bbFingerprint.order(ByteOrder.LITTLE_ENDIAN);

                if(bbFingerprint.getShort() != 0) {
                    PSLog.e(TAG,"send request failed");
                    return false;
                }

                if(bbFingerprint.getShort() == 0) {
                    PSLog.e(TAG,"send request failed");
                    return false;
                }

                // skip the two status shorts
                userVerifyToken = Arrays.copyOfRange(fingerprintBytes,4, fingerprintBytes.length);
                userVerifyMethodShort = 2;
                break;
            case "Iris":
                // Iris takes a 108-byte nonce. The first 4 bytes of a supplied token are dropped,
                // and a null or empty token is sent as an empty array.
                if(nonce == null || 108 != nonce.length) {
                    PSLog.e(TAG,"nonce is invalid");
                    return false;
                }

                if (userVerifyToken == null || 0 == userVerifyToken.length) {
                    userVerifyToken = new byte[0];
                } else {
                    userVerifyToken = Arrays.copyOfRange(userVerifyToken, 4, userVerifyToken.length);
                }
                // only the last 32 bytes are used as nonce
                nonce = Arrays.copyOfRange(nonce, nonce.length - 32, nonce.length);
                // From a 108-byte input the kept nonce covers indices 76 to 107.
                userVerifyMethodShort = 64;
                break;
            default:
                PSLog.e(TAG, "verification method is wrong : " + userVerifyMethod);
                return false;
        }

        // Everything from building the TLVs to parsing the response sits in one catch-all, so a
        // builder or parse exception yields false instead of propagating.
        try {
            final TlvCryptoAlgorithm tlvCryptoAlgorithm = TlvCryptoAlgorithm.newBuilder(cryptoAlgorithm).build();
            final TlvPublicKey tlvPublicKey = TlvPublicKey.newBuilder(publicKey).build();
            final TlvPlainData tlvPlainData = TlvPlainData.newBuilder(plainData).build();
            final TlvSignature tlvSignature = TlvSignature.newBuilder(signature).build();
            final TlvNonce tlvNonce = TlvNonce.newBuilder(nonce).build();

            tlvUserVerifyMethod = TlvUserVerifyMethod.newBuilder(userVerifyMethodShort).build();
            final TlvUserVerifyToken tlvUserVerifyToken;
            // Both supported codes wrap the prepared token the same way; any other code throws,
            // and the catch below turns that into false.
            switch(userVerifyMethodShort) {
                case 2:
                    tlvUserVerifyToken = TlvUserVerifyToken.newBuilder(userVerifyToken).build();
                    break;
                case 64:
                    tlvUserVerifyToken = TlvUserVerifyToken.newBuilder(userVerifyToken).build();
                    break;
                default:
                    throw new UnsupportedOperationException("not supported method");
            }
            final byte[] cmd = TlvVerifyCommand.newBuilder(tlvCryptoAlgorithm,
                    tlvPublicKey,
                    tlvPlainData,
                    tlvSignature,
                    tlvNonce,
                    tlvUserVerifyMethod).setTlvUserVerifyToken(tlvUserVerifyToken).build().encode();
            if (cmd == null || 0 == cmd.length) {
                PSLog.e(TAG, "getting command failed");
                return false;
            }

            final byte[] respData = TzApp.getInstance().execSecurely(cmd);
            if (respData.length == 0) {
                PSLog.e(TAG, "failed to securely tz-execute");
                return false;
            }

            final TlvVerifyResponse resp = new TlvVerifyResponse(respData);

            final short statusCode = resp.getTlvStatusCode().getStatusCode();

            if (statusCode != 0) {
                PSLog.e(TAG, "process failed : " + statusCode);
                return false;
            }
            // Any verification value other than 1 is reported as false, even though the command
            // itself succeeded.
            return resp.getTlvVerification().getVerification() == 1;
        } catch (Exception e) {
            PSLog.e(TAG, "generate key pair failed : " + e.getMessage());
            return false;
        }

    }

    /**
     * Rebuilds the full-path nonce and access token from the operation. It then checks the
     * server's auth-token assertion through TokenVerifyHelper with continuousNonceHash =
     * hash(accessToken || keyHandleHash), the same form doSignContinuous uses as its nonce. The
     * bytes returned, or an empty array after a failed hash, are what tryStoreAuthVerifyToken
     * persists.
     */
    private static byte[] verifyAuthAuthToken(
        final OperationArgs operationArgs,
        final byte[] keyHandleHash) {
        // These throw IllegalArgumentException for empty event ids, a missing auth token or
        // signature, or a key-handle hash that is not 32 bytes; a null event id throws
        // NullPointerException instead.
        Preconditions.checkArgument(operationArgs.getSamsungEventId().length() > 0);
        Preconditions.checkArgument(operationArgs.getSvcEventId().length() > 0);
        Preconditions.checkArgument((operationArgs.getFidoAuthAuthToken() != null &&
             operationArgs.getFidoAuthAuthToken().length > 0));
        Preconditions.checkArgument((operationArgs.getFidoAuthAuthTokenSignature() != null &&
             operationArgs.getFidoAuthAuthTokenSignature().length > 0));
        Preconditions.checkArgument((keyHandleHash != null && 32 == keyHandleHash.length));

        // generate the nonce
        final byte[] fullNonce = Encoding.hash((operationArgs.getSamsungEventId() +
                                                operationArgs.getSvcEventId()).getBytes(Charset.forName("UTF-8")));

        if (fullNonce == null || 32 != fullNonce.length) {
            PSLog.e(TAG, "fullNonce is null");
            return new byte[0];
        }

        final TlvNonce nonce = TlvNonce.newBuilder(fullNonce).build();

        // generate the accessToken
        final byte[] accessToken = Encoding.hash(
            (operationArgs.getAppCertHash() +
             operationArgs.getPartnerGroupId() +
             operationArgs.getSvcUserId()).getBytes(Charset.forName("UTF-8")));
        if (accessToken == null || 0 == accessToken.length) {
            PSLog.e(TAG, "accessToken is null");
            return new byte[0];
        }

        // accessToken goes first and the 32-byte keyHandleHash after it; if accessToken is also 32
        // bytes, the 64-byte buffer is filled exactly.
        final byte[] continuousNonce = new byte[64];
        System.arraycopy(accessToken, 0, continuousNonce, 0, accessToken.length);
        System.arraycopy(keyHandleHash, 0, continuousNonce, accessToken.length, keyHandleHash.length);

        final byte[] continuousNonceHash = Encoding.hash(continuousNonce);
        if (continuousNonceHash == null || 32 != continuousNonceHash.length) {
            PSLog.e(TAG, "continuousNonce is null");
            return new byte[0];
        }

        final TlvAuthAuthToken authAuthToken =
            TlvAuthAuthToken.newBuilder(operationArgs.getFidoAuthAuthToken()).build();
        final TlvSignature signature =
            TlvSignature.newBuilder(operationArgs.getFidoAuthAuthTokenSignature()).build();

        PSLog.v(TAG, "serverCert = " + SettingStorage.getServerCert());
        PSLog.v(TAG, "serviceRootCert = " + SettingStorage.getServiceRootCert());
        // The server certificate is added first, then the service root certificate, each decoded
        // from Base64 text in SettingStorage; invalid Base64 makes BaseEncoding throw
        // IllegalArgumentException.
        final List<TlvCertificate> certs = new ArrayList<>();
        certs.add(TlvCertificate.newBuilder(
                      BaseEncoding.base64().decode(SettingStorage.getServerCert())
                                  ).build());
        certs.add(TlvCertificate.newBuilder(
                      BaseEncoding.base64().decode(SettingStorage.getServiceRootCert())
                                  ).build());

        // The assertion carries the full nonce, the auth token, its signature and the
        // certificates, while continuousNonceHash is passed separately; the helper's result is
        // returned unchanged.
        return TokenVerifyHelper.verifyAuthAuthToken(
            TlvServerAuthAuthTokenAssertion.newBuilder(nonce,
                                                       authAuthToken,
                                                       signature,
                                                       certs)
                .build()
                .encode(), continuousNonceHash);
    }
}
