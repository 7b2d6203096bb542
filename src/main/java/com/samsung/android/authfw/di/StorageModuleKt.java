/*
 * Holds the process-wide preferences DataStore for key handles, created by the AndroidX
 * preferencesDataStore delegate on first access.
 */
package com.samsung.android.authfw.di;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreDelegateKt;

import java.util.Collections;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class StorageModuleKt
{
    /**
     * File name of the DataStore; the delegate keeps it under the app's datastore directory.
     */
    private static final String KEY_HANDLE_DATASTORE_NAME
        = "KPM_KEY_HANDLE_REPO";

    /**
     * Holds the one property reference that getValue needs as its second argument; index 0 is
     * keyHandleDataStore.
     */
    static final KProperty[] $$delegatedProperties;

    // Delegate that lazily creates the DataStore holding the key handles.
    private static final ReadOnlyProperty keyHandleDataStore$delegate;

    static
    {
        PropertyReference1Impl property = new PropertyReference1Impl(StorageModuleKt.class, "keyHandleDataStore",
                "getKeyHandleDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1);
        // Reflection.property1 wraps the reference as a KProperty1 with Context as the receiver.
        $$delegatedProperties = new KProperty[]{Reflection.property1(property)};
        // No corruption handler and no migrations; the scope is the default one, the IO
        // dispatcher with a supervisor job.
        keyHandleDataStore$delegate = PreferenceDataStoreDelegateKt.preferencesDataStore(KEY_HANDLE_DATASTORE_NAME,
                null, context -> Collections.emptyList(),
                CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null))));
    }

    static final DataStore getKeyHandleDataStore(
        Context context
    )
    {
        // The delegate creates the DataStore on first access, binds it to the application context,
        // and returns that same instance afterwards.
        return (DataStore) keyHandleDataStore$delegate.getValue(context, $$delegatedProperties[0]);
    }
}
