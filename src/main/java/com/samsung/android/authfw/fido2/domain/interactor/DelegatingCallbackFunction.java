/*
 * Routes each pipeline callback to a static helper on CreateCredential, RequestCredential or their
 * nested pipeline classes. It passes the stored target first and the callback argument second, and
 * returns the helper's result unchanged. The selector is set once in the constructor, so each
 * instance always reaches the same helper. Each of apply, accept and test handles its own set of
 * numbers, and anything unmatched goes to that method's default branch.
 */
package com.samsung.android.authfw.fido2.domain.interactor;

/**
 * Acts as function, consumer and predicate for many pipeline steps. The selector decides the
 * target and also which of apply, accept or test the caller must use. The numbers are fixed by the
 * call sites.
 */
public final class DelegatingCallbackFunction implements w6.a_2, w6.b_2 {
    /****** Field ******/

    public final int selector;
    /**
     * The target is passed through untouched as the first argument to every helper; nothing here
     * reads it.
     */
    public final x7.b_2 target;

    /****** Constructors ******/

    public DelegatingCallbackFunction(x7.b_2 target, int i) {
        this.selector = i;
        this.target = target;
    }

    /****** Functions ******/

    @Override
    public final Object apply(Object t) {
        final x7.b_2 target = this.target;
        // Selectors meant for accept or test fall into the default here and call
        // RequestCredential.applyBuild, so a wrong pairing fails silently rather than with an
        // error.
        switch (this.selector) {
            // Selectors 0 to 9 handle the CreateCredential pipelines: 0, 1 and 3 for build, 4, 5
            // and 7 for post-build, and 8 and 9 for pre-build.
            case 0: {
                return CreateCredential$buildUseCaseObservable$1.applyFunction(target, t);
            }
            case 1: {
                return CreateCredential$buildUseCaseObservable$1$1.invokeAndGetObservable(target, t);
            }
            case 3: {
                return CreateCredential$buildUseCaseObservable$1$1.invokeChained(target, t);
            }
            case 4: {
                return CreateCredential$postBuildUseCaseObservable$1.applyFunction(target, t);
            }
            case 5: {
                return CreateCredential$postBuildUseCaseObservable$1$1.invokeAndGetObservable(target, t);
            }
            case 7: {
                return CreateCredential$postBuildUseCaseObservable$1$1.invokeChained(target, t);
            }
            case 8: {
                return CreateCredential$preBuildUseCaseObservable$1.applyFunction(target, t);
            }
            case 9: {
                return CreateCredential$preBuildUseCaseObservable$1$1.invokeAndGetObservable(target, t);
            }
            // Selectors 11 to 22 handle the RequestCredential pipelines: the build, post-build and
            // pre-build result and error mappers.
            case 11: {
                return RequestCredential$buildUseCaseObservable$1.mapBuildResult(target, t);
            }
            case 12: {
                return RequestCredential$buildUseCaseObservable$1$1.mapAuthenticatorResult(target, t);
            }
            case 15: {
                return RequestCredential$buildUseCaseObservable$1$1.mapAuthenticatorError(target, t);
            }
            case 16: {
                return RequestCredential$postBuildUseCaseObservable$1.mapPostBuildResult(target, t);
            }
            case 17: {
                return RequestCredential$postBuildUseCaseObservable$1$1.mapAuthenticatorResult(target, t);
            }
            case 20: {
                return RequestCredential$postBuildUseCaseObservable$1$1.mapAuthenticatorError(target, t);
            }
            case 21: {
                return RequestCredential$preBuildUseCaseObservable$1.mapPreBuildResult(target, t);
            }
            case 22: {
                return RequestCredential$preBuildUseCaseObservable$1$1.mapAuthenticatorResult(target, t);
            }
            // Selectors 24 to 26 call the top-level CreateCredential step functions, and 27 and 28
            // call the top-level RequestCredential ones.
            case 24: {
                return CreateCredential.applyPostBuildFunction(target, t);
            }
            case 25: {
                return CreateCredential.applyPreBuildFunction(target, t);
            }
            case 26: {
                return CreateCredential.applyBuildFunction(target, t);
            }
            case 27: {
                return RequestCredential.applyPreBuild(target, t);
            }
            case 28: {
                return RequestCredential.applyPostBuild(target, t);
            }
            default: {
                return RequestCredential.applyBuild(target, t);
            }
        }
    }

    // Consumer callback of the library interface
    public final void accept(Object obj) {
        final x7.b_2 target = this.target;
        // accept handles 2, 6 and 10 for the CreateCredential build, post-build and pre-build
        // consumers, and 13 and 18 for the RequestCredential build and post-build consumers. Every
        // other value, including selectors meant for apply, runs the pre-build RequestCredential
        // consumer.
        switch (this.selector) {
            case 2: {
                CreateCredential$buildUseCaseObservable$1$1.invokeConsumer(target, obj);
                break;
            }
            case 6: {
                CreateCredential$postBuildUseCaseObservable$1$1.invokeConsumer(target, obj);
                break;
            }
            case 10: {
                CreateCredential$preBuildUseCaseObservable$1$1.invokeConsumer(target, obj);
                break;
            }
            case 13: {
                RequestCredential$buildUseCaseObservable$1$1.acceptAuthenticatorResult(target, obj);
                break;
            }
            case 18: {
                RequestCredential$postBuildUseCaseObservable$1$1.acceptAuthenticatorResult(target, obj);
                break;
            }
            default: {
                RequestCredential$preBuildUseCaseObservable$1$1.acceptAuthenticatorResult(target, obj);
                break;
            }
        }
    }

    /**
     * Only 14 is matched explicitly. Any other value, including selectors meant for apply or
     * accept, runs the post-build RequestCredential test, so a wrong pairing gives that test's
     * answer instead of an error.
     */
    @Override
    public final boolean test(Object t) {
        final x7.b_2 target = this.target;
        switch (this.selector) {
            case 14: {
                return RequestCredential$buildUseCaseObservable$1$1.testAuthenticatorResult(target,
                        t);
            }
            default: {
                return RequestCredential$postBuildUseCaseObservable$1$1.testAuthenticatorResult(target,
                        t);
            }
        }
    }
}
