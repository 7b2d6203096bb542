/*
 * Continuation for a lambda with a fixed arity; it reports that arity and renders itself as a
 * lambda only while it has no completion.
 */
package app.coroutine;

import coroutines.ResumableCallback;

import runtime.FunctionWithArity;
import runtime.Intrinsics;
import runtime.LambdaRenderer;

public abstract class LambdaContinuation extends InterceptableContinuation implements FunctionWithArity {

    private final int arity;

    public LambdaContinuation(int arity, ResumableCallback completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        String result;
        // With no completion, the lambda renderer supplies the text and its result must be
        // non-null; otherwise the inherited toString() is used.
        if (getCompletion() == null) {
            result = LambdaRenderer.renderer.renderLambdaToString(this);
            Intrinsics.checkResultNotNull("renderLambdaToString(...)", result);
        } else {
            String superString = super.toString();
            result = (String) superString;
        }

        return result;
    }

}
