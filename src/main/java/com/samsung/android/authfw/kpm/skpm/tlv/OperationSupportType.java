/*
 * Integer codes for which operation support is present: none or SKPM.
 */
package com.samsung.android.authfw.kpm.skpm.tlv;

public class OperationSupportType {
    public static final int NONE = 0;
    public static final int SKPM = 1;
}
