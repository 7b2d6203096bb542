/*
 * Keeps a CallbackCoroutine reachable through its CoroutineHandle type as one final field.
 */
package app.dispatch;

import na.CoroutineHandle;

public final class ContextHolder {
    public final CoroutineHandle context;

    public ContextHolder(CallbackCoroutine callbackCoroutine) {
        this.context = callbackCoroutine;
    }
}
