/*
 * Reports and changes the pass service's state. getAllState builds a bit mask of unmet conditions:
 * the pass package, the provisioning key, the trust-zone path, sign-up, enabled authenticators,
 * the tamper result, account log-out, the Android ID and stored user IDs. setPassState dispatches
 * an Intent by its "operation_code" extra to Counter, Setting, UserData or the flag setters. reset
 * wipes user data and can keep the authenticator counters. The tamper check talks to the
 * trust-zone app once per instance, and later calls reuse its result.
 */
package com.samsung.android.authfw.pass.Operation.state;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.samsung.android.a.a.TrustZoneClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Helper.StorageHelper;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvIsDeviceTamperedCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvIsDeviceTamperedResponse;
import com.samsung.android.authfw.pass.Operation.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.pass.PassService;
import com.samsung.android.authfw.pass.common.OpCode;

import java.lang.ref.WeakReference;

public class StateManager {
    private static final String CHECK_PACKAGE_NAME = "com.samsung.android.samsungpass";
    private static final String KEY_SA_LOG_OUT = "samsung_account_log_out";
    public static final String KEY_USER_SIGN_UP_COMPLETE = "user_sign_up_compete";
    private static final String TAG = StateManager.class.getSimpleName();
    /**
     * Created lazily by getInstance, and the first context passed is the one kept.
     */
    private static StateManager sInstance = null;
    /**
     * Set at the start of checkDeviceTampered, so the check runs at most once per instance,
     * whatever its outcome.
     */
    private boolean mCompleteDoTamperCheck = false;
    /**
     * Held weakly, so get() returns null once the context has been collected.
     */
    private WeakReference<Context> mContext = null;
    private boolean mFlagDeviceTampered = false;

    private StateManager(Context context) {
        this.mContext = new WeakReference<>(context);
    }

    /**
     * Opens the trust-zone app, sends the encoded tamper command, terminates the app, and reports
     * tampering when the response status code is 2. Any exception also counts as tampered. A
     * failed init, an empty command or an empty response leave the result false.
     */
    private synchronized boolean checkDeviceTampered() {
        TrustZoneClient tzApp = TrustZoneClient.getInstance(PassService.getContext());
        PSLog.i(TAG, "idt");
        this.mCompleteDoTamperCheck = true;
        boolean tamper = false;
        // set while the TA is open and has not been terminated yet
        boolean needTerminate = false;
        // Locking on Object.class serialises this block with any code in the process that locks
        // the same class object, not only with this instance.
        synchronized (Object.class) {
            PSLog.i(TAG, "idt start");
            try {
                if (!tzApp.initializeTa(Device.getTzAppPath())) {
                    PSLog.e(TAG, "TA init failed");
                } else {
                    needTerminate = true;
                    byte[] cmd = TlvIsDeviceTamperedCommand.newBuilder().build().encode();
                    if (cmd == null || cmd.length == 0) {
                        PSLog.e(TAG, "getting command failed");
                    } else {
                        byte[] rsp = tzApp.sendCommand(cmd);
                        if (rsp == null || rsp.length == 0) {
                            PSLog.e(TAG, "process failed");
                        } else {
                            // The app is terminated before the response is parsed, so an exception
                            // during parsing does not leave it open.
                            if (!tzApp.terminateTa()) {
                                PSLog.e(TAG, "TA terminate failed");
                            }
                            // Cleared here so the terminate after the try block does not run a
                            // second time.
                            needTerminate = false;
                            if (new TlvIsDeviceTamperedResponse(rsp).getTlvStatusCode().getStatusCode() == 2) {
                                PSLog.e(TAG, "process failed");
                                tamper = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                PSLog.e(TAG, "idt failed : " + e.getMessage());
                tamper = true;
            }
            // needTerminate is still set only when a step after a successful init failed or threw,
            // so the app opened earlier is closed here.
            if (needTerminate && !tzApp.terminateTa()) {
                PSLog.e(TAG, "TA terminate failed");
            }
        }
        this.mFlagDeviceTampered = tamper;
        return this.mFlagDeviceTampered;
    }

    private synchronized boolean getFlagDeviceTampered() {
        // The first call performs the trust-zone round trip; later calls return the stored flag.
        return this.mCompleteDoTamperCheck ? this.mFlagDeviceTampered : checkDeviceTampered();
    }

    private boolean getFlagHasAndroidId() {
        // Both null and empty count as having no Android ID.
        if (Device.getAndroidID() == null || Device.getAndroidID().isEmpty()) {
            PSLog.w(TAG, "No androidID");
            return false;
        }
        return true;
    }

    private boolean getFlagHasEnabledAuthenticator(Context context) {
        if (AuthenticatorManager.getEnabledAuthenticatorList(context).size() > 0) {
            return true;
        }
        PSLog.w(TAG, "No enabled authenticator");
        return false;
    }

    private boolean getFlagHasPassApplication() {
        try {
            if (PassService.getContext().getPackageManager().getPackageInfo(CHECK_PACKAGE_NAME.trim(), 128) != null) {
                return true;
            }
            PSLog.w(TAG, "Samsung Pass package doesn't exist.");
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            PSLog.w(TAG, "Samsung Pass package doesn't exist.");
            return false;
        }
    }

    private boolean getFlagHasProvisionKey() {
        // Provisioning counts as done when the "dkh" entry is non-empty.
        String key = StorageHelper.get("dkh");
        if (key == null || key.length() == 0) {
            PSLog.w(TAG, "No provision");
            return false;
        }
        return true;
    }

    private boolean getFlagSamsungAccountLogOut() {
        return StorageHelper.getBooleanSettings(KEY_SA_LOG_OUT, false);
    }

    private boolean getFlagSignUpComplete() {
        return StorageHelper.getBooleanSettings(KEY_USER_SIGN_UP_COMPLETE);
    }

    /**
     * Not synchronized, and later calls ignore their context argument.
     */
    public static StateManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StateManager(context);
        }
        return sInstance;
    }

    /**
     * Opcode 80 wipes all user data. Opcode 81 does the same, but first reads the authenticator
     * counters and writes them back afterwards, so they survive the wipe. For 81 the return value
     * is whether restoring the counters succeeded. Any other code returns false.
     */
    public static boolean reset(int opc) {
        switch (opc) {
            case 80:
                UserData.reset();
                return true;
            case 81:
                Intent res = Counter.getAuthenticatorCounter();
                UserData.reset();
                return Counter.setAuthenticatorCounter(res).getBooleanExtra(OpCode.stringValueOf(255), false);
            default:
                return false;
        }
    }

    public static void setFlagSamsungAccountLogOutState(boolean logOut) {
        StorageHelper.setSettings(KEY_SA_LOG_OUT, logOut);
    }

    private static Intent setFlagSignUpCompleteState(Intent request) {
        // The new flag comes from the extra keyed by OpCode.stringValueOf(68), and is false when
        // that extra is absent.
        boolean ret = StorageHelper.setSettings(KEY_USER_SIGN_UP_COMPLETE, request.getBooleanExtra(OpCode.stringValueOf(68), false));
        Intent result = new Intent();
        result.putExtra(OpCode.stringValueOf(255), ret);
        return result;
    }

    public static Intent setPassState(Context context, Intent request) {
        // A request without an operation code reads as -1 and falls to the default branch. Each
        // data-carrying case reads its payload from the extra keyed by OpCode.stringValueOf of the
        // same code.
        int opCode = request.getIntExtra("operation_code", -1);
        PSLog.v(TAG, "operation is [" + OpCode.hexStringValueOf(opCode) + "]");
        switch (opCode) {
            case 64:
                return Counter.getAuthenticatorCounter();
            case 65:
                return Counter.setAuthenticatorCounter(request);
            // Opcodes 66 and 69 return null, as an unknown code does, rather than a result Intent.
            case 66:
                Setting.setServerUrl(request.getStringExtra(OpCode.stringValueOf(66)));
                return null;
            case 67:
                return UserData.setUserData(context, request.getStringExtra(OpCode.stringValueOf(67)));
            case 68:
                return setFlagSignUpCompleteState(request);
            case 69:
                setFlagSamsungAccountLogOutState(true);
                return null;
            default:
                PSLog.e(TAG, "Operation Code is wrong!");
                return null;
        }
    }

    /**
     * Each unmet condition sets one bit: 1 for no pass package, 2 for no provisioning key, 32 for
     * no trust-zone path, 256 for sign-up not complete, 4 for no enabled authenticator, 128 for
     * tampered, and 512 for logged out of the account. opCode is only logged.
     */
    public long getAllState(int opCode) {
        long bits = 0;
        if (!getFlagHasPassApplication()) {
            // bits is still 0 here, so this has the same effect as bits |= 1.
            bits = 0 | 1;
        }
        if (!getFlagHasProvisionKey()) {
            bits |= 2;
        }
        if (Device.getTzAppPath() == null) {
            bits |= 32;
        }
        if (!getFlagSignUpComplete()) {
            bits |= 256;
        }
        if (!getFlagHasEnabledAuthenticator(this.mContext.get())) {
            bits |= 4;
        }
        // On the first call this may run the trust-zone round trip.
        if (getFlagDeviceTampered()) {
            bits |= 128;
        }
        if (getFlagSamsungAccountLogOut()) {
            bits |= 512;
        }
        // Bit 64 marks an absent Android ID, and in that case the user-data check is skipped;
        // otherwise bit 8 marks unstored user IDs. For example, a device with all conditions met
        // except that no user IDs are stored and the tamper check failed returns 8 | 128 = 136.
        if (!getFlagHasAndroidId()) {
            PSLog.i(TAG, "[" + opCode + "][" + Long.toBinaryString(64 | bits) + "]");
            return 64 | bits;
        } else if (UserData.hasUserData()) {
            PSLog.i(TAG, "[" + opCode + "][" + Long.toBinaryString(bits) + "]");
            return bits;
        } else {
            PSLog.i(TAG, "[" + opCode + "][" + Long.toBinaryString(8 | bits) + "]");
            return 8 | bits;
        }
    }

    /**
     * True only when a provisioning key exists and both user IDs are stored.
     */
    public boolean isActivate() {
        if (getFlagHasProvisionKey()) {
            return UserData.hasUserData();
        }
        return false;
    }
}
