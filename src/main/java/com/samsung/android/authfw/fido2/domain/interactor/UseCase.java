package com.samsung.android.authfw.fido2.domain.interactor;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base for interactors built from three observable stages: pre, main and post. Every observer
 * passed to an execute method is kept for dispose().
 */
public abstract class UseCase<T, R> {
    private final CompositeDisposable disposables = new CompositeDisposable();

    /****** Required methods ******/

    public abstract Single<R> buildUseCaseObservable(T input);

    public abstract Single<R> postBuildUseCaseObservable(T input);

    public abstract Single<Boolean> preBuildUseCaseObservable(T input);

    /****** Functions ******/

    private final boolean addDisposable(Disposable disposable) {
        return this.disposables.add(disposable);
    }

    /**
     * Releases the container holding every observer added by the execute methods; this is skipped
     * when it is already disposed.
     */
    public final void dispose() {
        if (disposables.isDisposed()) return;
        this.disposables.dispose();
    }

    public final void execute(T t, DisposableSingleObserver<R> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        // Built and run on the I/O scheduler; the observer is called on the main thread.
        Single<R> observable = buildUseCaseObservable(t).subscribeOn(Schedulers.io());
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        // Reached only when subscription did not throw, so a failed subscribe leaves the observer
        // untracked.
        addDisposable(observer);
    }

    /**
     * Same steps as execute, using the post stage; keep the three execute methods in step.
     */
    public final void postExecute(T t, DisposableSingleObserver<R> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        // Built and run on the I/O scheduler; the observer is called on the main thread.
        Single<R> observable = postBuildUseCaseObservable(t).subscribeOn(Schedulers.io());
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        // Reached only when subscription did not throw, so a failed subscribe leaves the observer
        // untracked.
        addDisposable(observer);
    }

    /**
     * Same steps as execute, using the pre stage; keep the three execute methods in step.
     */
    public final void preExecute(T t, DisposableSingleObserver<Boolean> observer) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        // Built and run on the I/O scheduler; the observer is called on the main thread.
        Single<Boolean> observable = preBuildUseCaseObservable(t).subscribeOn(Schedulers.io());
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        // Reached only when subscription did not throw, so a failed subscribe leaves the observer
        // untracked.
        addDisposable(observer);
    }
}
