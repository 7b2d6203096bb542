/*
 * Contract for building an AsmOperation from a raw session request. UafAsmOperationFactories picks
 * the implementation from the request's extensions, and each implementation chooses the concrete
 * operation for the given context, handler and caller package.
 */
package com.samsung.android.authfw.asm.operation;

import android.content.Context;
import android.os.Handler;

public interface UafAsmOperationFactory {

    /**
     * Creates an {@link AsmOperation} which is appropriate to the each caller which requests the operation
     * to the concrete implementation.
     *
     * @param context            {@link Context} used for performing the operation
     * @param sessionRequest     Representing the request message
     * @param resultHandler      Used for delivering the response of the operation
     * @param callerPackageName  Package name of the caller
     * @return An instance of {@link AsmOperation}
     *
     * @see Context
     * @see AsmOperation
     */
    AsmOperation createAsmOperation(Context context, String sessionRequest,
                                    Handler resultHandler, String callerPackageName);

}
