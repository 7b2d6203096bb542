/*
 * Holds a process-wide Context and an experience object, both given through set. The Context is
 * held weakly, so get throws NullPointerException before set is called and also after that Context
 * has been garbage collected.
 */
package com.samsung.android.authfw.trustzone;

import android.content.Context;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience;

import java.lang.ref.WeakReference;

public class TzContext {
    private static WeakReference<Context> mContext;
    private static SamsungExperience samsungExperience;

    public static Context get() {
        if(mContext == null || mContext.get() == null){
           throw new NullPointerException("mContext is null");
        }
        return mContext.get();
    }

    public static SamsungExperience getSamsungExperience() {
        return samsungExperience;
    }

    /**
     * Replaces both values. Passing a null context makes every later get throw.
     */
    public static void set(Context context, SamsungExperience samsungExperience) {
        mContext = new WeakReference<>(context);
        TzContext.samsungExperience = samsungExperience;
    }
}
