package com.samsung.android.authfw.asm.authenticator;

/**
 * Operation codes telling transaction confirmation apart from user confirmation.
 */
public class AuthenticatorOperationCode {
    /**
     * Operation code for transaction confirmation
     */
    public static final short OPCODE_TC = 0x01;
    /**
     * Operation code for user confirmation
     */
    public static final short OPCODE_UC = 0x02;
}
