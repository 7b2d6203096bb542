/*
 * Callback whose single method receives an integer error code on completion.
 */
package com.samsung.android.authfw.pass.Account;

public interface SamsungAccountUpdateListener {
   public void onComplete(int errorCode);
}
