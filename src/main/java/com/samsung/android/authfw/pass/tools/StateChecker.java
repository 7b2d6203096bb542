/*
 * Builds a bit mask recording which of several conditions hold for the given user. Each entry of
 * stateMap pairs a boolean check with a bit value. readState runs every check and ORs in the value
 * of each one that reports true, then adds 0x200 when the user's account token is expired.
 * getState refuses guest users and turns any exception into one negative sentinel, so a result of
 * 0 means no check fired.
 */
package com.samsung.android.authfw.pass.tools;

import android.content.Context;

import com.samsung.android.authfw.common.platform.reflection.RefUserManager;
import com.samsung.android.authfw.common.utils.DeviceUtil;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.permission.PackageVerifier;
import com.samsung.android.authfw.pass.samsungaccount.SamsungAccountManager;
import com.samsung.android.authfw.pass.storage.KeyStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.trustzone.TzApp;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.util.TextUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.Supplier;

public class StateChecker {
    private static final String TAG = StateChecker.class.getSimpleName();
    /**
     * Keys are method references, each a distinct object compared by identity, so all eight
     * entries coexist. HashMap iteration order is unspecified, which does not change the OR
     * result. Values overlap: 264 (0x108) for incomplete sign-up and 1280 (0x500) for the FMM lock
     * flag both set 0x100, so that bit alone cannot tell them apart.
     */
    private static final Map<Supplier<Boolean>, Long> stateMap = new HashMap<>();

    static {
        stateMap.put(StateChecker::isSamsungPassNotInstalled, 1L);
        stateMap.put(StateChecker::isDeviceKeyHandleEmpty, 2L);
        stateMap.put(StateChecker::isTzFilePathEmpty, 32L);
        stateMap.put(StateChecker::isSignUpIncomplete, 264L);
        stateMap.put(StateChecker::hasNoEnabledAuthenticator, 4L);
        stateMap.put(PassInjection::isOnTamperedDev, 128L);
        stateMap.put(SettingStorage::getFlagDeviceIsLockedByFMM, 1280L);
        stateMap.put(StateChecker::isAndroidIdEmpty, 64L);
    }

    public static Boolean isDeviceKeyHandleEmpty() {
        return checkDeviceKeyHandleEmpty();
    }

    public static Boolean isTzFilePathEmpty() {
        return checkTzFilePathEmpty();
    }

    public static Boolean isSamsungPassNotInstalled() {
        return checkSamsungPassNotInstalled();
    }

    public static Boolean isAndroidIdEmpty() {
        return checkAndroidIdEmpty();
    }

    public static Boolean isSignUpIncomplete() {
        return checkSignUpIncomplete();
    }

    public static boolean hasNoEnabledAuthenticator() {
        return hasNotEnabledAuthenticator();
    }

    /**
     * errorCode is only written to the log. For a guest user checkState throws, and the method
     * returns -2147483648L, a negative value that no OR of the positive flag values can equal.
     */
    public static long getState(int userId, int errorCode) {
        try {
            Preconditions.checkState(!isGuestUser(), "This is guest user");
            long state = readState(userId);
            PSLog.i(TAG, "[" + userId + "][" + errorCode + "][" + Long.toBinaryString(state) + "]" + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
            return state;
        } catch (Exception e) {
            PSLog.e(TAG, "Exception: " + e.getMessage());
            return -2147483648L;
        }
    }

    private static boolean hasNotEnabledAuthenticator() {
        return PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList().size() <= 0;
    }

    private static boolean isGuestUser() {
        Context context = PassInjection.getAppContext();
        RefUserManager manager = RefUserManager.getInstance(context);
        return manager.isGuestUser();
    }

    private static boolean isSamsungAccountTokenExpired(int userId) {
        return SamsungAccountManager.getInstance().isSamsungAccountTokenExpired(userId);
    }

    private static Boolean checkSamsungPassNotInstalled() {
        return !PackageVerifier.isSamsungPassInstalled();
    }

    private static Boolean checkDeviceKeyHandleEmpty() {
        return TextUtil.isEmpty(KeyStorage.getDeviceKeyHandle());
    }

    private static Boolean checkTzFilePathEmpty() {
        return TextUtil.isEmpty(TzApp.getInstance().getFilePath());
    }

    private static Boolean checkSignUpIncomplete() {
        return !SettingHelper.getFlagUserSignUpComplete();
    }

    private static Boolean checkAndroidIdEmpty() {
        Context context = PassInjection.getAppContext();
        return TextUtil.isEmpty(DeviceUtil.getAndroidId(context));
    }

    private static long readState(int userId) {
        long returnState = 0L;
        Iterator<Entry<Supplier<Boolean>, Long>> iterator = stateMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Entry<Supplier<Boolean>, Long> entry = iterator.next();
            // Every check runs on each call with no short-circuit, so a check that throws aborts
            // the whole read and getState returns the sentinel.
            if ((entry.getKey()).get()) {
                returnState |= entry.getValue();
            }
        }

        if (isSamsungAccountTokenExpired(userId)) {
            // Worked example: isSamsungPassNotInstalled (1) plus isSignUpIncomplete (264) gives
            // 265, and an expired token then raises it to 777.
            returnState |= 0x200L;
        }

        return returnState;
    }
}
