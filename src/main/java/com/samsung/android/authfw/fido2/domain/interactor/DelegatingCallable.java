/*
 * A Callable that runs one of three cancelAndCreateError helpers for the stored CreateCredential,
 * chosen by selector. 0 picks the build pipeline, 1 the post-build pipeline, and any other value
 * the pre-build pipeline.
 */
package com.samsung.android.authfw.fido2.domain.interactor;

import java.util.concurrent.Callable;

public final class DelegatingCallable implements Callable {
    /****** Field ******/

    public final int selector;
    public final CreateCredential credential;

    /****** Constructor ******/

    public DelegatingCallable(CreateCredential credential, int selector) {
        this.selector = selector;
        this.credential = credential;
    }

    /****** Functions ******/

    @Override
    public final Object call() {
        final CreateCredential credential = this.credential;
        switch (this.selector) {
            case 0: {
                return CreateCredential$buildUseCaseObservable$1.cancelAndCreateError(credential);
            }
            case 1: {
                return CreateCredential$postBuildUseCaseObservable$1.cancelAndCreateError(credential);
            }
            // Every selector other than 0 and 1, including negative values, lands here.
            default: {
                return CreateCredential$preBuildUseCaseObservable$1.cancelAndCreateError(credential);
            }
        }
    }
}
