/*
 * Asks a trusted application through TrustZoneClient whether the device is tampered, and caches
 * the answer in a singleton. isDeviceTampered runs checkDeviceTampered only on the first call and
 * stores its result in mFlagDeviceTampered. checkDeviceTampered initialises the TA through TzApp,
 * sends an encoded TlvIsDeviceTamperedCommand, terminates the TA and parses the reply as a
 * TlvIsDeviceTamperedResponse. Any failure along that path makes the check return false, so only a
 * reply whose status code is 2 yields true.
 */
package com.samsung.android.authfw.pass.Operation.tz;

import android.content.Context;

import com.samsung.android.a.a.TrustZoneClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.maintenance.TzApp;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvIsDeviceTamperedCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvIsDeviceTamperedResponse;

/*
    1. send Command to TA and get Response back
    2. return parsed Response
 */

public class TrustZoneOperation {
    private static TrustZoneOperation INSTANCE = null;
    private static final String TAG = TrustZoneOperation.class.getSimpleName();

    /**
     * Null until the first isDeviceTampered call, then holds that result for the life of the
     * singleton, including a false caused by a failed TA exchange.
     */
    private Boolean mFlagDeviceTampered = null;

    /**
     * isTampered starts true and every failure branch clears it, so true survives only when init,
     * encode, send and parse all succeed and the status code is 2.
     */
    private synchronized Boolean checkDeviceTampered(final Context context) {
        boolean isTampered = true;
        TrustZoneClient mAuthService = null;
        boolean inited_TA = false;
        mAuthService = TrustZoneClient.getInstance(context);
        PSLog.i(TAG, "idt");
        // Locking Object.class serialises the init, send and terminate sequence across every
        // thread in the process that locks the same object.
        synchronized (Object.class) {
            PSLog.i(TAG, "idt start");
            try {
                if (TzApp.getInstance().initAuthService(mAuthService) == false) {
                    PSLog.e(TAG, "TA init failed");
                    isTampered = false;
                }
            } catch (Exception e) {
                PSLog.e(TAG, "idt failed : " + e.getMessage());
                isTampered = false;
            }

            do {
                // stop if TA init failed
                if (isTampered == false) {
                    break;
                }
                inited_TA = true;
                // send command to TA and get response from TA

                byte[] responseMessage = null;
                try {
                    final byte[] commandMessage = TlvIsDeviceTamperedCommand.newBuilder().build().encode();
                    if (commandMessage == null || commandMessage.length == 0) {
                        PSLog.e(TAG, "getting command failed");
                        isTampered = false;
                        break;
                    }
                    responseMessage = mAuthService.sendCommand(commandMessage);
                    if (responseMessage == null || responseMessage.length == 0) {
                        PSLog.e(TAG, "process failed");
                        isTampered = false;
                        break;
                    }
                    // The TA is terminated right after the reply arrives and inited_TA is cleared,
                    // so the cleanup below does not terminate it again; a failed terminate is only
                    // logged.
                    if (mAuthService.terminateTa() == false) {
                        PSLog.e(TAG, "TA terminate failed");
                    }
                    inited_TA = false;
                } catch (Exception e) {
                    PSLog.e(TAG, "idt failed : " + e.getMessage());
                    isTampered = false;
                    break;
                }

                // parse resp get if device is tampered or not
                try {
                    final TlvIsDeviceTamperedResponse resp = new TlvIsDeviceTamperedResponse(responseMessage);
                    if (resp.getTlvStatusCode().getStatusCode() == 2) {
                        PSLog.e(TAG, "process failed");
                    }
                    else {
                        isTampered = false;
                    }
                } catch (Exception e) {
                    PSLog.e(TAG, "idt failed : " + e.getMessage());
                    isTampered = false;
                }
            }
            while (false);

            // terminate TA
            if (inited_TA == true) {
                if (mAuthService.terminateTa() == false) {
                    PSLog.e(TAG, "TA terminate failed");
                }
            }
        }

        return isTampered;
    }

    public static synchronized TrustZoneOperation getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TrustZoneOperation();
        }
        return INSTANCE;
    }

    public synchronized boolean isDeviceTampered(final Context context) {
        if (mFlagDeviceTampered == null) {
            mFlagDeviceTampered = checkDeviceTampered(context);
        }

        return mFlagDeviceTampered.booleanValue();
    }
}
