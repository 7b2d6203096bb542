package com.samsung.android.authfw.common.onpremise.acl;

import strings.KeyUtil;

import android.content.Context;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>The {@link AccessControlOperation} creator</p>
 *
 *
 * @see AccessControlOperation
 */

public final class AccessControlOperations {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CLIENT, ASM})
    public @interface OperationCode {
    }

    /**
     * accessControl operation with authfw
     */
    public static final int CLIENT = 0;

    /**
     * accessControl operation with asm
     */
    public static final int ASM = 1;

    /**
     * Never instantiated; the constructor throws even when called by reflection.
     */
    private AccessControlOperations() {
        throw new AssertionError();
    }

    /**
     * create the accessControl operation.
     *
     * @param opCode the operation code.
     * @return acl operation.
     */
    public static AccessControlOperation createOperation(
            Context context, @OperationCode int opCode, Object operationArgs) {
        // Only CLIENT builds an operation. ASM and every other value throw
        // UnsupportedOperationException with the code in the message.
        switch (opCode) {
            case CLIENT:
                return new FidoUafClientAccessControl(context, operationArgs);
            default:
                throw new UnsupportedOperationException(KeyUtil.prefixed(opCode, "opCode is unsupported : "));
        }
    }
}
