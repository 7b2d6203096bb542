package com.samsung.android.authfw.fido2.domain.interactor;

import auth.util.r0_2;

import s6.n_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base for interactors built from three observable stages: pre, main and post. Every observer
 * passed to an execute method is kept for dispose().
 */
public abstract class UseCase<T, R> {
    private final u6.a_2 disposables = new u6.a_2();

    /****** Required methods ******/

    public abstract n_2 buildUseCaseObservable(T input);

    public abstract n_2 postBuildUseCaseObservable(T input);

    public abstract n_2 preBuildUseCaseObservable(T input);

    /****** Functions ******/

    private final boolean addDisposable(u6.b_2 disposable) {
        return this.disposables.b(disposable);
    }

    /**
     * Releases the container holding every observer added by the execute methods; this is skipped
     * when disposables.b is set.
     */
    public final void dispose() {
        if (disposables.b) return;
        this.disposables.dispose();
    }

    public final void execute(T t, io.reactivex.observers.a_2 observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        n_2 observable = buildUseCaseObservable(t).f(j7.f_2.b);
        t6.e_2 scheduler = t6.b_2.a;
        // Checked before subscribing so that a missing scheduler fails fast with a named
        // NullPointerException.
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        try {
            observable.d(new e7.f_2(observer, scheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            r0_2.B(e);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(e);
            throw npe;
        }
        // Reached only when subscription did not throw, so a failed subscribe leaves the observer
        // untracked.
        addDisposable(observer);
    }

    /**
     * Same steps as execute, using the post stage; keep the three execute methods in step.
     */
    public final void postExecute(T t, io.reactivex.observers.a_2 observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        n_2 observable =
                postBuildUseCaseObservable(t).f(j7.f_2.b);
        t6.e_2 scheduler = t6.b_2.a;
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        try {
            observable.d(new e7.f_2(observer, scheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            r0_2.B(e);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(e);
            throw npe;
        }
        addDisposable(observer);
    }

    /**
     * Same steps as execute, using the pre stage; keep the three execute methods in step.
     */
    public final void preExecute(T t, io.reactivex.observers.a_2 observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        n_2 observable =
                preBuildUseCaseObservable(t).f(j7.f_2.b);
        t6.e_2 scheduler = t6.b_2.a;
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        try {
            observable.d(new e7.f_2(observer, scheduler));
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            r0_2.B(e);
            NullPointerException npe = new NullPointerException("subscribeActual failed");
            npe.initCause(e);
            throw npe;
        }
        addDisposable(observer);
    }
}
