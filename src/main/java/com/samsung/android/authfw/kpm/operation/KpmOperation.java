package com.samsung.android.authfw.kpm.operation;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.FidoKeyInfo;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KpmResult;

import kotlin.coroutines.Continuation;

/**
 * Checks support and provisions one FIDO key, and each call reports through the supplied
 * Continuation.
 */
public interface KpmOperation {
    Object isSupported(Continuation<? super Boolean> callback);

    Object provision(FidoKeyInfo fidoKeyInfo, Continuation<? super KpmResult> callback);
}
