/*
 * Runs two queries against the trusted application through TzApp and reads the TLV replies.
 * getTaVersion encodes a version command, sends it with execSecurely, checks the status code and
 * caches the decoded string in sTaVersion, which setTaVersion can overwrite or clear.
 * isDeviceTampered sends a tamper query with execSecurelyWithNoTamperCheck and treats status 2 as
 * tampered. It then lets isBlown, an integrity check built on platform properties and
 * IcccResponseVerifier, raise that result to true.
 */
package com.samsung.android.authfw.trustzone;

import android.os.Build;
import android.os.RemoteException;

import androidx.room.DeviceIntegrityStatus;

import com.google.common.base.Strings;
import com.samsung.android.authfw.trustzone.tlv.TlvIsDeviceTamperedCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvIsDeviceTamperedResponse;
import com.samsung.android.authfw.trustzone.tlv_common.TlvGetTaVersionCommand;
import com.samsung.android.authfw.trustzone.tlv_common.TlvGetTaVersionResponse;
import com.samsung.android.authfw.trustzone.util.Log;
import com.samsung.android.authfw.trustzone.util.SystemProperties;

import java.nio.charset.StandardCharsets;

import iccc.IcccException;
import iccc.IcccResponseVerifier;

/**
 * This class is to provide helper methods for Trustzone-related operations.
 */

public final class TzUtil {
    private static final String TAG = TzUtil.class.getSimpleName();

    /**
     * Version cache shared by getTaVersion and setTaVersion; null or empty means not yet known, so
     * the next getTaVersion call asks the TA.
     */
    private static String sTaVersion = null;

    private TzUtil() {
    }

    public static String getTaVersion(TzApp tzApp) {
        Log.d(TAG, "tagv");

        // Only a non-empty cached value short-circuits; the failure paths below return "0" without
        // storing it, so a failed lookup is retried on the next call.
        if (sTaVersion != null && !sTaVersion.isEmpty()) {
            Log.d(TAG, "ctav:" + sTaVersion);
            return sTaVersion;
        }

        if (tzApp.isTaDownloadUsing() && !tzApp.isTaInstalled()) {
            Log.w(TAG, "TA is not installed");
            return "0";
        }

        try {
            byte[] cmdBytes = TlvGetTaVersionCommand.newBuilder().build().encode();
            if (cmdBytes == null || cmdBytes.length == 0) {
                Log.e(TAG, "getting command failed");
                return "0";
            }

            byte[] rspBytes = tzApp.execSecurely(cmdBytes);
            if (rspBytes == null || rspBytes.length == 0) {
                Log.e(TAG, "failed to securely tz-execute");
                return "0";
            }

            TlvGetTaVersionResponse response = new TlvGetTaVersionResponse(rspBytes);
            int status = response.getTlvStatusCode().getStatusCode();
            // Status 0 is success, the value StatusCode.PASS_CMD_STATUS_OK holds; any other code,
            // for example 3, is logged and gives "0".
            if (status != 0) {
                Log.e(TAG, "process failed : " + status);
                return "0";
            }

            Log.showByteArray(TAG, "getTaVersion response", response.encode());
            // If the version bytes decode to an empty string, that empty string is returned now,
            // but the cache check above ignores it on the next call.
            sTaVersion = new String(response.getTlvVersion().getVersion(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "getTaVersion failed : " + e.getMessage());
            return "0";
        }

        Log.d(TAG, "TA VERSION:" + sTaVersion);
        return sTaVersion;
    }

    /**
     * Returns true only when the integrity check runs and reports a failure or throws. Each
     * unsupported case returns false before the verifier is built: first API level Q or later,
     * Samsung experience unavailable or ro.build.version.sem below 2601, or no ICCC version.
     */
    private static boolean isBlown() {
        if (SystemProperties.getFirstApiLevel() >= Build.VERSION_CODES.Q) {
            Log.i(TAG, "nic is not supported on Q");
            return false;
        }

        if (!TzContext.getSamsungExperience().isAvailable()
            || android.os.SystemProperties.getInt("ro.build.version.sem", 0) < 2601) {
            Log.i(TAG, "ic not support. " + android.os.SystemProperties.getInt("ro.build.version.sem", 0));
            return false;
        }

        if (Strings.isNullOrEmpty(SystemProperties.getIcccVersion())) {
            Log.i(TAG, "ic not support");
            return false;
        }

        try {
            DeviceIntegrityStatus integrityStatus = new IcccResponseVerifier(TzContext.get()).fetchVerifiedStatus();
            // A non-zero getResult() marks the integrity check as failed.
            if (integrityStatus.getResult() != 0) {
                Log.e(TAG, "softIntegrity check is failed. "
                    + integrityStatus.getResultMessage() + "(" + integrityStatus.getResult() + ")");
                return true;
            }
        } catch (RemoteException | IcccException | SecurityException e) {
            // Exceptions yield true, as in the generic catch below, so a status that cannot be
            // fetched or verified counts as a failed check.
            Log.w(TAG, "exception." + e.getMessage());
            return true;
        } catch (Exception e) {
            Log.w(TAG, "unknown exception." + e.getMessage());
            return true;
        }
        return false;
    }

    /**
     * Returns false at once, without running isBlown, when the command encodes empty or the reply
     * is empty. A thrown exception, including the one a null reply causes at the length check, is
     * logged and falls through to isBlown.
     */
    public static Boolean isDeviceTampered() {
        boolean isTampered = false;
        Log.i(TAG, "idt start");

        try {
            byte[] reqBytes = TlvIsDeviceTamperedCommand.newBuilder().build().encode();

            if (reqBytes == null || reqBytes.length == 0) {
                Log.e(TAG, "getting command failed");
                return false;
            }

            byte[] resBytes = TzApp.getInstance().execSecurelyWithNoTamperCheck(reqBytes);
            if (resBytes.length == 0) {
                Log.e(TAG, "failed to securely tz-execute");
                return false;
            }

            TlvIsDeviceTamperedResponse response = new TlvIsDeviceTamperedResponse(resBytes);

            // status code 2 from the TA marks a tampered device
            if (response.getTlvStatusCode().getStatusCode() == 2) {
                Log.i(TAG, "this device is tampered");
                isTampered = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "idt failed : " + e.getMessage());
        }

        // isBlown can only raise the result to true and never clears a tampered answer from the
        // TA; for example, TA status 0 with a verifier result of 1 returns true.
        if (isBlown()) {
            Log.e(TAG, "wb is blown");
            isTampered = true;
        }

        return isTampered;
    }

    /**
     * Passing null or "" clears the cache, so the next getTaVersion call queries the TA again.
     */
    public static void setTaVersion(String taVersion) {
        sTaVersion = taVersion;
    }
}
