/*
 * SharedPrefsStore.setString passes this suspend lambda to PreferencesKt.edit. Invoke binds a copy
 * to the MutablePreferences through create, and invokeSuspend stores the string under the key
 * without suspending.
 */
package app.channel;

import androidx.datastore.preferences.core.PreferencesKeys;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

public final class SetStringSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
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
        // Carries the key and value over to the bound copy.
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
        kotlin.ResultKt.throwOnFailure(obj);
        MutablePreferences preferences = (MutablePreferences) this.receiver;
        // Keys compare by name only, so this replaces any entry with that name, even one stored
        // with another value type.
        Preferences.Key preferenceKey = PreferencesKeys.stringKey(this.key);
        // Calling getClass() on a null receiver throws NullPointerException before set runs.
        preferences.getClass();
        preferences.set(preferenceKey, this.value);
        return Unit.INSTANCE;
    }
}
