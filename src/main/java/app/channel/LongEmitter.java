/*
 * Writes a long into a MutablePreferences under the given name, overwriting any existing entry.
 * The instance built by the constructor carries only the name and value; invoke creates a copy
 * bound to the preferences and runs invokeSuspend, which does the one write and completes
 * immediately.
 */
package app.channel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

/**
 * Stores a long preference under the given name.
 */
public final class LongEmitter extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Null until create assigns the preferences to a new copy; only that copy's invokeSuspend
     * reads it.
     */
    public Object scope;

    public final String name;

    public final long value;

    public LongEmitter(String name, long value, Continuation continuation) {
        super(2, continuation);
        this.name = name;
        this.value = value;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        LongEmitter attribute = new LongEmitter(this.name, this.value, continuation);
        attribute.scope = value;
        return attribute;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((LongEmitter) create((MutablePreferences) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows when the result passed in is a failure; the long is boxed before being set.
        kotlin.ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.scope).set(new Preferences.Key(this.name), new Long(this.value));
        return Unit.INSTANCE;
    }
}
