/*
 * Maps a request code to the certificate operation manager that handles it, and logs the code on
 * every call.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import com.samsung.android.authfw.pass.Operation.Cmp.Kica.KicaOperationManager;
import com.samsung.android.authfw.pass.Operation.Cmp.Zenbevex.ZenbevexOperationManager;
import com.samsung.android.authfw.pass.logger.PSLog;

public class OperationManagerFactory {
    private static final String TAG = "OperationManagerFactory";

    /**
     * 32 selects Zenbevex and 1 selects Kica. Any other code gets ErrorOperationManager, whose
     * operations report 69. Every call builds a new manager.
     */
    public static IOperationManager makeCmpOperation(int reqCode) {
        PSLog.i(TAG, "mco[" + reqCode + "]");

        IOperationManager ioperationManager;
        switch (reqCode) {
            case 32:
                ioperationManager = new ZenbevexOperationManager();
                break;
            case 1:
                ioperationManager = new KicaOperationManager();
                break;
            default:
                ioperationManager = new ErrorOperationManager();
                break;
        }

        return ioperationManager;
    }
}
