/*
 * Holds the state of a LongPrefMapper.emit call that has suspended. When it resumes, invokeSuspend
 * calls emit again and passes itself as the continuation.
 */
package app.channel;

import app.coroutine.InterceptableContinuation;
import coroutines.Continuation;

public final class MergeContinuation extends InterceptableContinuation {
    /**
     * Outcome passed to invokeSuspend, stored before emit is re-entered.
     */
    public Object result;
    public int state;
    public final LongPrefMapper owner;

    public MergeContinuation(LongPrefMapper longPrefMapper, Continuation continuation) {
        super(continuation);
        this.owner = longPrefMapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
