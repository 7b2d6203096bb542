package com.samsung.android.authfw.kpm.repository;

import kotlinx.coroutines.flow.Flow;

import callback.ResumableCallback;

/**
 * Key handles are written and read under a string key, and reads come back as a Flow.
 */
public interface KpmRepository {
    Flow readKeyHandle(String key);

    Object writeKeyHandle(String key, byte[] keyHandle, byte[] data, ResumableCallback callback);
}
