/*
 * Hands a finished coroutine's outcome to a ResultCallback: a result goes to onResult and a
 * failure goes first to onError. Whatever the callback or the fallback handler throws is escalated
 * instead of lost. Both overrides share one escalation order: a CancellationException ends
 * handling quietly, any other throwable goes to ParcelUtil.handleThrowable, and if that throws
 * too, the error goes with this coroutine's context to ResultHelper.handleUncaught.
 */
package app.dispatch;

import e7.ResultCallback;

import java.util.concurrent.CancellationException;

import l1.VersionReader;

import na.BaseCoroutine;
import na.ResultHelper;

import o7.CoroutineContextHolder;

import s6.Callback;

import z4.ParcelUtil;

public final class CallbackCoroutine extends BaseCoroutine {
    /**
     * Typed as Callback but only ever assigned a ResultCallback, which both handlers cast it back
     * to.
     */
    public final Callback callback;

    public CallbackCoroutine(CoroutineContextHolder coroutineContextHolder, ResultCallback resultCallback) {
        super(coroutineContextHolder, false, true);
        this.callback = resultCallback;
    }

    @Override // na.BaseCoroutine
    public final void handleException(Throwable error, boolean handled) {
        try {
            // A true return ends handling here; a false return or a throw falls through to the
            // cancellation check and then to handleThrowable.
            if (((ResultCallback) this.callback).onError(error)) {
                return;
            }
        } catch (Throwable callbackError) {
            VersionReader.addSuppressed(error, callbackError);
        }
        if (error instanceof CancellationException) {
            return;
        }
        try {
            ParcelUtil.handleThrowable(error);
        } catch (Throwable handlerError) {
            VersionReader.addSuppressed(error, handlerError);
            ResultHelper.handleUncaught(error, this.context);
        }
    }

    @Override // na.BaseCoroutine
    public final void handleResult(Object result) {
        try {
            ((ResultCallback) this.callback).onResult(result);
        } catch (Throwable error) {
            if (error instanceof CancellationException) {
                return;
            }
            try {
                ParcelUtil.handleThrowable(error);
            } catch (Throwable handlerError) {
                VersionReader.addSuppressed(error, handlerError);
                ResultHelper.handleUncaught(error, this.context);
            }
        }
    }
}
