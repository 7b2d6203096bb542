/*
 * Keeps a process-wide map from authenticator title to Authenticator, filled from the list of
 * types that a Discovery run reports. discoveryAuthenticator starts Discovery on another thread
 * and blocks on a latch for at most five seconds. Discovery's callback stores the supported list
 * through setSupportedAuthenticatorType and releases the latch. getAuthenticators then loads each
 * supported type from settings, migrating the older enabled-list format once. The list getters
 * load lazily when either the supported list or the map is empty, and reset empties both so the
 * next list call rediscovers.
 */
package com.samsung.android.authfw.pass.Operation.authenticator;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Helper.SettingStorageHelper;
import com.samsung.android.authfw.pass.common.AuthenticatorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AuthenticatorManager {

    private static final String TAG = AuthenticatorManager.class.getSimpleName();
    private static final int VERSION = 1;

    /**
     * Written by Discovery's callback on another thread. It is null until a discovery delivers a
     * list, and again after reset.
     */
    private static ArrayList<String> mSupportedAuthenticatorTypes = null;
    /**
     * Keyed by authenticator title. The values are the same instances whose setters persist their
     * flags.
     */
    private static Map<String,Authenticator> mAuthenticatorMap = new HashMap<>();

    private static void discoveryAuthenticator(Context context) {
        PSLog.v(TAG, "Discovery authenticators");
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        // Discover
        Discovery discovery = new Discovery(context, countDownLatch);
        discovery.execute();
        try {
            PSLog.v(TAG, "CountDown Latch Start");
            // Waits at most five seconds. On timeout, or when discovery reported an error and the
            // callback never counts down, execution continues with whatever supported list is
            // currently set.
            boolean isCountDown = countDownLatch.await(5, TimeUnit.SECONDS);
            if (isCountDown) {
                PSLog.v(TAG, "CountDown Latch End");
            }
        } catch (InterruptedException e) {
            PSLog.e(TAG, "InterruptedException");
        }
        PSLog.v(TAG, "discovery authenticator list is " +mSupportedAuthenticatorTypes);
    }


    /**
     * Only changes authenticators already in the map. This method does not trigger discovery, so
     * it returns false for a known type until getAuthenticators has loaded it.
     */
    public static synchronized boolean enableAuthenticator(Context context, String authenticator, boolean enable) {
        boolean result = false;

        if (!AuthenticatorType.contains(authenticator)) {
            PSLog.e(TAG, "Not Supported Authenticator");
            return result;
        }

        Authenticator Authenticator = getAuthenticatorMap().get(authenticator);
        if (Authenticator == null) {
            PSLog.e(TAG, "Authenticator not loaded");
            return result;
        }
        result = Authenticator.setSamsungPassEnable(context, enable);

        return result;
    }


    public static Map<String, Authenticator> getAuthenticatorMap() {
        return mAuthenticatorMap;
    }


    public static synchronized void getAuthenticators(Context context) {
        discoveryAuthenticator(context);

        // Without a supported list nothing is loaded, and the map keeps its previous contents.
        if (mSupportedAuthenticatorTypes == null || mSupportedAuthenticatorTypes.isEmpty()) {
            PSLog.e(TAG, "Discovery failed");
            return;
        }

        // A stored version of 1 means the migration below has already run; a missing value reads
        // as 0.
        if(1 == SettingStorageHelper.getIntSettings(context, "authenticator_manager_version", 0)) {
            PSLog.v(TAG, "load from shared preference - version " + VERSION);
            Authenticator authenticator;

            for (String type : mSupportedAuthenticatorTypes) {
                authenticator = Authenticator.getAuthenticator(context, type);
                PSLog.v(TAG, authenticator.toString());
                mAuthenticatorMap.put(type, authenticator);
            }
        }
        else {
            // The older format is a single list of enabled titles. Each supported title found in
            // it is marked both registered and enabled in its new per-type entry.
            ArrayList<String> enabledAuthenticatorList =
                SettingStorageHelper.getStringArraySettingsForMigration(context, "enabled_authenticator");
            PSLog.v(TAG, "version 0 / Saved enabled list is " + enabledAuthenticatorList);

            // The version is stored before the loop, so later calls take the branch above.
            SettingStorageHelper.setSettings(context, "authenticator_manager_version", VERSION);

            Authenticator authenticator;

            for (String type : mSupportedAuthenticatorTypes) {
                authenticator = Authenticator.getAuthenticator(context, type);
                if(enabledAuthenticatorList.contains(type)) {
                    authenticator.setRegisterFido(context, true);
                    authenticator.setSamsungPassEnable(context, true);
                }
                PSLog.v(TAG, authenticator.toString());
                mAuthenticatorMap.put(type, authenticator);
            }
        }
    }


    public static synchronized ArrayList<String> getEnabledAuthenticatorList(Context context) {
        // Loads when either the supported list or the map is empty, for example after reset or
        // after a discovery that timed out.
        if(mSupportedAuthenticatorTypes == null || mSupportedAuthenticatorTypes.isEmpty() ||
                mAuthenticatorMap == null || mAuthenticatorMap.isEmpty()) {
            getAuthenticators(context);
        }
        ArrayList<String> enabledAuthenticatorList = new ArrayList<>();

        if(mAuthenticatorMap != null && !mAuthenticatorMap.isEmpty()) {
            for(Authenticator authenticator : mAuthenticatorMap.values()) {
                if (authenticator.isEnabled()) {
                    // Preferred entries are inserted at index 0. With A enabled and B enabled and
                    // preferred, the result is [B, A]. The order of the other entries follows
                    // HashMap iteration and is not fixed.
                    if(authenticator.isPreferred()) {
                        enabledAuthenticatorList.add(0, authenticator.getAuthenticatorTypeString());
                        continue;
                    }
                    enabledAuthenticatorList.add(authenticator.getAuthenticatorTypeString());
                }
            }
            PSLog.v(TAG, "enabled authenticator list is " + enabledAuthenticatorList);
        } else {
            PSLog.e(TAG, "authenticator map is empty!");
        }

        return enabledAuthenticatorList;

    }


    public static synchronized ArrayList<String> getRegisteredAuthenticatorList(Context context) {
        if(mSupportedAuthenticatorTypes == null || mSupportedAuthenticatorTypes.isEmpty() ||
                mAuthenticatorMap == null || mAuthenticatorMap.isEmpty()) {
            getAuthenticators(context);
        }
        ArrayList<String> registeredAuthenticatorList = new ArrayList<>();
        if(mAuthenticatorMap != null && !mAuthenticatorMap.isEmpty()) {
            for(Authenticator authenticator : mAuthenticatorMap.values()) {
                if (authenticator.isRegistered()) {
                    registeredAuthenticatorList.add(authenticator.getAuthenticatorTypeString());
                }
            }
            PSLog.v(TAG, "registered authenticator list is " + registeredAuthenticatorList);
        } else {
            PSLog.e(TAG, "authenticator map is empty!");
        }
        return registeredAuthenticatorList;

    }


    public static synchronized ArrayList<String> getSupportedAuthenticatorList(Context context) {

        if(mSupportedAuthenticatorTypes == null || mSupportedAuthenticatorTypes.isEmpty() ||
                mAuthenticatorMap == null || mAuthenticatorMap.isEmpty()) {
            getAuthenticators(context);
        }

        // This check only logs. The list is returned even when loading left the map empty, and it
        // may be null if discovery never delivered a list.
        if(mAuthenticatorMap == null || mAuthenticatorMap.isEmpty()) {
            PSLog.e(TAG, "authenticator map is empty!");
        }
        PSLog.v(TAG, "supported authenticator list is " + mSupportedAuthenticatorTypes);

        // The shared list itself is returned, not a copy, so changes made by a caller alter this
        // class's state.
        return mSupportedAuthenticatorTypes;
    }


    /**
     * Clears only the cached state. The stored settings remain, so a later load restores the same
     * flags.
     */
    public static void reset(){
        PSLog.w(TAG, "reset");

        mSupportedAuthenticatorTypes = null;
        mAuthenticatorMap.clear();
    }


    public static synchronized boolean setPreferredAuthenticator(Context context, String authenticator) {

        boolean result = false;

        if (!AuthenticatorType.contains(authenticator)) {
            PSLog.e(TAG, "Not Supported Authenticator");
            return result;
        }

        // Marks the matching loaded entry preferred and every other entry not preferred,
        // persisting each one. The result is true for any known type, even when the map is empty
        // or no entry matches, and the individual write results are ignored.
        for (Authenticator value : mAuthenticatorMap.values()) {
            if (authenticator.equals(value.getAuthenticatorTypeString())) {
                value.setSamsungPassPreferred(context, true);
            }
            else {
                value.setSamsungPassPreferred(context, false);
            }
        }
        result = true;

        return result;
    }


    /**
     * Called from Discovery's callback thread. It replaces the list reference rather than copying
     * it.
     */
    static void setSupportedAuthenticatorType(ArrayList<String> supportedList) {
        mSupportedAuthenticatorTypes = supportedList;
    }

}
