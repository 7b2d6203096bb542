/*
 * SharedPrefsStore.remove passes this suspend lambda to PreferencesKt.edit. Invoke binds a copy to
 * the MutablePreferences through create, and invokeSuspend deletes the entry for the key without
 * suspending.
 */
package app.channel;

import androidx.datastore.preferences.core.PreferencesKeys;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

public final class RemoveSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object receiver;
    public final String key;

    public RemoveSuspend(String key, Continuation continuation) {
        super(2, continuation);
        this.key = key;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Carries the key over to the bound copy; the template's receiver stays unset.
        RemoveSuspend removeSuspend = new RemoveSuspend(this.key, continuation);
        removeSuspend.receiver = obj;
        return removeSuspend;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        // Starts the body with Unit, so throwOnFailure in invokeSuspend lets it through.
        return ((RemoveSuspend) create((MutablePreferences) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        MutablePreferences preferences = (MutablePreferences) this.receiver;
        // Preferences keys compare by name only, so this string-typed key matches the entry with
        // that name whatever type of value it holds.
        Preferences.Key preferenceKey = PreferencesKeys.stringKey(this.key);
        // remove() checks first that the preferences are not frozen. Removing a key that is absent
        // leaves the entries unchanged.
        preferences.remove(preferenceKey);
        return Unit.INSTANCE;
    }
}
