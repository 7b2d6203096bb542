/*
 * Immutable record of an authenticator's index, type and maximum number of key handles, built only
 * through a builder. newBuilder takes primitive shorts, and build copies them into the record and
 * calls validate before returning it. Any instance obtained from build has therefore gone through
 * the checks in validate.
 */
package com.samsung.android.authfw.asm.authenticator;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.common.AuthenticatorType;

public class AuthenticatorMetadata {
    /**
     * Boxed Shorts set once in the constructor from the builder; the getters unbox them.
     */
    private final Short mAuthenticatorIndex;
    private final Short mAuthenticatorType;
    private final Short mMaxKeyHandles;

    private AuthenticatorMetadata(Builder builder) {
        mAuthenticatorIndex = builder.mAuthenticatorIndex;
        mAuthenticatorType = builder.mAuthenticatorType;
        mMaxKeyHandles = builder.mMaxKeyHandles;
    }

    public static Builder newBuilder(short authenticatorIndex, short authenticatorType,
                                     short maxKeyHandles) {
        return new Builder(authenticatorIndex, authenticatorType, maxKeyHandles);
    }

    public short getAuthenticatorIndex() {
        return mAuthenticatorIndex;
    }

    public short getAuthenticatorType() {
        return mAuthenticatorType;
    }

    public short getMaxKeyHandles() {
        return mMaxKeyHandles;
    }

    @Override
    public String toString() {
        return "AuthenticateIn{" +
                "\'mAuthenticatorIndex=\'" + mAuthenticatorIndex + '\'' +
                ", mAuthenticatorType=\'" + mAuthenticatorType + '\'' +
                ", mMaxKeyHandles=" + mMaxKeyHandles +
                '}';
    }

    /**
     * Runs the checks in order: index, then type, then max key handles. Zero passes both range
     * checks, so index 0 with max key handles 0 is valid, while -1 for either fails its check. The
     * type must be a value that AuthenticatorType.contains accepts.
     */
    public void validate() {
        Checks.checkNotNull("authenticatorIndex is NULL", mAuthenticatorIndex);
        Checks.checkArgument(mAuthenticatorIndex >= 0, "authenticatorIndex is NEGATIVE : " + mAuthenticatorIndex);
        Checks.checkNotNull("mAuthenticatorType is NULL", mAuthenticatorType);
        Checks.checkArgument(AuthenticatorType.contains(mAuthenticatorType), "mAuthenticatorType is INVALID value : " + mAuthenticatorType);
        Checks.checkNotNull("mMaxKeyHandles is NULL", mMaxKeyHandles);
        Checks.checkArgument(mMaxKeyHandles >= 0, "mMaxKeyHandles is NEGATIVE : " + mMaxKeyHandles);
    }

    public static final class Builder {

        private Short mAuthenticatorIndex;
        private Short mAuthenticatorType;
        private Short mMaxKeyHandles;

        /**
         * The constructor is private, so newBuilder is the only way in; the shorts are autoboxed
         * here, so the fields are never null.
         */
        private Builder(short authenticatorIndex, short authenticatorType, short maxKeyHandles) {
            mAuthenticatorIndex = authenticatorIndex;
            mAuthenticatorType = authenticatorType;
            mMaxKeyHandles = maxKeyHandles;
        }

        public AuthenticatorMetadata build() {
            AuthenticatorMetadata authenticatorMetadata = new AuthenticatorMetadata(this);
            // Validation runs on the finished record after the copy, so the builder's own fields
            // are never checked.
            authenticatorMetadata.validate();
            return authenticatorMetadata;
        }
    }
}
