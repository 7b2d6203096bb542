package app.channel;

import app.coroutine.LambdaContinuation;
import coroutines.Continuation;
import functions.Function2;
import internal.Intrinsics;
import lang.Unit;
import preferences.MutablePreferences;
import preferences.PreferenceKey;

/**
 * DataStore edit block that stores one boolean under its key in the MutablePreferences it runs on.
 */
public final class SetBooleanSuspend extends LambdaContinuation implements Function2 {
    public Object receiver;
    public final String key;
    public final boolean value;

    public SetBooleanSuspend(String key, boolean value, Continuation continuation) {
        super(2, continuation);
        this.key = key;
        this.value = value;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // A fresh instance is made for each run, with the same key and value and its own receiver.
        SetBooleanSuspend setBooleanSuspend = new SetBooleanSuspend(this.key, this.value, continuation);
        setBooleanSuspend.receiver = obj;
        return setBooleanSuspend;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SetBooleanSuspend) create((MutablePreferences) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        android.support.v4.media.session.f_2.O(obj);
        MutablePreferences preferences = (MutablePreferences) this.receiver;
        String name = this.key;
        // Unlike SetStringSuspend, the name is null-checked here and the key is built directly
        // rather than through CommonUtils.toName.
        Intrinsics.checkParameterNotNull("name", name);
        PreferenceKey preferenceKey = new PreferenceKey(name);
        // Boxed because put takes an object value.
        Boolean boolValue = this.value;
        // A null receiver throws NullPointerException here, before any put happens.
        preferences.getClass();
        preferences.put(preferenceKey, boolValue);
        return Unit.INSTANCE;
    }
}
