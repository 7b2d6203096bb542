/*
 * Integer codes for the operation type carried by TlvIsSupportedOperationType; that type's
 * validate rejects NONE (0).
 */
package com.samsung.android.authfw.common.tz.tlv;

public class OperationSupportType {
    public static final int NONE  = 0;
    public static final int SKPM  = 1;
}
