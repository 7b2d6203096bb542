/*
 * Writes an int into a MutablePreferences under the given name, replacing any earlier value there.
 * Calling invoke makes a copy through create with the preferences as its scope, then invokeSuspend
 * performs the write and returns Unit without suspending.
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
 * Stores an int preference under the given name.
 */
public final class IntegerEmitter extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the MutablePreferences only on copies made by create; the constructed instance keeps
     * it null.
     */
    public Object scope;

    public final String name;

    public final int value;

    public IntegerEmitter(String name, int value, Continuation continuation) {
        super(2, continuation);
        this.name = name;
        this.value = value;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        IntegerEmitter attribute = new IntegerEmitter(this.name, this.value, continuation);
        attribute.scope = value;
        return attribute;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((IntegerEmitter) create((MutablePreferences) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown here, so no write happens on that path; otherwise the
        // int is boxed and stored.
        kotlin.ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.scope).set(new Preferences.Key(this.name), new Integer(this.value));
        return Unit.INSTANCE;
    }
}
