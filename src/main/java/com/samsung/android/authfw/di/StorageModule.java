/*
 * Provides two Preference stores, each qualified by its own annotation.
 */
package com.samsung.android.authfw.di;

import android.content.Context;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference;
import com.samsung.android.authfw.crosscuttingconcern.qualifiers.AsmPreference;
import com.samsung.android.authfw.crosscuttingconcern.qualifiers.KeyHandlePreference;

import app.channel.SharedPrefsStore;

import kotlin.jvm.internal.Intrinsics;

/**
 * Module providing shared preference instance.
 */
public final class StorageModule
{
    /**
     * Single shared instance; the generated factories call its provider methods through it.
     */
    public static final StorageModule INSTANCE
        = new StorageModule();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private StorageModule()
    {

    }

    /**
     * Method for provide shared preference instance.
     *
     * @param context {@link Context}
     * @return a {@link Preference} instance
     */
    @AsmPreference
    public final Preference provideAsmPreference(
        final Context context
    )
    {
        Intrinsics.checkNotNullParameter(context, "context");
        // The ASM store is built straight from the Context, not from the key-handle DataStore.
        return new SharedPrefsStore(context);
    }

    /**
     * Separately qualified so injection sites asking for key-handle storage receive a store backed
     * by its own DataStore.
     */
    @KeyHandlePreference
    public final Preference provideKeyHandlePreference(
        final Context context
    )
    {
        Intrinsics.checkNotNullParameter(context, "context");
        // The backing DataStore comes from StorageModuleKt, which yields the same instance for
        // every call in the process, so these stores share one file.
        return new SharedPrefsStore(StorageModuleKt.getKeyHandleDataStore(context));
    }
}
