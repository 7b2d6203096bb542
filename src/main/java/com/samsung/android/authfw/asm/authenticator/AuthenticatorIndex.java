/*
 * Holds three byte base values for authenticator indexes, named for software-bound, TEE-bound and
 * roaming authenticators.
 */
package com.samsung.android.authfw.asm.authenticator;

public class AuthenticatorIndex {

    public static final byte AUTHENTICATOR_INDEX_BASE_BOUND_SOFTWARE = (byte) 0x33;
    public static final byte AUTHENTICATOR_INDEX_BASE_BOUND_TEE = (byte) 0x01;
    public static final byte AUTHENTICATOR_INDEX_BASE_ROAMING = (byte) 0x65;
}
