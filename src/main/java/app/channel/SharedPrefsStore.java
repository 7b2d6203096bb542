/*
 * Implements the Preference storage interface over one of two backends, chosen by the constructor
 * used: a Preferences DataStore (mode 0) or the app's SharedPreferences file "ASM" (mode 1). Every
 * method switches on mode. In mode 0, reads wrap the recovered DataStore data flow in a per-type
 * key flow, and writes hand a suspend lambda to PreferencesKt.edit and pass its suspension marker
 * up. In mode 1, reads build flows that are given this store, and writes pass an editor action to
 * edit(), which applies it and returns Unit at once.
 */
package app.channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference;

import kotlin.coroutines.Continuation;
import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.PreferencesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;
import kotlin.Unit;

public final class SharedPrefsStore implements Preference {
    // 0: values live in a DataStore, otherwise in SharedPreferences
    public final int mode;
    /**
     * Holds either the DataStore or the SharedPreferences; each cast below relies on mode matching
     * the constructor that set it.
     */
    public final Object store;

    /**
     * Builds a mode-0 store; a null dataStore throws before the field is set.
     */
    public SharedPrefsStore(DataStore dataStore) {
        this.mode = 0;
        Intrinsics.checkNotNullParameter(dataStore, "dataStore");
        this.store = dataStore;
    }

    /**
     * Each call passes the DataStore's data flow through IoErrorRecovery.recover again. Only
     * mode-0 branches call it, since in mode 1 the cast to DataStore would throw
     * ClassCastException.
     */
    public Flow getDataStoreFlow() {
        return new IoErrorRecovery().recover(((DataStore) this.store).getData());
    }

    @Override
    public final Object clear(Continuation continuation) {
        switch (this.mode) {
            case 0:
                // A ClearSuspend built with a null continuation serves as a template that edit
                // copies. Edit runs the lambda on a mutable copy of the current preferences and
                // persists the result, and the caller suspends until the write completes.
                Object result = PreferencesKt.edit((DataStore) this.store, new ClearSuspend(2, null), continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            default:
                SharedPreferences.Editor editor = ((SharedPreferences) this.store).edit();
                Intrinsics.checkNotNull(editor);
                // apply() updates the in-memory map at once and writes to disk in the background,
                // so this branch returns Unit without suspending.
                editor.clear();
                editor.apply();
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Flow contains(String key) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(key, "key");
                // Variant 0 of KeyFlowMapper is used for key presence.
                return new KeyFlowMapper(getDataStoreFlow(), key, 0);
            default:
                Intrinsics.checkNotNullParameter(key, "key");
                // ContainsKeyFlow receives this store itself rather than the SharedPreferences;
                // the key is checked now, not at collection.
                return new ContainsKeyFlow(this, key);
        }
    }

    /**
     * Shared write path for mode 1: it opens one editor, lets the action stage changes, and then
     * calls apply(). Within this class it is called only from mode-1 branches; in mode 0 the cast
     * throws ClassCastException. If the action throws, apply() never runs and nothing staged is
     * written.
     */
    public void edit(Function1 action) {
        SharedPreferences.Editor editor = ((SharedPreferences) this.store).edit();
        Intrinsics.checkNotNull(editor);
        action.invoke(editor);
        editor.apply();
    }

    @Override
    public final Flow getBoolean(String key, boolean defValue) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(key, "key");
                return new BooleanKeyFlow(getDataStoreFlow(), key, defValue);
            default:
                Intrinsics.checkNotNullParameter(key, "key");
                return new BooleanPrefFlow(this, key, defValue);
        }
    }

    @Override
    public final Flow getByteArray(String key, byte[] defValue) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(key, "key");
                Intrinsics.checkNotNullParameter(defValue, "defValue");
                // Same KeyedFlow as getString but with variant 2, and the byte array as the
                // default.
                return new KeyedFlow(getDataStoreFlow(), key, defValue, 2);
            default:
                Intrinsics.checkNotNullParameter(key, "key");
                Intrinsics.checkNotNullParameter(defValue, "defValue");
                // Unlike the other mode-1 reads, which hand this store to their flow, this reads
                // the string now, when the method is called, falling back to an empty string.
                // DecodedBytesFlow then receives only that string and the default.
                String string = ((SharedPreferences) this.store).getString(key, "");
                Intrinsics.checkNotNull(string);
                return new DecodedBytesFlow(string, defValue);
        }
    }

    @Override
    public final Flow getFloat(String key, float defValue) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(key, "key");
                return new FloatKeyFlow(getDataStoreFlow(), key, defValue);
            default:
                Intrinsics.checkNotNullParameter(key, "key");
                return new FloatPrefFlow(this, key, defValue);
        }
    }

    @Override
    public final Flow getInt(String key, int defValue) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(key, "key");
                return new IntKeyFlow(getDataStoreFlow(), key, defValue);
            default:
                Intrinsics.checkNotNullParameter(key, "key");
                return new IntPrefFlow(this, key, defValue);
        }
    }

    @Override
    public final Flow getLong(String key, long defValue) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(key, "key");
                return new LongKeyFlow(getDataStoreFlow(), key, defValue);
            default:
                Intrinsics.checkNotNullParameter(key, "key");
                return new LongPrefFlow(this, key, defValue);
        }
    }

    @Override
    public final Flow getString(String key, String defValue) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(key, "key");
                Intrinsics.checkNotNullParameter(defValue, "defValue");
                return new KeyedFlow(getDataStoreFlow(), key, defValue, 1);
            default:
                Intrinsics.checkNotNullParameter(key, "key");
                Intrinsics.checkNotNullParameter(defValue, "defValue");
                return new StringPrefFlow(this, key, defValue);
        }
    }

    @Override
    public final Object remove(String key, Continuation continuation) {
        switch (this.mode) {
            case 0:
                // The RemoveSuspend template is copied by edit and bound to the mutable
                // preferences; the caller suspends until the write completes.
                Object result = PreferencesKt.edit((DataStore) this.store, new RemoveSuspend(key, null), continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            default:
                // KeyLambda with selector 22 is the editor action this branch uses to remove the
                // key.
                edit(new KeyLambda(key, 22));
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object setBoolean(String key, boolean value, Continuation continuation) {
        switch (this.mode) {
            case 0:
                Object result = PreferencesKt.edit((DataStore) this.store, new SetBooleanSuspend(key, value, null), continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            default:
                edit(new PutBooleanAction(key, value));
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object setByteArray(String key, byte[] value, Continuation continuation) {
        switch (this.mode) {
            case 0:
                // Follows the same template-and-edit pattern as setString, with Base64UrlEmitter
                // as the lambda that edits the preferences.
                Object result = PreferencesKt.edit((DataStore) this.store, new Base64UrlEmitter(key, value, null), continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            default:
                edit(new KeyBytesLambda(key, 4, value));
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object setFloat(String key, float value, Continuation continuation) {
        switch (this.mode) {
            case 0:
                Object result = PreferencesKt.edit((DataStore) this.store, new FloatEmitter(key, value, null), continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            default:
                edit(new PutFloatAction(key, value));
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object setInt(String key, int value, Continuation continuation) {
        switch (this.mode) {
            case 0:
                Object result = PreferencesKt.edit((DataStore) this.store, new IntegerEmitter(key, value, null), continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            default:
                edit(new PutIntAction(key, value));
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object setLong(String key, long value, Continuation continuation) {
        switch (this.mode) {
            case 0:
                Object result = PreferencesKt.edit((DataStore) this.store, new LongEmitter(key, value, null), continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            default:
                edit(new PutLongAction(key, value));
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object setString(String key, String value, Continuation continuation) {
        switch (this.mode) {
            case 0:
                Object result = PreferencesKt.edit((DataStore) this.store, new SetStringSuspend(key, value, null), continuation);
                return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
            default:
                edit(new KeyPairLambda(6, key, value));
                return Unit.INSTANCE;
        }
    }

    /**
     * Builds a mode-1 store on the file named "ASM" with mode 0, which is MODE_PRIVATE.
     * getSharedPreferences returns one shared instance per name within a process, so stores built
     * this way see each other's writes.
     */
    public SharedPrefsStore(Context context) {
        this.mode = 1;
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences shared = context.getSharedPreferences("ASM", 0);
        Intrinsics.checkNotNullExpressionValue(shared, "getSharedPreferences(...)");
        this.store = shared;
    }
}
