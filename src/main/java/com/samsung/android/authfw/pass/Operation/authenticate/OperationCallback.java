/*
 * Callback that receives a result code together with the Operation it belongs to.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;

public interface OperationCallback {
    void onResult(int resultCode, Operation operation);
}
