package com.samsung.android.authfw.common.onpremise.acl;

/**
 * the operation to perform access control.
 */

public interface AccessControlOperation {
    /**
     * start the access control operation.
     */
    void start();

    /**
     * cancel the access control operation.
     */
    void cancel();
}
