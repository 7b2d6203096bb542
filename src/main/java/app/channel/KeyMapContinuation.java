/*
 * Holds the state of a PreferenceKeyMapper.emit call that has suspended. When it resumes,
 * invokeSuspend calls emit again and passes itself as the continuation.
 */
package app.channel;

import app.coroutine.InterceptableContinuation;
import coroutines.Continuation;

public final class KeyMapContinuation extends InterceptableContinuation {
    /**
     * Outcome passed to invokeSuspend, stored before emit is re-entered.
     */
    public Object result;
    public int state;
    public final PreferenceKeyMapper owner;

    public KeyMapContinuation(PreferenceKeyMapper preferenceKeyMapper, Continuation continuation) {
        super(continuation);
        this.owner = preferenceKeyMapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
