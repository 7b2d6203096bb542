/*
 * Java entry point for two native calls that scramble and descramble JPEG bytes with a key seed;
 * the native library is loaded once, when the class initializes.
 */
package com.samsung.android.authfw.pass.image;

import android.renderscript.RSRuntimeException;

import com.samsung.android.authfw.common.PSLog;

public final class Sjpg {
    private static final String TAG = Sjpg.class.getSimpleName();

    static {
        // A load failure is logged and rethrown, so class initialization fails and later uses of
        // Sjpg throw NoClassDefFoundError.
        try {
            System.loadLibrary("sjpg");
        } catch (UnsatisfiedLinkError ex) {
            String errMsg = "Error loading jni library : "+ ex.getMessage();
            PSLog.e(TAG, errMsg);
            throw new RSRuntimeException(errMsg);
        }
    }

    public static native byte[] scrambleJpg(byte[] keyseed, byte[] image);
    public static native byte[] descrambleJpg(byte[] keyseed, byte[] image);

    /**
     * Throws even when reached by reflection, so no instance can exist.
     */
    private Sjpg() {
        throw new AssertionError();
    }
}
