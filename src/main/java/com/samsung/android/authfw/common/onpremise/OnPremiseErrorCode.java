/*
 * Defines the on-premise result codes, 0 for success and 255 for an unknown error, plus a
 * source-retained annotation that lint uses to limit int values to those two codes.
 */
package com.samsung.android.authfw.common.onpremise;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class OnPremiseErrorCode {
    /**
     * onpremise error code : 0 (success)
     */
    public static final int NO_ERROR = 0;

    /**
     * onpremise error code : 255 (Unknown)
     */
    public static final int ERROR_UNKNOWN = 255;

    @IntDef(value = {
        OnPremiseErrorCode.NO_ERROR,
        OnPremiseErrorCode.ERROR_UNKNOWN,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {}

}
