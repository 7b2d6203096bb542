/*
 * Stores and reads key handles by string key. Reads return a Flow of ProvisionedKey, and writes
 * suspend through a Continuation.
 */
package com.samsung.android.authfw.kpm.repository;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.ProvisionedKey;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface KpmRepository {
    Flow<ProvisionedKey> readKeyHandle(String key);

    Object writeKeyHandle(String key, byte[] keyHandle, byte[] data, Continuation<? super Unit> callback);
}
