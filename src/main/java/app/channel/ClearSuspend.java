/*
 * SharedPrefsStore.clear hands this suspend lambda to PreferencesKt.edit. Edit calls invoke with
 * the MutablePreferences, invoke binds a copy to them through create, and invokeSuspend empties
 * them in one step without suspending.
 */
package app.channel;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import androidx.datastore.preferences.core.MutablePreferences;

public final class ClearSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object receiver;

    public ClearSuspend(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The instance built with a null continuation acts only as a template; each copy made here
        // gets the caller's continuation and its own receiver.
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
        kotlin.ResultKt.throwOnFailure(obj);
        MutablePreferences preferences = (MutablePreferences) this.receiver;
        // clear() checks first that the preferences are not frozen.
        preferences.clear();
        return Unit.INSTANCE;
    }
}
