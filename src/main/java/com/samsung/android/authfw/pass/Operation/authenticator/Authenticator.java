/*
 * Persists the state of one authenticator type as a JSON string in settings, keyed by a fixed
 * prefix plus the type's title. getAuthenticator either parses the stored JSON back into an
 * instance or, when nothing is stored, builds a fresh one that saves itself at once. Each flag
 * setter changes one field and then rewrites the whole serialized object, so the stored copy
 * follows every change, and the caller gets the result of the storage write.
 */
package com.samsung.android.authfw.pass.Operation.authenticator;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Helper.SettingStorageHelper;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.JsonHelper;

import java.lang.reflect.Type;

public class Authenticator {

    private static final String AUTHENTICATOR_PREFIX = "authenticator_information_";
    private static final String TAG = Authenticator.class.getSimpleName();

    /**
     * Integer form of the type, converted through AuthenticatorType. The title in the storage key
     * is rebuilt from this value, so the key depends on this field alone.
     */
    private int mAuthenticatorType;
    private boolean mIsRegistered = false;      // Fido Server Registered
    private boolean mIsEnabled = false;         // SamsungPass Enabled
    private boolean mIsPreferred = false;       // SamsungPass preferred

    /**
     * Rejects titles AuthenticatorType does not know. It then stores the new instance with all
     * three flags false, so later loads find a saved entry instead of creating another.
     */
    private Authenticator(Context context, String authenticator) {
        Preconditions.checkArgument(AuthenticatorType.contains(authenticator));
        mAuthenticatorType = AuthenticatorType.integerValueOf(authenticator);
        saveInstance(context);
    }

    public static Authenticator getAuthenticator(Context context, String authenticatorTitle) {
        Preconditions.checkArgument(AuthenticatorType.contains(authenticatorTitle));

        String key = AUTHENTICATOR_PREFIX + authenticatorTitle;
        PSLog.v(TAG, "key{" + key + "}");

        String savedInfo = SettingStorageHelper.getStringSettings(context, key);
        Authenticator authenticator;

        // An empty stored string means there is no entry yet for this title; any other value is
        // parsed as JSON.
        if(savedInfo.length() <= 0) {
            PSLog.i(TAG, "authenticator added {" + authenticatorTitle + "}");
            authenticator = new Authenticator(context, authenticatorTitle);
        } else {
            PSLog.v(TAG, "authenticator load {" + savedInfo + "}");
            try {
                authenticator = (Authenticator) JsonHelper.fromJson(savedInfo, (Type) Authenticator.class);
            } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return authenticator;
    }


    private boolean saveInstance(Context context) {
        String key = AUTHENTICATOR_PREFIX + AuthenticatorType.stringValueOf(mAuthenticatorType);
        PSLog.v(TAG, "key{" + key +"}");
        // The whole instance is serialized. For a title T the key is "authenticator_information_"
        // followed by T, the same key getAuthenticator reads.
        String info = JsonHelper.getGson().toJson(this);
        PSLog.v(TAG, "saveInstance{" + info + "}");
        return SettingStorageHelper.setSettings(context, key, info);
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

    public boolean isPreferred() {
        return mIsPreferred;
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }

    /**
     * The in-memory flag is updated before the write. A false result means the write failed, but
     * the field keeps the new value anyway.
     */
    public boolean setRegisterFido(Context context, boolean register) {
        PSLog.v(TAG, "authenticator : " + getAuthenticatorTypeString() + ", register : " + register);
        mIsRegistered = register;

        return saveInstance(context);
    }

    public boolean setSamsungPassEnable(Context context, boolean enable) {
        PSLog.v(TAG, "authenticator : " + getAuthenticatorTypeString() + ", enable : " + enable);
        mIsEnabled = enable;

        return saveInstance(context);
    }

    boolean setSamsungPassPreferred(Context context, boolean prefer) {
        PSLog.v(TAG,"authenticator : " + AuthenticatorType.stringValueOf(mAuthenticatorType) + ", prefer : " + prefer);
        mIsPreferred = prefer;

        return saveInstance(context);
    }

    @Override
    public String toString() {
        return "{" +
            "AuthenticatorType : " + AuthenticatorType.stringValueOf(mAuthenticatorType) +
            ", Registered : " + mIsRegistered +
            ", Enabled : " + mIsEnabled +
            ", Preferred : " + mIsPreferred +
           '}';
    }

}
