/*
 * Integer codes for license activation (0) and update (1), with a source-only Operation
 * annotation.
 */
package com.samsung.android.authfw.common.license.operation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OperationCode {

    public static final int ACTIVATE_LICENSE = 0;
    public static final int UPDATE_LICENSE   = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Operation {
    }
}
