/*
 * Routes numbered pass operations from a calling app to their handlers and keeps per-app session
 * state between the two halves of a flow. request looks the operation id up in a fixed table and
 * passes every argument to PassRequest.doPassRequest or PartnerRequest.doPartnerRequest, which
 * switch on the id again. Four maps keyed by calling uid hold the operation args, the prepare
 * token, a challenge and a certification token, so a later call from the same uid can pick up what
 * an earlier one stored. sendError and sendResult deliver a JSON result through the caller's
 * PassCallback. The remaining methods forward crypto and certificate work unchanged to
 * CryptoRequest and CmpRequest.
 */
package com.samsung.android.authfw.pass.service;

import android.os.ParcelFileDescriptor;

import com.samsung.android.authfw.pass.Operation.authenticate.OperationArgs;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.pass.PassCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PassOperationsV1 {
    private static final String TAG = PassOperationsV1.class.getSimpleName();
    /**
     * Built once when the class loads and only read afterwards, by request; a code absent from it,
     * such as 21, makes request throw instead of calling back.
     */
    private static final Map<Integer, Executable> sTasks = buildExecutableMap();

    /**
     * Shared shape of both handler methods, which lets them sit in sTasks as method references;
     * the id is passed through so one handler serving many codes can branch on it.
     */
    @FunctionalInterface
    public interface Executable {
        void execute(int operationId, String operationArgs, int callingUid, PassCallback resultCallback, byte[] additionalData);
    }

    // Maps each supported operation code to the handler that executes it
    private static Map<Integer, Executable> buildExecutableMap() {
        Map<Integer, Executable> executables = new HashMap<>();
        // Every code mapped to doPassRequest must also have a case in its switch, otherwise the
        // lookup here succeeds but that switch throws IllegalArgumentException.
        executables.put(16, PassRequest::doPassRequest);
        executables.put(18, PassRequest::doPassRequest);
        executables.put(20, PassRequest::doPassRequest);
        executables.put(17, PassRequest::doPassRequest);
        executables.put(19, PassRequest::doPassRequest);
        executables.put(4096, PassRequest::doPassRequest);
        executables.put(4097, PassRequest::doPassRequest);
        executables.put(4101, PassRequest::doPassRequest);
        executables.put(4103, PassRequest::doPassRequest);
        executables.put(4105, PassRequest::doPassRequest);
        executables.put(4102, PassRequest::doPassRequest);
        executables.put(4104, PassRequest::doPassRequest);
        executables.put(4112, PassRequest::doPassRequest);

        // Many codes share this one handler, so PartnerRequest.doPartnerRequest has to tell them
        // apart by the operation id it receives.
        executables.put(32, PartnerRequest::doPartnerRequest);
        executables.put(34, PartnerRequest::doPartnerRequest);
        executables.put(36, PartnerRequest::doPartnerRequest);
        executables.put(33, PartnerRequest::doPartnerRequest);
        executables.put(35, PartnerRequest::doPartnerRequest);
        executables.put(38, PartnerRequest::doPartnerRequest);
        executables.put(37, PartnerRequest::doPartnerRequest);
        executables.put(12288, PartnerRequest::doPartnerRequest);
        executables.put(12290, PartnerRequest::doPartnerRequest);
        executables.put(12292, PartnerRequest::doPartnerRequest);
        executables.put(12289, PartnerRequest::doPartnerRequest);
        executables.put(12291, PartnerRequest::doPartnerRequest);
        executables.put(12293, PartnerRequest::doPartnerRequest);
        executables.put(39, PartnerRequest::doPartnerRequest);
        executables.put(40, PartnerRequest::doPartnerRequest);
        executables.put(41, PartnerRequest::doPartnerRequest);
        executables.put(4098, PartnerRequest::doPartnerRequest);
        executables.put(4099, PartnerRequest::doPartnerRequest);

        return executables;
    }

    /**
     * Session state is keyed by calling uid, so each app holds at most one pending entry per map;
     * a new put for the same uid replaces the old value.
     */
    private static final ConcurrentHashMap<Integer, OperationArgs> mOperationArgsMap = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, String> mPrepareTokenMap = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, byte[]> mChallengeMap = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Integer, String> mCertificationTokenMap = new ConcurrentHashMap<>();

    /**
     * The accessors are also synchronized on the class, so compound steps such as clearCache run
     * with no other accessor interleaving, while single reads and writes are already atomic on the
     * ConcurrentHashMap.
     */
    private static synchronized String getCertificationToken(int callingUid) {
        return mCertificationTokenMap.get(callingUid);
    }

    public static synchronized void setCertificationToken(int callingUid, String token) {
        mCertificationTokenMap.put(callingUid, token);
    }

    public static synchronized String removeCertificationToken(int callingUid) {
        return mCertificationTokenMap.remove(callingUid);
    }

    /**
     * The array is stored and returned as the same reference, so a caller that changes it changes
     * the stored challenge.
     */
    public static synchronized byte[] getChallenge(int callingUid) {
        return mChallengeMap.get(callingUid);
    }

    public static synchronized void setChallenge(int callingUid, byte[] challenge) {
        mChallengeMap.put(callingUid, challenge);
    }

    public static synchronized void removeChallenge(int callingUid) {
        mChallengeMap.remove(callingUid);
    }

    public static synchronized void setPrepareToken(int callingUid, String prepareToken) {
        mPrepareTokenMap.put(callingUid, prepareToken);
    }

    /**
     * Reads and removes the token in one step, so a prepare token can be consumed once; a second
     * consuming call for the uid gets null.
     */
    public static synchronized String removePrepareToken(int callingUid) {
        return mPrepareTokenMap.remove(callingUid);
    }

    public static synchronized OperationArgs getOperationArgs(int callingUid) {
        return mOperationArgsMap.get(callingUid);
    }

    public static synchronized void setOperationArgs(int callingUid, OperationArgs operationArgs) {
        mOperationArgsMap.put(callingUid, operationArgs);
    }

    public static synchronized OperationArgs removeOperationArgs(int callingUid) {
        return mOperationArgsMap.remove(callingUid);
    }

    /**
     * Drops all four entries for the uid, including the certification token that sendError keeps;
     * PassRequest calls this at the start of each prepare handler.
     */
    public static synchronized void clearCache(int callingUid) {
        removeCertificationToken(callingUid);
        removeOperationArgs(callingUid);
        removeChallenge(callingUid);
        removePrepareToken(callingUid);
    }

    /**
     * Ends the uid's pending flow and reports resultCode for operationId as JSON built by
     * ResultDataArgs; PassRequest always passes 255. Not synchronized, so the three removals each
     * take the lock separately.
     */
    public static void sendError(int callingUid, int operationId, int resultCode, PassCallback resultCallback) {
        removeOperationArgs(callingUid);
        removeChallenge(callingUid);
        removePrepareToken(callingUid);
        sendResult(resultCallback, ResultDataArgs.newBuilder(operationId, resultCode).build().toJson());
    }

    /**
     * Any exception from the callback is logged and swallowed, so a failed delivery never reaches
     * the code that produced the result.
     */
    public static void sendResult(PassCallback resultCallback, String result) {
        try {
            resultCallback.onResult(result);
        } catch (Exception e) {
            PSLog.e(TAG, "failed send error code");
        }
    }

    /**
     * Returns false when no OperationArgs is stored for the uid, for example after sendError
     * removed it, or when setUserVerificationType rejects the value with IllegalArgumentException.
     */
    public static boolean setAuthenticatorType(int callingUid, String userAuthenticatorType) {
        PSLog.v(TAG, "setAuthenticatorType(" + userAuthenticatorType + ")");
        try {
            OperationArgs operationArgs = getOperationArgs(callingUid);
            if(operationArgs == null){
                PSLog.w(TAG, "OperationArgs is not exist");
                return false;
            }

            operationArgs.setUserVerificationType(userAuthenticatorType);
            // The stored object was changed in place, so this put stores the same reference again.
            setOperationArgs(callingUid, operationArgs);
            return true;
        } catch (IllegalArgumentException ex) {
            PSLog.w(TAG, "NewAuthenticateArgs build failed");
        }
        return false;
    }

    /**
     * Example: request(19, args, uid, cb, data) finds PassRequest::doPassRequest, which reaches
     * doPassOperation and PassOperations.authenticate; request(21, ...) throws
     * IllegalArgumentException synchronously and nothing is sent to cb.
     */
    public static void request(int operationId, String operationArgs, int callingUid, PassCallback resultCallback, byte[] additionalData) {
        PSLog.i(TAG, "request [" + operationId + "]");
        Executable executable = sTasks.get(operationId);
        if (executable == null) {
            throw new IllegalArgumentException("Not supported operation");
        }

        executable.execute(operationId, operationArgs, callingUid, resultCallback, additionalData);
    }

    /**
     * This and the methods below add no checks or state of their own; generateChallenge, for one,
     * does not touch mChallengeMap here.
     */
    public static byte[] sign(byte[] data, int callingUid, String keyId) {
        return CryptoRequest.sign(data, callingUid, keyId);
    }

    public static byte[] generateChallenge(int callingUid) {
        return CryptoRequest.generateChallenge(callingUid);
    }

    public static boolean discardSignPermission(int callingUid) {
        return CryptoRequest.discardSignPermission(callingUid);
    }

    public static boolean discardSignPermissionEx(int callingUid, String encodedKeyHash) {
        return CryptoRequest.discardSignPermissionEx(callingUid, encodedKeyHash);
    }

    public static void issueCertificate(int callingUid, PassCallback resultCallback, String keyId, String encodedDn, String policy,
                                        int validity, String algorithm, byte[] hashedSubjectPublicKeyInfo) {
        CmpRequest.issueCertificate(callingUid, resultCallback, keyId, encodedDn, policy, validity, algorithm, hashedSubjectPublicKeyInfo);
    }

    public static void reissueCertificate(int callingUid, PassCallback resultCallback, String keyId, String encodedDn, String policy,
                                          int validity, String algorithm, byte[] hashedSubjectPublicKeyInfo) {
        CmpRequest.reissueCertificate(callingUid, resultCallback, keyId, encodedDn, policy, validity, algorithm, hashedSubjectPublicKeyInfo);
    }

    public static void updateCertificate(int callingUid, PassCallback resultCallback, String keyId, byte[] certificate,
                                         String algorithm, byte[] hashedSubjectPublicKeyInfo) {
        CmpRequest.updateCertificate(callingUid, resultCallback, keyId, certificate, algorithm, hashedSubjectPublicKeyInfo);
    }

    public static void revokeCertificate(int callingUid, PassCallback resultCallback, byte[] certificate, int reason,
                                         String algorithm, byte[] hashedSubjectPublicKeyInfo) {
        CmpRequest.revokeCertificate(callingUid, resultCallback, certificate, reason, algorithm, hashedSubjectPublicKeyInfo);
    }

    /**
     * Takes the hash as a String, unlike the byte[] of the other certificate calls, and passes it
     * on as is.
     */
    public static void ocspVerify(int callingUid, PassCallback resultCallback, byte[] certificate, int reason,
                                  String algorithm, String hashedSubjectPublicKeyInfo) {
        CmpRequest.ocspVerify(callingUid, resultCallback, certificate, reason, algorithm, hashedSubjectPublicKeyInfo);
    }

    public static byte[] p7Sign(int callingUid, String keyId, byte[] encodedDn,
                                byte[] hashedSubjectPublicKeyInfo, String policy, boolean isDetached, ParcelFileDescriptor fd) {
        return CmpRequest.p7Sign(callingUid, keyId, encodedDn, hashedSubjectPublicKeyInfo, policy, isDetached, fd);
    }

    public static byte[] continuousSign(int callingUid, String partnerId, byte[] dataHash, byte[] spongeHash, String alias) {
        return CryptoRequest.continuousSign(callingUid, partnerId, dataHash, spongeHash, alias);
    }
}
