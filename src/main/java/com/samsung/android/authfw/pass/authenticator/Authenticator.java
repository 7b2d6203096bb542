/*
 * Keeps the registered, enabled and preferred flags for one authenticator type and writes the
 * whole object as Gson JSON into SettingStorage. The key is the prefix plus the type's name. It
 * saves on construction and again after each setter, so storage follows every change. Enrollment
 * is not stored: isEnrolled asks the matching fingerprint, face or iris device operation from
 * PassAuthenticatorManager each time it is called. Building an instance resets all flags to false
 * and saves at once, which overwrites any stored entry for that type.
 */
package com.samsung.android.authfw.pass.authenticator;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.JsonHelper;
import com.samsung.android.authfw.pass.storage.SettingStorage;

public class Authenticator {
    /**
     * Joined with the type name to form the storage key; if stringValueOf gives "Fingerprint", the
     * key is "authenticator_information_Fingerprint".
     */
    static final String AUTHENTICATOR_PREFIX = "authenticator_information_";
    /**
     * Static, so Gson leaves it out of the saved JSON by default; only the instance fields below
     * are persisted.
     */
    private static final String TAG = Authenticator.class.getSimpleName();

    // Register setting
    private boolean mIsRegistered;

    // Enable setting
    private boolean mIsEnabled;

    // Prefer setting
    private boolean mIsPreferred;

    // AuthenticatorType
    private int mAuthenticatorType;


    /**
     * Takes the type's string name, not its integer code.
     */
    Authenticator(String strAuthenticator) {
        mIsRegistered = false;
        mIsEnabled = false;
        mIsPreferred = false;

        // An unknown name throws IllegalArgumentException before anything is written to storage.
        Preconditions.checkArgument(AuthenticatorType.contains(strAuthenticator));
        mAuthenticatorType = AuthenticatorType.integerValueOf(strAuthenticator);
        // Saving here replaces any earlier stored state for this type with all flags false.
        saveInstance();
    }

    /**
     * Returns SettingStorage's result, so false means the in-memory state and storage may now
     * differ.
     */
    private boolean saveInstance() {
        String key = AUTHENTICATOR_PREFIX + AuthenticatorType.stringValueOf(mAuthenticatorType);
        PSLog.v(TAG, "key{" + key + "}");

        String str = JsonHelper.getGson().toJson(this);
        PSLog.v(TAG, "saveInstance{" + str + "}");

        return SettingStorage.setSettings(key, str);
    }

    public int getAuthenticatorType() {
        return mAuthenticatorType;
    }

    String getAuthenticatorTypeString() {
        return AuthenticatorType.stringValueOf(mAuthenticatorType);
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public boolean isEnrolled() {
        // Device Enrolled;
        boolean isEnrolled = false;

        // The case labels must match stringValueOf's output exactly; any other type logs an error
        // and reports false.
        switch (getAuthenticatorTypeString()) {
            case "Fingerprint":
                isEnrolled = PassAuthenticatorManager.getInstance().getFingerprintDeviceOperation()
                        .isEnrolled(AuthFwApp.getAppContext());
                break;
            case "Faceprint":
                isEnrolled = PassAuthenticatorManager.getInstance().getFaceDeviceOperation()
                        .isEnrolled(AuthFwApp.getAppContext());
                break;
            case "Iris":
                isEnrolled = PassAuthenticatorManager.getInstance().getIrisDeviceOperation()
                        .isEnrolled(AuthFwApp.getAppContext());
                break;
            default:
                PSLog.e(TAG, "Not support authenticator");
        }

        PSLog.d(TAG, getAuthenticatorTypeString() + " is Enrolled : " + isEnrolled);
        return isEnrolled;
    }

    public boolean isPreferred() {
        return mIsPreferred;
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    /**
     * The flag changes in memory even if the save fails; the return value reports only whether it
     * was persisted.
     */
    public boolean setRegisterFido(boolean isRegister) {
        PSLog.v(TAG, "authenticator : " + getAuthenticatorTypeString() + ", register : " + isRegister);
        mIsRegistered = isRegister;

        return saveInstance();
    }

    public boolean setSamsungPassEnable(boolean isEnable) {
        PSLog.v(TAG, "authenticator : " + getAuthenticatorTypeString() + ", enable : " + isEnable);
        mIsEnabled = isEnable;

        return saveInstance();
    }

    /**
     * Package-private, unlike the other two setters, so only code in this package can change the
     * preference.
     */
    boolean setSamsungPassPreferred(boolean isPreferred) {
        PSLog.v(TAG, "authenticator : " + AuthenticatorType.stringValueOf(mAuthenticatorType) + ", prefer : "
                + isPreferred);
        mIsPreferred = isPreferred;

        return saveInstance();
    }

    @Override
    public String toString() {
        return "{" + "AuthenticatorType : " + AuthenticatorType.stringValueOf(mAuthenticatorType)
                + ", Registered : " + mIsRegistered
                + ", Enabled : " + mIsEnabled
                + ", Preferred : " + mIsPreferred + "}";
    }
}
