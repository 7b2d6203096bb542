package app.channel;

import analytics.util.CommonUtils;
import app.coroutine.LambdaContinuation;
import coroutines.Continuation;
import functions.Function2;
import lang.Unit;
import preferences.MutablePreferences;
import preferences.PreferenceKey;

/**
 * DataStore edit block that deletes one key from the MutablePreferences it runs on.
 */
public final class RemoveSuspend extends LambdaContinuation implements Function2 {
    public Object receiver;
    public final String key;

    public RemoveSuspend(String key, Continuation continuation) {
        super(2, continuation);
        this.key = key;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // A fresh instance is made for each run, bound to the receiver of that run.
        RemoveSuspend removeSuspend = new RemoveSuspend(this.key, continuation);
        removeSuspend.receiver = obj;
        return removeSuspend;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((RemoveSuspend) create((MutablePreferences) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        android.support.v4.media.session.f_2.O(obj);
        MutablePreferences preferences = (MutablePreferences) this.receiver;
        PreferenceKey preferenceKey = CommonUtils.toName(this.key);
        // The entry is only removed once this check returns. Removing a key that is absent leaves
        // the entries unchanged.
        preferences.ensureMutable();
        preferences.entries.remove(preferenceKey);
        return Unit.INSTANCE;
    }
}
