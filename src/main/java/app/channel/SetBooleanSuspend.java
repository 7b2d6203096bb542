/*
 * SharedPrefsStore.setBoolean passes this suspend lambda to PreferencesKt.edit. Invoke binds a
 * copy to the MutablePreferences through create, and invokeSuspend writes the boolean under the
 * key in one step.
 */
package app.channel;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

public final class SetBooleanSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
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
        // Carries the key and value over to the bound copy.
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
        kotlin.ResultKt.throwOnFailure(obj);
        MutablePreferences preferences = (MutablePreferences) this.receiver;
        String name = this.key;
        Intrinsics.checkNotNullParameter(name, "name");
        // The key is built directly from the name; the value type comes only from the Boolean
        // passed to set.
        Preferences.Key preferenceKey = new Preferences.Key(name);
        Boolean boolValue = this.value;
        // Calling getClass() on a null receiver throws NullPointerException before set runs.
        preferences.getClass();
        // Overwrites any value already stored under this name.
        preferences.set(preferenceKey, boolValue);
        return Unit.INSTANCE;
    }
}
