/*
 * Defines the single id _all as 0, which DataBinderMapperImpl maps back to the name "_all".
 */
package com.samsung.android.authfw.fido;

public class BR {
    public static final int _all = 0;
}
