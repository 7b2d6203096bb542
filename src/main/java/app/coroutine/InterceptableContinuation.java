/*
 * Base continuation that keeps a coroutine context and lazily builds, caches and releases an
 * intercepted form of itself. The context comes from the constructor or, by default, from the
 * completion. intercepted() looks up the interceptor element once and stores the result.
 * releaseIntercepted() calls j() on any e_2 wrapper and then stores a fixed marker, so later
 * intercepted() calls return that marker rather than building a new wrapper.
 */
package app.coroutine;

import coroutines.ContextElement;
import coroutines.CoroutineContextHolder;
import coroutines.InterceptorElement;
import coroutines.InterceptorKey;
import coroutines.ResumableCallback;

import dispatch.Dispatcher;

import kotlinx.coroutines.internal.e_2;

import runtime.Intrinsics;

public abstract class InterceptableContinuation extends ContinuationBase {

    private final CoroutineContextHolder _context;
    private transient ResumableCallback intercepted;

    public InterceptableContinuation(ResumableCallback completion, CoroutineContextHolder coroutineContextHolder) {
        super(completion);
        this._context = coroutineContextHolder;
    }
    public InterceptableContinuation(ResumableCallback completion) {
        // A null completion leaves the context null, so a later getContext() fails its not-null
        // check.
        this(completion, completion != null ? completion.getContext() : null);
    }

    @Override
    public CoroutineContextHolder getContext() {
        CoroutineContextHolder context = this._context;
        Intrinsics.checkNotNull(context);
        return context;
    }

    public final ResumableCallback intercepted() {
        ResumableCallback result;
        if (this.intercepted != null) {
            result = this.intercepted;
        } else {
            // Reached only while nothing is cached; with no interceptor element in the context,
            // the continuation serves as its own intercepted form.
            InterceptorElement element = (InterceptorElement) this.getContext().get(InterceptorKey.INSTANCE);
            if (element != null) {
                Dispatcher dispatcher = (Dispatcher) element;
                result = new e_2(dispatcher, this);
            } else {
                result = (ResumableCallback) this;
            }

            this.intercepted = result;
        }

        return result;
    }

    @Override
    public void releaseIntercepted() {
        ResumableCallback intercepted = this.intercepted;
        // Nothing was built when the cache is empty or holds this object itself, so the e_2 cast
        // and j() run only for a wrapper made by intercepted().
        if (intercepted != null && intercepted != (ResumableCallback) this) {
            ContextElement element = this.getContext().get(InterceptorKey.INSTANCE);
            Intrinsics.checkNotNull(element);
            InterceptorElement interceptor = (InterceptorElement) element;
            ((e_2) intercepted).j();
        }

        this.intercepted = TzSignInPskCommand.INSTANCE;
    }
}
