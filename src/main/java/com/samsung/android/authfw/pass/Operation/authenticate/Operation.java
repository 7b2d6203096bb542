/*
 * Declares the two calls an operation exposes: start and cancel.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

public interface Operation {
    void cancel();

    void start();
}
