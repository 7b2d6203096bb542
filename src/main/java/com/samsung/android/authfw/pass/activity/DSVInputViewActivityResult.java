/*
 * Callback through which both signature activities report status and signed data.
 */
package com.samsung.android.authfw.pass.activity;

public interface DSVInputViewActivityResult {
    void onFinished(int statusCode, byte[] rawPoints, byte[] imgData, byte[] signedData);
}
