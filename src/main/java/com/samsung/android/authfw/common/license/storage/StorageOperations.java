/*
 * Maps an integer storage code to its StorageOperation implementation; only PARTNER_LICENSE_INFO
 * is recognised, and any other code throws UnsupportedOperationException.
 */
package com.samsung.android.authfw.common.license.storage;

import androidx.annotation.IntDef;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class StorageOperations {

    @db public static final int PARTNER_LICENSE_INFO = 1;

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private StorageOperations() {
        throw new AssertionError();
    }

    static synchronized StorageOperation getStorage(@db int opCode) {
        switch (opCode) {
            case PARTNER_LICENSE_INFO:
                return PartnerLicenseInfoStorageOperation.getInstance();

            default:
                throw new UnsupportedOperationException("opCode is unsupported : " + opCode);
        }
    }

    @IntDef({PARTNER_LICENSE_INFO})
    @Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface db {

    }

}
