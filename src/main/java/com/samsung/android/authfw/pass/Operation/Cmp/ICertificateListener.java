/*
 * Callback through which an operation reports its request code, a numeric result and optional JSON
 * extra data.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

public interface ICertificateListener {
    public void onFinished(int reqCode, int result, String additionalData);
}
