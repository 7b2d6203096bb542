/*
 * Holds a TEE-wrapped private key blob so that CMP code can pass it around as an EncodableKey
 * without raw key material. getEncoded returns the wrapped bytes, and TeeSigner.engineInit
 * compares them with its stored keys to choose the public key.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Kica;

import com.d.a.a.cert.EncodableKey;

import com.samsung.android.authfw.pass.Operation.Cmp.BaseTeePrivateKey;
import com.samsung.android.authfw.pass.logger.PSLog;

import java.security.PrivateKey;

public class TeePrivateKey extends BaseTeePrivateKey implements EncodableKey {

    private static final String TAG = TeePrivateKey.class.getSimpleName();
    private int mUseType;

    public TeePrivateKey(int useType, byte[] wrappedPrivateKey) {
        super(wrappedPrivateKey);
        mUseType = useType;
    }

    @Override
    public byte[] getEncoded() {
        return mWrappedPrivateKey;
    }

    /**
     * A wrapped key has no password, random value or JCA form, so these getters log a warning and
     * return false or null, and getPrivateKey throws.
     */
    public boolean getIsEncPassword() {
        PSLog.w(TAG, "getIsEncPassword() not supported method");
        return false;
    }

    @Override
    public String getKeyType() {
        return "SS_TEE";
    }

    public String getPassword() {
        PSLog.w(TAG, "getPassword() not supported method");
        return null;
    }

    public PrivateKey getPrivateKey() {
        throw new IllegalStateException("Does not support");
    }

    public byte[] getRandom() {
        PSLog.w(TAG, "getRandom() not supported method");
        return null;
    }

    public int getUseType() {
        return mUseType;
    }

}
