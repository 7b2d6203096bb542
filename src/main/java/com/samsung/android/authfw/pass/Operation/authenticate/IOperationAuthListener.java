/*
 * Receives an operation's final outcome: an error code and a JSON result string.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

public interface IOperationAuthListener {
    void onFinished(int userId, int errorCode, String resultDataArgs);
}
