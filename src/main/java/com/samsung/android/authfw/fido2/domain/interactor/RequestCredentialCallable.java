/*
 * Wraps one of three RequestCredential observable-building steps as a Callable, so the step is
 * deferred until call() runs; the integer passed at construction picks the step and is fixed for
 * the object's lifetime.
 */
package com.samsung.android.authfw.fido2.domain.interactor;

import java.util.concurrent.Callable;

// Runs the RequestCredential step selected by stage.
public final class RequestCredentialCallable implements Callable {
    public final RequestCredential requestCredential;
    public final int stage;

    public RequestCredentialCallable(RequestCredential requestCredential, int i) {
        this.stage = i;
        this.requestCredential = requestCredential;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Stage 0 builds the use-case observable and stage 1 runs the post-build step; any other
        // value, negative or above 1, falls through to the pre-build step instead of failing.
        switch (this.stage) {
            case 0:
                return RequestCredential$buildUseCaseObservable$1.buildUseCaseObservableLambda(this.requestCredential);
            case 1:
                return RequestCredential$postBuildUseCaseObservable$1.postBuildUseCaseObservableLambda(this.requestCredential);
            default:
                return RequestCredential$preBuildUseCaseObservable$1.preBuildUseCaseObservableLambda(this.requestCredential);
        }
    }
}
