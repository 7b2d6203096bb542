/*
 * Declares an asynchronous typed key-value store. Each getter and contains take a key and return a
 * Flow, the getters also taking a default value, while every setter, remove and clear is a
 * suspending call. Reads are therefore collected from a Flow rather than returned directly, and
 * writes must run inside a coroutine.
 */
package com.samsung.android.authfw.crosscuttingconcern.interfaces.storage;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface Preference {
    /**
     * Removes every key at once, while remove takes only one key.
     */
    Object clear(Continuation<? super Unit> continuation);

    Flow<Boolean> contains(String key);

    Flow<Boolean> getBoolean(String key, boolean defaultValue);

    Flow<byte[]> getByteArray(String key, byte[] defaultValue);

    Flow<Float> getFloat(String key, float defaultValue);

    Flow<Integer> getInt(String key, int defaultValue);

    Flow<Long> getLong(String key, long defaultValue);

    Flow<String> getString(String key, String defaultValue);

    Object remove(String key, Continuation<? super Unit> continuation);

    Object setBoolean(String key, boolean value, Continuation<? super Unit> continuation);

    Object setByteArray(String key, byte[] value, Continuation<? super Unit> continuation);

    Object setFloat(String key, float value, Continuation<? super Unit> continuation);

    Object setInt(String key, int value, Continuation<? super Unit> continuation);

    Object setLong(String key, long value, Continuation<? super Unit> continuation);

    Object setString(String key, String value, Continuation<? super Unit> continuation);
}
