/*
 * Serializable record for one authenticator type. The type is kept as an int converted from its
 * name, and three flags (enabled, preferred, registered) start false. validate accepts only types
 * AuthenticatorType knows. It runs both in the constructor and after JSON parsing in fromJson,
 * which wraps parse errors as IllegalArgumentException. Each setter logs the type name and the new
 * value before storing it.
 */
package com.samsung.android.authfw.pass.authenticator;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class AuthenticatorInfo implements Message {
    private static final String TAG = AuthenticatorInfo.class.getSimpleName();
    /**
     * Stored as an int; getAuthenticatorTypeString converts it back to a name on every call.
     */
    private final int mAuthenticatorType;
    private boolean mIsEnabled = false;
    private boolean mIsPreferred = false;
    private boolean mIsRegistered = false;

    public AuthenticatorInfo(String authenticatorType) {
        // The name is converted first, then validate checks that the resulting int is a known
        // type.
        mAuthenticatorType = AuthenticatorType.integerValueOf(authenticatorType);
        validate();
    }

    /**
     * Gson fills the fields itself, not through the constructor, so validate is called explicitly
     * on the parsed object.
     */
    public static AuthenticatorInfo fromJson(String strMsg) {
        try {
            final AuthenticatorInfo message = GsonHelper.fromJson(strMsg, AuthenticatorInfo.class);
            message.validate();
            return message;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int getAuthenticatorType() {
        return mAuthenticatorType;
    }

    public String getAuthenticatorTypeString() {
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

    public void setEnabled(boolean enabled) {
        PSLog.v(TAG, "[" + getAuthenticatorTypeString() + "] enable : " + enabled);
        mIsEnabled = enabled;
    }

    public void setPreferred(boolean preferred) {
        PSLog.v(TAG, "[" + getAuthenticatorTypeString() + "] prefer : " + preferred);
        mIsPreferred = preferred;
    }

    public void setRegistered(boolean registered) {
        PSLog.v(TAG, "[" + getAuthenticatorTypeString() + "] register : " + registered);
        mIsRegistered = registered;
    }

    @Override
    public String toJson() {
        // The whole object, including the int type and all three flags, is serialized with the
        // shared Gson instance.
        return GsonHelper.getGson().toJson(AuthenticatorInfo.this);
    }

    @Override
    public String toString() {
        // The log and debug text is the same as the JSON form.
        return toJson();
    }

    @Override
    public void validate() {
        Checks.checkArgument("AuthenticatorType is invalid", AuthenticatorType.contains(mAuthenticatorType));
    }
}
