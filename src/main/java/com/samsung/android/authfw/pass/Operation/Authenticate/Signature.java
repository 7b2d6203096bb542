/*
 * Signs caller data inside a TrustZone trusted application and verifies biometric-bound signatures
 * there. The public sign entry goes through doSign, which picks one of two paths. The full path
 * uses the caller's pending AuthenticateOperation. The continuous path reuses an auth verify token
 * that tryStoreAuthVerifyToken saved into KeyInfo, through verifyAuthAuthToken, after an earlier
 * full signature. Each TrustZone exchange runs under a lock on Object.class in one order:
 * initialize the TA, send one encoded TLV command, terminate the TA, then parse the TLV response;
 * the signing paths open a DRK session first. sign clears and removes the caller's pending
 * operation afterwards, whichever path ran, so each operation serves a single signing call.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.a.a.TrustZoneClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Database.AppInfo.AppInfoStorageManager;
import com.samsung.android.authfw.pass.Database.KeyInfo.KeyInfo;
import com.samsung.android.authfw.pass.Database.KeyInfo.KeyInfoStorageManager;
import com.samsung.android.authfw.pass.Networks.Message.WhiteListAppInfo;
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
import com.samsung.android.authfw.pass.Operation.state.Device;
import com.samsung.android.authfw.pass.common.KeyScheme;
import com.samsung.android.authfw.pass.common.PolicyScheme;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.args.AuthenticateArgs;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.permission.LicenseHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static methods. Shared state is reached through getInstance: the pending-operation
 * map in AuthenticateManager, the KeyInfo and app-info stores, and the TrustZoneClient.
 */
public class Signature {
    private static final String TAG = Signature.class.getSimpleName();

    /**
     * Picks the signing path from args. Null args, args without additional data, and additional
     * data that fails to parse all go to doSignFull. Parseable additional data must pass
     * isAdditionalDataAllowed and carry keyScheme 1 (full) or 2 (continuous); anything else gives
     * an empty array.
     */
    private static byte[] doSign(Context context, byte[] input_data, int caller_uid, String args) {
        PSLog.i(TAG, "bs");
        byte[] siganture = new byte[0];
        if (args == null) {
            return doSignFull(context, input_data, caller_uid);
        }
        AuthenticateArgs authenticateArgs;
        try {
            authenticateArgs = AuthenticateArgs.fromJson(args);
        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.e(TAG, "authenticateArgs is invalid");
            // Unparseable args JSON ends with an empty result and no fallback, unlike unparseable
            // additional data below, which falls back to the full path.
            return siganture;
        }
        String additional_data = authenticateArgs.getAdditionalData();
        if (additional_data != null && additional_data.length() != 0) {
            AdditionalData data;
            try {
                data = AdditionalData.fromJson(additional_data);
            } catch (IllegalArgumentException | NullPointerException e) {
                PSLog.v(TAG, "additionalData is invalid");
                // Parse failure of the additional data is treated like its absence: the full path
                // runs.
                return doSignFull(context, input_data, caller_uid);
            }
            if (!isAdditionalDataAllowed(context, authenticateArgs, caller_uid, data.getAppId())) {
                PSLog.e(TAG, "additionalData is not allowed");
                return siganture;
            }
            // KeyScheme.contains checks the raw string, while the integer parsed below chooses the
            // path. Example: "2" gives scheme 2 and the continuous path, "1" the full path, "3"
            // has both bits and is rejected next.
            if (KeyScheme.contains(data.getKeyScheme()) == false) {
                PSLog.e(TAG, "keyScheme is invalid 1");
                return siganture;
            }
            int scheme = 0;
            try {
                scheme = Integer.valueOf(data.getKeyScheme());
            } catch (NumberFormatException e) {
                // an unparsable scheme stays 0 and is rejected below
            }
            // both scheme bits set at once is not allowed
            if ((scheme & 2) == 2 && (scheme & 1) == 1) {
                PSLog.e(TAG, "keyScheme is invalid 2");
                return siganture;
            }
            // Equality tests, not bit tests, pick the path, so only exactly 2 or 1 get through.
            if (scheme == 2) {
                return doSignContinuous(context, input_data, caller_uid, authenticateArgs);
            }
            if (scheme == 1) {
                return doSignFull(context, input_data, caller_uid);
            }
            // Reached by scheme 0 (including a parse failure) and by any other value that
            // KeyScheme.contains accepted but that is neither 1 nor 2.
            PSLog.e(TAG, "keyScheme is invalid 3");
            return siganture;
        }
        // Additional data is null or empty here, so the full path runs.
        PSLog.v(TAG, "additionalData is invalid");
        return doSignFull(context, input_data, caller_uid);
    }

    /**
     * Signs without using a pending operation. The auth verify token is the one stored in KeyInfo
     * by tryStoreAuthVerifyToken. The nonce is hashed from the access token and key-handle hash
     * rather than from event ids, built the same way as continuousNonce in verifyAuthAuthToken.
     */
    private static byte[] doSignContinuous(Context context, byte[] input_data, int caller_uid,
            AuthenticateArgs authenticateArgs) {
        PSLog.i(TAG, "bsc");
        TrustZoneClient tzClient = TrustZoneClient.getInstance(context);
        byte[] siganture = new byte[0];
        boolean status_error = true;
        boolean status_taInit = false;
        boolean status_taTerminate = false;
        if (input_data == null || input_data.length == 0) {
            PSLog.e(TAG, "input data is invalid");
            return siganture;
        }
        // An existing operation is only logged; this method neither uses nor removes it, but sign
        // removes it afterwards.
        if (AuthenticateManager.getInstance().getOperationMap(caller_uid) != null) {
            PSLog.w(TAG, "operation is existing");
        }

        PolicyScheme policyScheme;
        if (authenticateArgs == null) {
            PSLog.e(TAG, "authenticateArgs is invalid");
            return siganture;
        }
        // checkArgument throws IllegalArgumentException on a null field. It escapes this method
        // and is caught in sign, which then returns an empty array.
        Preconditions.checkArgument(authenticateArgs.getAuthenticator() != null, "getAuthenticator failed");
        Preconditions.checkArgument(authenticateArgs.getSvcEventId() != null, "getSvcEventId failed");
        Preconditions.checkArgument(authenticateArgs.getSvcUserId() != null, "getSvcUserId failed");
        Preconditions.checkArgument(authenticateArgs.getAdditionalData() != null, "getAdditionalData failed");

        String additional_data = authenticateArgs.getAdditionalData();
        // Null is already excluded by the checks above; this test adds the empty-string case.
        if (additional_data == null || additional_data.length() == 0) {
            PSLog.e(TAG, "additionalData is invalid");
            return siganture;
        }
        AdditionalData data;
        try {
            data = AdditionalData.fromJson(additional_data);
        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.e(TAG, "additionalData is invalid");
            return siganture;
        }
        if (!isAdditionalDataAllowed(context, authenticateArgs, caller_uid, data.getAppId())) {
            PSLog.e(TAG, "additionalData is not allowed");
            return siganture;
        }
        if (!KeyScheme.contains(data.getKeyScheme())) {
            PSLog.e(TAG, "keyScheme is invalid 1");
            return siganture;
        }
        int scheme = 0;
        try {
            scheme = Integer.valueOf(data.getKeyScheme());
        } catch (NumberFormatException e) {
        }
        // Only scheme 2 is allowed on this path; the continuous key type set here is sent as the
        // TlvKeyPolicy of the command.
        if (scheme != 2) {
            PSLog.e(TAG, "keyScheme is invalid 2");
            return siganture;
        } else {
            policyScheme = PolicyScheme.newBuilder().setKeyTypeContinuous().build();
        }
        // Several packages can share one uid, so all of them are fetched; null or none ends the
        // call.
        String[] packageNames = context.getPackageManager().getPackagesForUid(caller_uid);
        if (packageNames == null || packageNames.length == 0) {
            PSLog.e(TAG, "packageNameList is null");
            return siganture;
        }
        String appGroupId = null;
        String packageName = null;
        // When the app id is in the app-info store, its registered package must be one of the
        // caller's packages. Its app group id then replaces the app id in the key lookup and the
        // access token.
        WhiteListAppInfo wlai = AppInfoStorageManager.getInstance().getApplicationInfo(
                authenticateArgs.getAppId());
        if (wlai != null) {
            boolean packageMatched = false;
            for (String curPkgName : packageNames) {
                if (wlai.getPackageName().equals(curPkgName)) {
                    packageMatched = true;
                    break;
                }
            }
            if (packageMatched) {
                packageName = wlai.getPackageName();
                appGroupId = wlai.getAppGroupId();
            } else {
                PSLog.e(TAG, "package is not matched");
                return siganture;
            }
        } else {
            // Without a store entry, the first package reported for the uid supplies the cert, and
            // the app id itself is used in place of a group id.
            packageName = packageNames[0];
        }
        // The app's cert string is part of both the key identity and the access token, so an empty
        // cert stops signing.
        String pkgCert = LicenseHelper.getAppCertByPkgName(context, packageName);
        if (pkgCert == null || pkgCert.length() == 0) {
            PSLog.e(TAG, "app Cert is null!");
            return siganture;
        }
        // The lookup key has the same four fields that tryStoreAuthVerifyToken writes with: group
        // or app id, cert, service user id and authenticator.
        KeyInfo keyInfo = KeyInfoStorageManager.getInstance().getMatchedKeyInfo(
                new KeyInfo(
                        appGroupId == null ? authenticateArgs.getAppId() : appGroupId,
                        pkgCert,
                        authenticateArgs.getSvcUserId(),
                        authenticateArgs.getAuthenticator()));
        if (keyInfo == null) {
            PSLog.e(TAG, "mkif is null");
            return siganture;
        }
        // The stored auth token and key handle are Base64 strings; an empty decode of either ends
        // the call with an empty result.
        byte[] avt = Encoding.Base64.decode(keyInfo.getAuthToken());
        if (avt == null || avt.length == 0) {
            PSLog.e(TAG, "avt is invalid");
            return siganture;
        }
        byte[] kkh = Encoding.Base64.decode(keyInfo.getKeyHandle());
        if (kkh == null || kkh.length == 0) {
            PSLog.e(TAG, "akkh is null");
            return siganture;
        }
        // Access token = hash of certificate + app id + service user id, as UTF-8. Here the app
        // group id is used when present, as in the key lookup above, doSignFull and verifyAuthAuthToken.
        byte[] accessToken = Encoding.hash((pkgCert + (appGroupId == null ? authenticateArgs.getAppId() : appGroupId) + authenticateArgs.getSvcUserId()).getBytes(Charset.forName("UTF-8")));
        if (accessToken == null || accessToken.length == 0) {
            PSLog.e(TAG, "accessToken is null");
            return siganture;
        }
        // The key-handle hash forms the second half of the nonce input.
        byte[] hakkh = Encoding.hash(kkh);
        if (hakkh == null || hakkh.length == 0) {
            PSLog.e(TAG, "hakkh is null");
            return siganture;
        }
        // Layout is bytes 0 to 31 for the access token and 32 to 63 for the key-handle hash, when
        // both hashes are 32 bytes. A shorter hash leaves zero bytes; a longer one makes arraycopy
        // throw IndexOutOfBoundsException, which sign catches.
        byte[] combined = new byte[64];
        System.arraycopy(accessToken, 0, combined, 0, accessToken.length);
        System.arraycopy(hakkh, 0, combined, accessToken.length, hakkh.length);

        // A nonce other than 32 bytes is refused, the same length demanded in doSignFull and
        // verifyAuthAuthToken.
        byte[] nonce = Encoding.hash(combined);
        if (nonce == null || 32 != nonce.length) {
            PSLog.e(TAG, "nonce is null");
            return siganture;
        }
        // Serializes TrustZone use with verify, doSignFull and any other code that locks
        // Object.class, so TA init, command and terminate of two calls never interleave.
        synchronized (Object.class) {
            PSLog.i(TAG, "bsc start");
            // check OperationDRK support
            if (!tzClient.openDrkSession()) {
                // With no DRK session nothing else runs; status_error stays true and the result is
                // empty.
                PSLog.e(TAG, "DRK is not supported");
            } else {
                // check TA app
                String tzAppPath = Device.getTzAppPath();
                if (!tzClient.initializeTa(tzAppPath)) {
                    PSLog.e(TAG, "TA init failed");
                } else {
                    // From here on the TA must be terminated, either right after the response or
                    // in the cleanup below.
                    status_taInit = true;

                    // prepare command
                    TlvBaseSignCommand command = TlvBaseSignCommand.newBuilder(
                            TlvNonce.newBuilder(nonce).build(),
                            TlvAuthVerifyToken.newBuilder(avt).build(),
                            TlvKeyPolicy.newBuilder(policyScheme.getPolicy()).build(),
                            TlvAccessToken.newBuilder(accessToken).build(),
                            TlvAttestKeyKeyHandle.newBuilder(kkh).build(),
                            TlvPlainData.newBuilder(input_data).build()).build();
                    // The command carries the nonce, stored verify token, key policy, access
                    // token, key handle and caller data; an empty encoding skips the send.
                    byte[] commandBuffer = command.encode();
                    if (commandBuffer == null || commandBuffer.length == 0) {
                        PSLog.e(TAG, "getting command failed");
                    } else {
                        // request
                        byte[] processedData = tzClient.sendCommand(commandBuffer);
                        if (processedData == null || processedData.length == 0) {
                            PSLog.e(TAG, "process failed");
                        } else {
                            // terminate TZ
                            if (!tzClient.terminateTa()) {
                                PSLog.e(TAG, "TA terminate failed");
                            }
                            // Set even when terminateTa reports failure, so the cleanup below does
                            // not try to terminate again.
                            status_taTerminate = true;

                            // process response
                            TlvBaseSignResponse response = new TlvBaseSignResponse(processedData);
                            // Status 0 is success; any other code leaves status_error true and the
                            // signature empty.
                            short statusCode = response.getTlvStatusCode().getStatusCode();
                            if (statusCode != 0) {
                                PSLog.e(TAG, "process failed : " + statusCode);
                            } else {
                                TlvSignature sign = response.getTlvSignature();
                                siganture = sign.getSignature();
                                status_error = false;
                            }
                        }
                    }
                }
            }
            // finish TZ
            if (status_taInit && !status_taTerminate) {
                // Runs when the TA was initialized but no response arrived, so the TA is closed
                // before the lock is released.
                if (!tzClient.terminateTa()) {
                    PSLog.e(TAG, "TA terminate failed");
                }
            }
            // On error a fresh empty array is returned; on success the clone gives the caller its
            // own copy of the response bytes.
            if (status_error) {
                siganture = new byte[0];
            } else {
                siganture = siganture.clone();
            }
        }
        return siganture;
    }

    /**
     * Signs with the pending AuthenticateOperation for the caller uid. It uses that operation's
     * auth verify token, a nonce hashed from the server and service event ids, and an access token
     * hashed from cert, app group id and service user id. On success it may persist a verify token
     * for continuous signing. It then clears the operation's tokens and removes the operation.
     */
    private static byte[] doSignFull(Context context, byte[] input_data, int caller_uid) {
        PSLog.i(TAG, "bsf");
        TrustZoneClient tzClient = TrustZoneClient.getInstance(context);
        byte[] siganture = new byte[0];
        boolean status_error = true;
        boolean status_taInit = false;
        boolean status_taTerminate = false;
        if (input_data == null || input_data.length == 0) {
            PSLog.e(TAG, "input data is null");
            return siganture;
        }
        AuthenticateOperation operation = AuthenticateManager.getInstance().getOperationMap(
                caller_uid);
        // Without a pending operation for this uid there is nothing to sign with; it must be
        // registered before sign is called.
        if (operation == null) {
            PSLog.e(TAG, "operation is null");
            return siganture;
        }
        byte[] avt = operation.getFidoAuthVerifyToken();
        if (avt == null || avt.length == 0) {
            PSLog.e(TAG, "avt is invalid");
            return siganture;
        }
        // Example: server event id "s1" and service event id "e1" hash the UTF-8 bytes of "s1e1".
        // verifyAuthAuthToken rebuilds this value as fullNonce.
        byte[] nonce = Encoding.hash((operation.getServerEventId() + operation.getSvcEventId()).getBytes(Charset.forName("UTF-8")));
        // Only null is caught here; the 32-byte length is checked inside the lock.
        if (nonce == null) {
            PSLog.e(TAG, "nonce is null");
            return siganture;
        }
        // Same concatenation order as in doSignContinuous and verifyAuthAuthToken; the hashes stay
        // equal across the paths only while all three keep that order.
        byte[] accessToken = Encoding.hash((operation.getApplicationCert() + operation.getAppGroupId() + operation.getSvcUserId()).getBytes(Charset.forName("UTF-8")));
        if (accessToken == null || accessToken.length == 0) {
            PSLog.e(TAG, "accessToken is invalid");
            return siganture;
        }
        // The group id is used as is here, with no fallback to the app id as in doSignContinuous.
        KeyInfo keyInfo = KeyInfoStorageManager.getInstance().getMatchedKeyInfo(
                new KeyInfo(operation.getAppGroupId(), operation.getApplicationCert(),
                        operation.getSvcUserId(), operation.getAuthenticator()));
        if (keyInfo == null) {
            PSLog.e(TAG, "mkif is null");
            return siganture;
        }
        byte[] kkh = Encoding.Base64.decode(keyInfo.getKeyHandle());
        if (kkh == null || kkh.length == 0) {
            PSLog.e(TAG, "akkh is null");
            return siganture;
        }
        synchronized (Object.class) {
            PSLog.i(TAG, "bsf start");
            // check nonce
            if (nonce.length != 32) {
                // A nonce other than 32 bytes skips every TrustZone call, so status_error stays
                // true.
                PSLog.e(TAG, "nonce is invalid");
            } else {
                // check OperationDRK support
                if (!tzClient.openDrkSession()) {
                    PSLog.e(TAG, "DRK is not supported");
                } else {
                    // check TA app
                    String tzAppPath = Device.getTzAppPath();
                    if (!tzClient.initializeTa(tzAppPath)) {
                        PSLog.e(TAG, "TA init failed");
                    } else {
                        status_taInit = true;

                        // prepare command
                        TlvBaseSignCommand command = TlvBaseSignCommand.newBuilder(
                                TlvNonce.newBuilder(nonce).build(),
                                TlvAuthVerifyToken.newBuilder(avt).build(),
                                TlvKeyPolicy.newBuilder(PolicyScheme.newBuilder().build().getPolicy()).build(),
                                TlvAccessToken.newBuilder(accessToken).build(),
                                TlvAttestKeyKeyHandle.newBuilder(kkh).build(),
                                TlvPlainData.newBuilder(input_data).build()).build();
                        // Same command layout as the continuous path, but the policy comes from a
                        // PolicyScheme built with no options instead of setKeyTypeContinuous.
                        byte[] commandBuffer = command.encode();
                        if (commandBuffer == null || commandBuffer.length == 0) {
                            PSLog.e(TAG, "getting command failed");
                        } else {
                            // request
                            byte[] processedData = tzClient.sendCommand(commandBuffer);
                            if (processedData == null || processedData.length == 0) {
                                PSLog.e(TAG, "process failed");
                            } else {
                                // terminate TZ
                                if (!tzClient.terminateTa()) {
                                    PSLog.e(TAG, "TA terminate failed");
                                }
                                status_taTerminate = true;

                                // process response
                                TlvBaseSignResponse response = new TlvBaseSignResponse(
                                        processedData);
                                short statusCode = response.getTlvStatusCode().getStatusCode();
                                if (statusCode != 0) {
                                    PSLog.e(TAG, "process failed : " + statusCode);
                                } else {
                                    TlvSignature sign = response.getTlvSignature();
                                    siganture = sign.getSignature();
                                    status_error = false;
                                }
                            }
                        }
                    }
                }
            }
            // finish TZ
            if (status_taInit && !status_taTerminate) {
                if (!tzClient.terminateTa()) {
                    PSLog.e(TAG, "TA terminate failed");
                }
            }
            // A good signature is returned only if tryStoreAuthVerifyToken also succeeds; a failed
            // store turns it into an empty array.
            if (status_error) {
                siganture = new byte[0];
            } else {
                // An exception thrown in verifyAuthAuthToken leaves this method before the cleanup
                // below, after the TA is already terminated; sign then catches it and does the
                // cleanup.
                if (tryStoreAuthVerifyToken(operation, kkh)) {
                    siganture = siganture.clone();
                } else {
                    siganture = new byte[0];
                }
            }
        }

        // Reached on success and on every failure inside the lock; the early returns above skip
        // it, but sign repeats the same clearing.
        operation.setFidoAuthAuthToken(null);
        operation.setFidoAuthAuthTokenSignature(null);
        operation.setFidoAuthVerifyToken(null);
        AuthenticateManager.getInstance().removeOperationMap(caller_uid);
        return siganture;
    }

    /**
     * True only when the request app id is non-empty and equals the app id inside the additional
     * data. A package of the caller uid, taken with its cert, must also match a stored app entry
     * with that same app id. A null package list or an empty one, where the loop never runs,
     * returns false.
     */
    private static boolean isAdditionalDataAllowed(Context context, AuthenticateArgs req_auth_data,
            int caller_uid, String additional_data_appId) {
        boolean foundApp = false;
        if (req_auth_data == null || req_auth_data.getAppId() == null
                || req_auth_data.getAppId().length() == 0) {
            PSLog.e(TAG, "authenticateArgs is null");
        } else if (additional_data_appId == null) {
            PSLog.e(TAG, "appId is null");
        } else if (!req_auth_data.getAppId().equals(additional_data_appId)) {
            PSLog.e(TAG, "appId is invalid");
        } else {
            String[] packageNames = context.getPackageManager().getPackagesForUid(
                    caller_uid);
            if (packageNames == null) {
                PSLog.e(TAG, "packageNames is null");
            } else {
                for (String packageName : packageNames) {
                    String appCert = LicenseHelper.getAppCertByPkgName(context, packageName);
                    PSLog.d(TAG, "Caller is [" + packageName + "][" + appCert + "]");
                    // The stored-entry lookup takes both the package name and its cert. The loop
                    // stops at the first entry whose app id matches and logs a denial for each
                    // package checked before it.
                    WhiteListAppInfo wlai = AppInfoStorageManager.getInstance().getMatchedAppInfo(
                            packageName, appCert);
                    if (wlai != null && wlai.getAppId().equals(additional_data_appId)) {
                        foundApp = true;
                        PSLog.d(TAG, "Grant - DB");
                        break;
                    }
                    PSLog.w(TAG, "Denied[" + packageName + "]");
                }
            }
        }
        return foundApp;
    }

    /**
     * Public signing entry. Any exception from the chosen path, including IllegalArgumentException
     * from Preconditions, is logged, and an empty array is returned.
     */
    public static byte[] sign(Context context, byte[] inputData, int callerUid, String args) {
        byte[] processedData = new byte[0];
        try {
            processedData = doSign(context, inputData, callerUid, args);
        } catch (Exception e) {
            PSLog.e(TAG, "doSign failed : " + e.getMessage());
        }
        // Runs whichever path ran and whatever the outcome, so a later full signature needs a
        // newly registered operation.
        AuthenticateOperation operation = AuthenticateManager.getInstance().getOperationMap(callerUid);
        if (operation != null) {
            operation.setFidoAuthAuthToken(null);
            operation.setFidoAuthAuthTokenSignature(null);
            operation.setFidoAuthVerifyToken(null);
            AuthenticateManager.getInstance().removeOperationMap(callerUid);
        }
        return processedData;
    }

    /**
     * Returns true with no work when the operation does not ask for a non-volatile verify token.
     * Otherwise it gets a token bound to the key-handle hash from verifyAuthAuthToken and writes
     * it, Base64-encoded, into KeyInfo. That entry is keyed by group id, cert, service user id and
     * authenticator, and updateKeyInfo's result is returned. doSignContinuous reads this token
     * back later.
     */
    private static boolean tryStoreAuthVerifyToken(AuthenticateOperation operation, byte[] keyHandle) {
        KeyInfo keyInfo;
        if (!operation.isNonVolatileFidoAuthVerifyTokenRequired()) {
            return true;
        }
        // verifyAuthAuthToken demands a 32-byte hash and throws IllegalArgumentException for any
        // other length.
        byte[] hakkh = Encoding.hash(keyHandle);
        if (hakkh == null || hakkh.length == 0) {
            PSLog.e(TAG, "hakkh is null");
            return false;
        }
        // An empty token means a wrong-length hash inside verifyAuthAuthToken or an empty result
        // from the operation; nothing is stored then.
        byte[] avt = verifyAuthAuthToken(operation, hakkh);
        if (avt == null || avt.length == 0) {
            PSLog.e(TAG, "avt is invalid");
            return false;
        }
        keyInfo = new KeyInfo(operation.getAppGroupId(), operation.getApplicationCert(),
                operation.getSvcUserId(), operation.getAuthenticator());
        keyInfo.setAuthToken(Encoding.Base64.encode(avt));
        PSLog.v(TAG, "keyInfo : " + keyInfo.toString());
        return KeyInfoStorageManager.getInstance().updateKeyInfo(keyInfo);
    }

    /**
     * Checks a signature inside the TA together with a biometric user-verify token. "Fingerprint"
     * needs a 32-byte nonce and a token fetched from the TrustZone client. "Iris" needs a 108-byte
     * scan block plus the caller's metadata. Returns true only when the TA answers status 0 and a
     * verification byte of 1; any failure gives false.
     */
    public static boolean verify(Context context, byte[] algorithm, byte[] signerPublicKeyBuffer,
            byte[] plainData, byte[] signature, byte[] nonce, String method,
            byte[] verificationMetaData) {
        TrustZoneClient tzClient = TrustZoneClient.getInstance(context);
        synchronized (Object.class) {
            PSLog.i(TAG, "verify");
            boolean status_error = true;
            boolean status_taInit = false;
            boolean status_taTerminate = false;
            // Kept for the failure log only; the return value depends on status_error and
            // verificationResult.
            short resultCode = 0;
            byte verificationResult = 0;
            try {
                if (algorithm == null || algorithm.length == 0) {
                    PSLog.e(TAG, "algorithm is invalid");
                } else {
                    boolean methodChecked = false;
                    // A null method makes this String switch throw NullPointerException, which the
                    // catch below turns into false.
                    switch (method) {
                        case "Fingerprint":
                            if (nonce == null || nonce.length != 32) {
                                PSLog.e(TAG, "nonce is invalid");
                            } else {
                                methodChecked = true;
                            }
                            break;
                        case "Iris":
                            if (nonce == null || nonce.length != 108) {
                                PSLog.e(TAG, "nonce is invalid");
                            } else {
                                methodChecked = true;
                            }
                            break;
                        default:
                            PSLog.e(TAG, "verification method is wrong : " + method);
                            break;
                    }
                    if (methodChecked) {
                        String tzAppPath = Device.getTzAppPath();
                        // Unlike the signing paths, no DRK session is opened before the TA is
                        // initialized.
                        if (!tzClient.initializeTa(tzAppPath)) {
                            PSLog.e(TAG, "TA init failed");
                        } else {
                            status_taInit = true;
                            short verifyMethod = 0;
                            short metaHeader;
                            byte[] metaData = null;
                            // Fingerprint sends the whole 32-byte nonce; Iris replaces it with a
                            // slice below.
                            byte[] scanData = nonce;
                            switch (method) {
                                case "Fingerprint": {
                                    // The token is read as little-endian shorts: offset 0 must be
                                    // 0 and offset 2 non-zero, and bytes from offset 4 become the
                                    // user-verify token. Example: 00 00 05 00 AA BB reads 0 then 5
                                    // and yields AA BB. Under four bytes makes getShort throw
                                    // BufferUnderflowException, caught below as false.
                                    byte[] verifyData = tzClient.getFingerprintToken(nonce);
                                    if (verifyData == null || verifyData.length == 0) {
                                        PSLog.e(TAG, "send request failed");
                                    } else {
                                        ByteBuffer metaByteData = ByteBuffer.wrap(verifyData);
                                        metaByteData.order(ByteOrder.LITTLE_ENDIAN);
                                        metaHeader = metaByteData.getShort();
                                        if (metaHeader != 0) {
                                            PSLog.e(TAG, "send request failed");
                                        } else {
                                            metaHeader = metaByteData.getShort();
                                            if (metaHeader == 0) {
                                                PSLog.e(TAG, "send request failed");
                                            } else {
                                                metaData = Arrays.copyOfRange(verifyData, 4, verifyData.length);
                                                verifyMethod = 2;
                                            }
                                        }
                                    }
                                    break;
                                }
                                case "Iris":
                                    // Null or empty metadata sends an empty token; otherwise the
                                    // first four bytes are dropped. One to three bytes make
                                    // copyOfRange throw IllegalArgumentException, which ends as
                                    // false.
                                    if (verificationMetaData == null || verificationMetaData.length == 0) {
                                        metaData = new byte[0];
                                    } else {
                                        metaData = Arrays.copyOfRange(verificationMetaData, 4,
                                                verificationMetaData.length);
                                    }
                                    // the last 32 bytes of the scan data serve as nonce
                                    scanData = Arrays.copyOfRange(nonce, nonce.length - 32, nonce.length);
                                    // Example: a 108-byte nonce yields bytes 76 through 107 as the
                                    // nonce TLV.
                                    verifyMethod = 64;
                                    break;
                                default:
                                    PSLog.e(TAG, "not supported method");
                                    break;
                            }

                            // verifyMethod stays 0 when the fingerprint token was rejected, so no
                            // command is sent and the result is false.
                            if (verifyMethod != 0) {
                                TlvCryptoAlgorithm tlvAlgo = TlvCryptoAlgorithm.newBuilder(algorithm).build();
                                TlvPublicKey tlvPublicKey = TlvPublicKey.newBuilder(signerPublicKeyBuffer)
                                        .build();
                                TlvPlainData tlvData = TlvPlainData.newBuilder(plainData).build();
                                TlvSignature tlvSignature = TlvSignature.newBuilder(signature).build();
                                TlvNonce tlvScanData = TlvNonce.newBuilder(scanData).build();
                                TlvUserVerifyMethod tlvUserVerifyMethod = TlvUserVerifyMethod.newBuilder(
                                        verifyMethod).build();
                                TlvUserVerifyToken userVerifyToken;
                                // verifyMethod is only 2 or 64 at this point, and both build the
                                // token the same way, so the default branch is never reached.
                                switch (verifyMethod) {
                                    case 2:
                                        userVerifyToken = TlvUserVerifyToken.newBuilder(metaData).build();
                                        break;
                                    case 64:
                                        userVerifyToken = TlvUserVerifyToken.newBuilder(metaData).build();
                                        break;
                                    default:
                                        throw new UnsupportedOperationException("not supported method");
                                }
                                // The command holds the algorithm, public key, plain data,
                                // signature, scan data and verify method, plus the user-verify
                                // token attached through the setter.
                                TlvVerifyCommand command = TlvVerifyCommand.newBuilder(tlvAlgo,
                                        tlvPublicKey, tlvData, tlvSignature, tlvScanData, tlvUserVerifyMethod)
                                        .setTlvUserVerifyToken(userVerifyToken).build();
                                byte[] commandBuffer = command.encode();
                                if (commandBuffer == null || commandBuffer.length == 0) {
                                    PSLog.e(TAG, "getting command failed");
                                } else {
                                    byte[] processedData = tzClient.sendCommand(commandBuffer);
                                    if (processedData == null || processedData.length == 0) {
                                        PSLog.e(TAG, "process failed");
                                    } else {
                                        // terminate TZ
                                        if (!tzClient.terminateTa()) {
                                            PSLog.e(TAG, "TA terminate failed");
                                        }
                                        // Set even if terminateTa fails, so the cleanup does not
                                        // terminate a second time.
                                        status_taTerminate = true;

                                        TlvVerifyResponse response = new TlvVerifyResponse(processedData);
                                        // A non-zero status ends as false without reading the
                                        // verification field.
                                        resultCode = response.getTlvStatusCode().getStatusCode();
                                        if (resultCode != 0) {
                                            PSLog.e(TAG, "process failed : " + resultCode);
                                        } else {
                                            // Only a verification byte of 1 counts as verified at
                                            // the return below.
                                            verificationResult = response.getTlvVerification().getVerification();
                                            status_error = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                PSLog.e(TAG, "generate key pair failed : " + e.getMessage());
            }
            // finish TZ
            if (status_taInit && !status_taTerminate) {
                // Also covers an exception thrown after the TA was initialized, because this
                // cleanup sits outside the try.
                if (!tzClient.terminateTa()) {
                    PSLog.e(TAG, "TA terminate failed");
                }
            }
            return status_error ? false : verificationResult == 1;
        }
    }

    /**
     * Builds a server auth-token assertion from the operation's auth token, its signature and two
     * certificates. The operation verifies it against continuousNonce, and the bytes it returns
     * are what tryStoreAuthVerifyToken stores. Missing inputs throw IllegalArgumentException from
     * the checks; a wrong-length hash returns an empty array.
     */
    private static byte[] verifyAuthAuthToken(AuthenticateOperation operation, byte[] keyHandleHash) {
        byte[] bytes;
        Preconditions.checkArgument(operation.getServerEventId() != null && operation.getServerEventId().length() > 0);
        Preconditions.checkArgument(operation.getSvcEventId() != null && operation.getSvcEventId().length() > 0);
        Preconditions.checkArgument(operation.getFidoAuthAuthToken() != null && operation.getFidoAuthAuthToken().length > 0);
        Preconditions.checkArgument(operation.getFidoAuthAuthTokenSignature() != null && operation.getFidoAuthAuthTokenSignature().length > 0);
        // The key-handle hash must be exactly 32 bytes, so that it fills the second half of the
        // 64-byte combined buffer.
        Preconditions.checkArgument(keyHandleHash != null && 32 == keyHandleHash.length);
        // Same value as the nonce in doSignFull; it goes into the assertion as its nonce TLV.
        byte[] fullNonce = Encoding.hash((operation.getServerEventId() + operation.getSvcEventId()).getBytes(Charset.forName("UTF-8")));
        if (fullNonce == null || 32 != fullNonce.length) {
            PSLog.e(TAG, "fullNonce is null");
            return new byte[0];
        }
        TlvNonce nonce = TlvNonce.newBuilder(fullNonce).build();
        byte[] access_tk = Encoding.hash((operation.getApplicationCert() + operation.getAppGroupId() + operation.getSvcUserId()).getBytes(Charset.forName("UTF-8")));
        if (access_tk == null || access_tk.length == 0) {
            PSLog.e(TAG, "accessToken is null");
            return new byte[0];
        }
        // Built exactly like the nonce of doSignContinuous: access token in bytes 0 to 31,
        // key-handle hash in bytes 32 to 63, then hashed again.
        byte[] combined = new byte[64];
        System.arraycopy(access_tk, 0, combined, 0, access_tk.length);
        System.arraycopy(keyHandleHash, 0, combined, access_tk.length, keyHandleHash.length);
        byte[] continuousNonce = Encoding.hash(combined);
        if (continuousNonce == null || 32 != continuousNonce.length) {
            PSLog.e(TAG, "continuousNonce is null");
            bytes = new byte[0];
        } else {
            TlvAuthAuthToken authToken = TlvAuthAuthToken.newBuilder(operation.getFidoAuthAuthToken()).build();
            TlvSignature tokenSignature = TlvSignature.newBuilder(operation.getFidoAuthAuthTokenSignature()).build();
            PSLog.v(TAG, "serverCert = " + Certification.getServerCert());
            PSLog.v(TAG, "serviceRootCert = " + Certification.getServiceRootCert());
            List<TlvCertificate> certList = new ArrayList<>();
            // The server cert comes first and the service root cert second; both are
            // Base64-decoded with Guava, which throws IllegalArgumentException on invalid input.
            certList.add(TlvCertificate.newBuilder(com.google.common.io.BaseEncoding.base64().decode(Certification.getServerCert())).build());
            certList.add(TlvCertificate.newBuilder(com.google.common.io.BaseEncoding.base64().decode(Certification.getServiceRootCert())).build());
            TlvServerAuthAuthTokenAssertion assertion = TlvServerAuthAuthTokenAssertion.newBuilder(nonce, authToken, tokenSignature, certList).build();
            // The operation's verifyAuthAuthToken result is returned unchanged, so an empty or
            // null result reaches tryStoreAuthVerifyToken and stops the store there.
            bytes = operation.verifyAuthAuthToken(assertion.encode(), continuousNonce);
        }
        return bytes;
    }
}
