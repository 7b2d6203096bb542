/*
 * Answers whether the current user is a guest by calling UserManager's isGuestUser through
 * reflection on one process-wide instance. The first non-null answer is cached, so later calls
 * skip reflection. A null result or any exception returns false without caching, so the next call
 * tries the lookup again.
 */
package com.samsung.android.authfw.common.platform.reflection;

import android.content.Context;
import android.os.UserManager;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.utils.ReflectUtil;

import java.lang.reflect.Method;

/**
 * Reflection wrapper class of user manager
 */
public class RefUserManager {
    private static final String TAG = RefUserManager.class.getSimpleName();

    //Instance
    private static RefUserManager sInstance = null;

    //Field
    private final UserManager mUserManager;
    private final Class<?> mUserManagerClass;

    /**
     * Three states: null means not yet known, and TRUE or FALSE is a cached answer that is never
     * reset.
     */
    private Boolean mIsGuestUser = null;


    private RefUserManager(Context context) {
        this.mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Reflection runs against the runtime class of the service object, which may be a subclass
        // of UserManager.
        this.mUserManagerClass = this.mUserManager.getClass();
    }

    /**
     * Only the first caller's Context is used to fetch the user service; later contexts are
     * ignored.
     */
    public static synchronized RefUserManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RefUserManager(context);
        }

        return sInstance;
    }

    /**
     * Verifies whether current user is a guest user
     *
     * @return Boolean value that indicates whether the current user is a guest user
     */
    public boolean isGuestUser() {
        if (mIsGuestUser != null) {
            CommonLog.d(TAG, "isGuestUser(cached)[" + this.mIsGuestUser + "]");
            return mIsGuestUser;
        }

        try {
            // Null parameter types select the no-argument isGuestUser method, and null arguments
            // invoke it with none.
            Method isGuestUserMethod = ReflectUtil.getMethod(this.mUserManagerClass, "isGuestUser", (Class<?>[]) null);
            this.mIsGuestUser = (Boolean) ReflectUtil.invoke(isGuestUserMethod, this.mUserManager, (Object[]) null);

            // The field stays null here, so this false is not cached and the next call retries.
            if (this.mIsGuestUser == null) {
                CommonLog.w(TAG, "mIsGuestUser is null");
                return false;
            }
        } catch (Exception e) {
            CommonLog.e(TAG, "RefUserManager:isGuestUser() > " + e.getMessage());
            return false;
        }

        CommonLog.d(TAG, "isGuestUser[" + this.mIsGuestUser + "]");
        return mIsGuestUser;
    }
}
