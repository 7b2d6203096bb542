/*
 * Runs the identify and TLV steps for the flow service. preProcessIdentify checks a 32-byte
 * message with AuthManager's backend. postProcessIdentify strips a 4-byte header, either from the
 * message or from its TzApp-wrapped form. processTlv may append a certificate before running the
 * command through TzApp.
 */
package com.samsung.android.authfw.flow;

import android.content.Context;

import com.samsung.android.authfw.trustzone.TzApp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.trusted.AuthManager;

public class RoamingFlowAuthServiceCommandOperation {
    private static final short MESSAGE_SIZE = 32;
    private static final int STATUS_USER_VERIFY_FAIL = 65;
    private static final int STATUS_USER_VERIFY_FAIL_INVALID_PARAM = 66;
    private static final int STATUS_USER_VERIFY_FAIL_USER_NOT_IDENTIFIED_ENROLLED = 67;
    private static final int STATUS_USER_VERIFY_SUCCESS = 64;
    private static final String TAG = "RoamingFlowAuthServiceCommandOperation";
    private final Map<String, String> exceptionChipsetMap;

    public RoamingFlowAuthServiceCommandOperation() {
        HashMap hashMap = new HashMap();
        this.exceptionChipsetMap = hashMap;
        hashMap.put("c9lte", "msm8976pro");
    }

    public int preProcessIdentify(Context context, int i, byte[] message) {
        // Selector 2 takes the branch logged as FingerprintHelper; every other value succeeds at
        // once without checking the message.
        if (i == 2) {
            String str = TAG;
            Log.v(str, "preProcessIdentify for FingerprintHelper");
            // Length must be exactly 32, so a 31- or 33-byte message returns 66 before the backend
            // sees it; a null message throws NullPointerException here.
            if (MESSAGE_SIZE != message.length) {
                Log.e(str, "Invalid message");
                return STATUS_USER_VERIFY_FAIL_INVALID_PARAM;
            } else if (!AuthManager.getInstance(context).backend.verifyData(message)) {
                Log.e(str, "preProcessIdentify failed." + message.length);
                return STATUS_USER_VERIFY_FAIL;
            } else {
                return STATUS_USER_VERIFY_SUCCESS;
            }
        }
        Log.v(TAG, "preProcessIdentify for iris");
        return STATUS_USER_VERIFY_SUCCESS;
    }

    public byte[] postProcessIdentify(int i, byte[] message) {
        // Non-2 selectors just drop the first 4 bytes: a 10-byte message returns its last 6 bytes,
        // an empty one is returned as is, and 1 to 3 bytes make copyOfRange throw.
        if (i != 2) {
            if (message.length == 0) {
                Log.v(TAG, "message length is 0");
                return message;
            }
            return Arrays.copyOfRange(message, 4, message.length);
        }
        String str = TAG;
        Log.v(str, "postProcessIdentify for FingerprintHelper");
        if (MESSAGE_SIZE != message.length) {
            Log.e(str, "Invalid message");
            return null;
        }
        byte[] wrappedObject = TzApp.getInstance().getWrappedObject(message, true);
        // An empty wrapped result means failure and yields null; otherwise the first 4 bytes are
        // dropped, so a 40-byte result returns 36 bytes.
        if (wrappedObject.length == 0) {
            Log.e(str, "getWrappedObject() failed");
            return null;
        }
        return Arrays.copyOfRange(wrappedObject, 4, wrappedObject.length);
    }

    public byte[] processTlv(short s, byte[] commandTlv) {
        String str = TAG;
        Log.d(str, "org commandTlv length:" + commandTlv.length);
        if (s == 13314) {
            Log.d(str, "alipay mode:false");
            byte[] certificate = TzApp.getInstance().getCertificate(2, true, false);
            if (certificate == null) {
                Log.e(str, "certificate is null");
                return null;
            }
            // Certificate bytes follow the command unchanged: a 20-byte command plus a 300-byte
            // certificate gives a 320-byte buffer sent to execSecurely.
            byte[] withCertificate = new byte[commandTlv.length + certificate.length];
            System.arraycopy(commandTlv, 0, withCertificate, 0, commandTlv.length);
            System.arraycopy(certificate, 0, withCertificate, commandTlv.length, certificate.length);
            commandTlv = withCertificate;
        }
        byte[] execSecurely = TzApp.getInstance().execSecurely(commandTlv);
        // Failure here is reported as an empty array, not null, unlike the missing-certificate
        // path above.
        if (execSecurely.length != 0) {
            return execSecurely;
        }
        Log.e(str, "failed to securely tz-execute");
        return new byte[0];
    }
}
