package app.channel;

import analytics.util.CommonUtils;
import app.coroutine.LambdaContinuation;
import coroutines.Continuation;
import functions.Function2;
import lang.Unit;
import preferences.MutablePreferences;
import preferences.PreferenceKey;

/**
 * DataStore edit block that stores one string under its key. The receiver is the
 * MutablePreferences handed to the edit.
 */
public final class SetStringSuspend extends LambdaContinuation implements Function2 {
    public Object receiver;
    public final String key;
    public final String value;

    public SetStringSuspend(String key, String value, Continuation continuation) {
        super(2, continuation);
        this.key = key;
        this.value = value;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each run gets a fresh instance that carries the same key and value and is bound to its
        // own receiver.
        SetStringSuspend setStringSuspend = new SetStringSuspend(this.key, this.value, continuation);
        setStringSuspend.receiver = obj;
        return setStringSuspend;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((SetStringSuspend) create((MutablePreferences) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        android.support.v4.media.session.f_2.O(obj);
        MutablePreferences preferences = (MutablePreferences) this.receiver;
        PreferenceKey preferenceKey = CommonUtils.toName(this.key);
        // A null receiver throws NullPointerException here, before any put happens.
        preferences.getClass();
        preferences.put(preferenceKey, this.value);
        return Unit.INSTANCE;
    }
}
