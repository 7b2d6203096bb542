/*
 * Writes a byte array into a MutablePreferences as a Base64Url string under a string key. It
 * follows the Kotlin suspend-lambda shape: invoke binds the preferences object through create,
 * then invokeSuspend performs the single write and finishes without suspending.
 */
package app.channel;

import com.samsung.android.authfw.crosscuttingconcern.tools.base64.Base64Kt;

import androidx.datastore.preferences.core.PreferencesKeys;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

/**
 * Stores a byte array as a Base64Url string preference under the given key.
 */
public final class Base64UrlEmitter extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The MutablePreferences handed to invoke; it is null on the instance built by the constructor
     * and set only on the copy that create returns.
     */
    public Object scope;

    public final String key;

    public final byte[] data;

    public Base64UrlEmitter(String key, byte[] data, Continuation continuation) {
        super(2, continuation);
        this.key = key;
        this.data = data;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        Base64UrlEmitter attribute = new Base64UrlEmitter(this.key, this.data, continuation);
        attribute.scope = value;
        return attribute;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // A fresh copy is made on each call, so the constructed instance can be invoked again
        // without sharing scope between runs.
        return ((Base64UrlEmitter) create((MutablePreferences) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // throwOnFailure rethrows if the resumed result holds an exception; otherwise the write
        // below replaces any existing value under the key.
        kotlin.ResultKt.throwOnFailure(result);
        ((MutablePreferences) this.scope).set(PreferencesKeys.stringKey(this.key), Base64Kt.encodeBase64Url(this.data));
        return Unit.INSTANCE;
    }
}
