/*
 * Wraps a stored target as a java.util.function.Function whose behaviour is fixed at construction.
 * The selector decides which static mapper apply() forwards the target and incoming argument to.
 */
package com.samsung.android.authfw.domain.common.shared.message;

import com.samsung.android.authfw.sdk.fido2.api.Fido2ApiClient;

import java.util.function.Function;

import x7.b_2;

public final class FunctionDispatcher implements Function {
    // Chooses which lambda body apply() runs
    public final int selector;
    public final b_2 target;

    public FunctionDispatcher(b_2 target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final Object apply(Object obj) {
        int selector = this.selector;
        b_2 target = this.target;
        switch (selector) {
            case 0:
                return MessageUtil.applyMapper(target, obj);
            case 1:
                return Fido2ApiClient.applyResultMapper(target, obj);
            // Any selector other than 0 or 1, including negatives, takes this branch.
            default:
                return Fido2ApiClient.applyMapper(target, obj);
        }
    }
}
