/*
 * Static factory that turns a request intent into the matching license operation.
 */
package com.samsung.android.authfw.common.license.operation;

import android.content.Intent;

import com.samsung.android.authfw.common.license.ILicenseResponseListener;

public class Operations {

    /**
     * Throws even when invoked by reflection, so no instance can exist.
     */
    private Operations() {
        throw new AssertionError();
    }

    public static Operation createOperation(Intent intent, int callingUid, ILicenseResponseListener listener) {
        // The code is read from the extra keyed by the simple class name "OperationCode". A
        // missing extra gives -1, which the default branch rejects with
        // UnsupportedOperationException.
        int opCode = intent.getIntExtra(OperationCode.class.getSimpleName(), -1);

        switch (opCode) {
            case OperationCode.ACTIVATE_LICENSE:
                return new ActivateLicenseOperation(intent, callingUid, listener);
            case OperationCode.UPDATE_LICENSE:
                return new UpdateLicenseOperation(intent, callingUid, listener);
            default:
                throw new UnsupportedOperationException("opCode is unsupported : " + opCode);
        }
    }
}
