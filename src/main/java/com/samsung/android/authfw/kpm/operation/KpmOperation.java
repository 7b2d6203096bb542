package com.samsung.android.authfw.kpm.operation;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.FidoKeyInfo;

import callback.ResumableCallback;

/**
 * Checks support and provisions one FIDO key, and each call reports through the supplied
 * ResumableCallback.
 */
public interface KpmOperation {
    Object isSupported(ResumableCallback callback);

    Object provision(FidoKeyInfo fidoKeyInfo, ResumableCallback callback);
}
