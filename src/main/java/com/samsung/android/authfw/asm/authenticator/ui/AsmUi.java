/*
 * Intent extra keys for the JSON request passed in and the JSON reply sent back.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

public class AsmUi
{
    public static final String EXTRA_ACTIVITY_IN = "EXTRA_ACTIVITY_IN";
    public static final String EXTRA_ACTIVITY_OUT = "EXTRA_ACTIVITY_OUT";
}
