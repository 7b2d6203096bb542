/*
 * Callback that receives the integer result code of a token refresh request.
 */
package com.samsung.android.authfw.pass.Account;

public interface SamsungAccountResultListener {
    void onComplete(int resultcode);
}
