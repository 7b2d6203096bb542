package com.samsung.android.authfw.di;

import android.content.Context;

import e8.m_2;

import g0.h_2;

import kotlinx.coroutines.internal.ContextScope;

import na.d1_2;
import na.g0_2;
import na.k1_2;
import na.x0_2;
import na.x_2;

import o7.b_2;
import o7.i_2;
import o7.j_2;

import y7.a_2;
import y7.n_2;
import y7.r_2;

public final class StorageModuleKt
{
    private static final String KEY_HANDLE_DATASTORE_NAME
        = "KPM_KEY_HANDLE_REPO";

    static final m_2[] $$delegatedProperties;

    // Delegate that lazily creates the DataStore holding the key handles.
    private static final a8.a_2 keyHandleDataStore$delegate;

    /**
     * Runs once when the class loads. The delegate and its scope are created a single time and
     * shared by every getKeyHandleDataStore call.
     */
    static
    {
        n_2 property = new n_2(1, StorageModuleKt.class, a_2.a, "keyHandleDataStore",
                "getKeyHandleDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;");
        // Holds one entry. getKeyHandleDataStore reads index 0, so the two must stay in step.
        $$delegatedProperties = new m_2[]{r_2.a.f(property)};
        i0.a_2 migrations = i0.a_2.a;
        i_2 coroutineContext = g0_2.b;
        d1_2 job = new k1_2(null);
        coroutineContext.getClass();
        if (job != j_2.a)
        {
            coroutineContext = (i_2) job.d(coroutineContext, b_2.c);
        }
        ContextScope scope = new ContextScope(coroutineContext.i(x_2.b) == null
                ? coroutineContext.k(new x0_2(null))
                : coroutineContext);
        keyHandleDataStore$delegate = new i0.b_2(migrations, scope);
    }

    static final h_2 getKeyHandleDataStore(
        Context context
    )
    {
        // Index 0 is the only property registered in the static block.
        return (h_2) keyHandleDataStore$delegate.a($$delegatedProperties[0], context);
    }

}
