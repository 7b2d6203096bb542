package app.channel;

import app.coroutine.LambdaContinuation;
import coroutines.Continuation;
import functions.Function2;
import lang.Unit;
import preferences.MutablePreferences;

/**
 * DataStore edit block that removes every entry from the MutablePreferences it runs on.
 */
public final class ClearSuspend extends LambdaContinuation implements Function2 {
    public Object receiver;

    public ClearSuspend(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Arity 2 covers the receiver and the continuation that invoke passes in.
        ClearSuspend clearSuspend = new ClearSuspend(2, continuation);
        clearSuspend.receiver = obj;
        return clearSuspend;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((ClearSuspend) create((MutablePreferences) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        android.support.v4.media.session.f_2.O(obj);
        MutablePreferences preferences = (MutablePreferences) this.receiver;
        // The entries are only cleared once this check returns.
        preferences.ensureMutable();
        preferences.entries.clear();
        return Unit.INSTANCE;
    }
}
