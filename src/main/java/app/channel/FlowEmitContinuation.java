/*
 * Holds the state of a suspended emit call on its j_2 owner. When it resumes, invokeSuspend calls
 * that owner's emit again and passes itself as the continuation.
 */
package app.channel;

import app.coroutine.InterceptableContinuation;
import coroutines.Continuation;

public final class FlowEmitContinuation extends InterceptableContinuation {
    /**
     * Outcome passed to invokeSuspend, stored before emit is re-entered.
     */
    public Object result;
    public int state;
    public final kotlinx.coroutines.flow.j_2 owner;

    public FlowEmitContinuation(kotlinx.coroutines.flow.j_2 collector, Continuation continuation) {
        super(continuation);
        this.owner = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks the call as a resumption
        this.state |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
