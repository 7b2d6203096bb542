/*
 * Snapshots, once at construction, whether each service precondition holds. The checks are an
 * installed companion package, a stored provisioning value with a session that opens, a non-null
 * TZ app path, an Android ID, enabled authenticators, user data, sign-up completion, tamper status
 * and account logout. getState folds these cached flags into a bitmask with one bit per problem,
 * and isActivated combines two of them. The flags never refresh, so a new State must be built to
 * see any change.
 */
package com.samsung.android.authfw.pass.Operation.state;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsung.android.a.a.TrustZoneClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Helper.StorageHelper;
import com.samsung.android.authfw.pass.Operation.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.pass.PassService;

public class State {
    private static final String TAG = State.class.getSimpleName();
    private static final String CHECK_PACKAGE_NAME = "com.samsung.android.samsungpass";
    private Context mContext;
    private int mProcessId;
    private boolean isExistPassApplication = false;
    private boolean isExistProvisionKey = false;
    private boolean isExistAndroidID = false;
    private boolean isExistAuthenticator = false;
    private boolean isExistUserData = false;
    private boolean isTamperedDevice = false;
    private boolean isUserSignUpComplete = false;
    private boolean isExistPassTzApp = false;
    private boolean isSamsungAccountLogOut = false;

    /**
     * Both a null and an empty Android ID count as missing.
     */
    private boolean stateAndroidId() {
        boolean ret = true;
        if (Device.getAndroidID() == null || Device.getAndroidID().isEmpty()) {
            PSLog.w(TAG, "No androidID");
            ret = false;
        }
        return ret;
    }

    private boolean stateAuthenticator() {
        boolean ret = true;
        // An empty list of enabled authenticators, looked up with the stored context, reports that
        // no authenticator exists.
        if (AuthenticatorManager.getEnabledAuthenticatorList(mContext).size() <= 0) {
            PSLog.w(TAG, "No enabled authenticator");
            ret = false;
        }
        return ret;
    }

    /**
     * Queries the package manager of PassService's context, not mContext, for CHECK_PACKAGE_NAME.
     * A NameNotFoundException and a null result both yield false.
     */
    private boolean statePassApplication() {
        boolean ret = false;
        try {
            PackageInfo packageInfo = PassService.getContext().getPackageManager().getPackageInfo(CHECK_PACKAGE_NAME.trim(), PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                ret = true;
            } else {
                PSLog.w(TAG, "Samsung Pass package doesn't exist.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            PSLog.w(TAG, "Samsung Pass package doesn't exist.");
        }
        return ret;
    }

    private boolean stateProvisionKey() {
        boolean ret = true;
        String encryptedKey = StorageHelper.get("dkh");
        // Provisioning needs both a non-empty stored value and a true result from openDrkSession().
        if (encryptedKey == null || encryptedKey.length() == 0 || !TrustZoneClient.getInstance(mContext).openDrkSession()) {
            PSLog.w(TAG, "No provision");
            ret = false;
        }
        return ret;
    }

    private boolean stateUserData() {
        boolean ret = true;
        if (!UserData.hasUserData()) {
            PSLog.w(TAG, "No User data");
            ret = false;
        }
        return ret;
    }

    public State(Context context, int processId) {
        mContext = context;
        mProcessId = processId;

        isExistPassApplication = statePassApplication();
        isExistProvisionKey = stateProvisionKey();
        isExistPassTzApp = Device.getTzAppPath() != null;
        isExistAndroidID = stateAndroidId();
        isUserSignUpComplete = StateManager.isUserSignUpComplete();
        isTamperedDevice = StateManager.getInstance().isDeviceTampered();
        isSamsungAccountLogOut = StateManager.isSamsungAccountLogOut();
        // The authenticator and user-data checks run only when an Android ID exists. Otherwise
        // both flags keep their false defaults, so getState also reports the missing-authenticator
        // bit and isActivated returns false.
        if (isExistAndroidID) {
            isExistAuthenticator = stateAuthenticator();
            isExistUserData = stateUserData();
        }
    }

    // Each missing or failing precondition sets its own bit in the returned state
    public long getState() {
        long stateBit = 0L;

        if (!isExistPassApplication) {
            stateBit |= (1L);
        }
        if (!isExistProvisionKey) {
            stateBit |= (2L);
        }
        if (!isExistPassTzApp) {
            stateBit |= 0x20L;
        }
        if (!isUserSignUpComplete) {
            stateBit |= 0x100L;
        }
        if (!isExistAuthenticator) {
            stateBit |= (4L);
        }
        if (isTamperedDevice) {
            stateBit |= 0x80L;
        }
        if (isSamsungAccountLogOut) {
            stateBit |= 0x200L;
        }

        // The user-data bit 8 is considered only when an Android ID exists; without one, 0x40 is
        // set instead. For example, if every other check passes but the Android ID is missing, the
        // result is 0x40 | 4 = 0x44, logged as 1000100.
        if (!isExistAndroidID) {
            stateBit |= (0x40L);
            PSLog.i(TAG, "[" + mProcessId + "][" + Long.toBinaryString(stateBit) + "]");
        } else {
            if (!isExistUserData) {
                stateBit |= (8L);
                PSLog.i(TAG, "[" + mProcessId + "][" + Long.toBinaryString(stateBit) + "]");
            } else {
                PSLog.i(TAG, "[" + mProcessId + "][" + Long.toBinaryString(stateBit) + "]");
            }
        }
        return stateBit;
    }

    /**
     * Requires both the provisioning key and user data, and user data can only be true when an
     * Android ID was found.
     */
    public boolean isActivated() {
        return isExistProvisionKey && isExistUserData;
    }
}
