/*
 * Keeps one process-wide registry that ties an int request code to a pending ASM operation
 * callback, a client operation callback and an ASM service connection, each in its own concurrent
 * map. Callers register with the set methods, look entries up with the get and contains methods,
 * and unregister with the remove methods, all keyed by the same request code. Registration never
 * overwrites: a set call on a code already present logs a warning and returns false. A remove call
 * on a missing code also logs a warning and returns false.
 */
package com.samsung.android.authfw.client;

import android.content.ServiceConnection;

import com.samsung.android.authfw.client.asm.operation.AsmOperation;
import com.samsung.android.authfw.client.operation.ClientOperation;
import com.samsung.android.authfw.common.CSLog;

import java.util.concurrent.ConcurrentHashMap;

public final class OxygenUafServiceManager {
    private static final String TAG = OxygenUafServiceManager.class.getSimpleName();

    /**
     * Maps a request code to the ASM operation that waits for that request's result.
     */
    private ConcurrentHashMap<Integer, AsmOperation> mActivityAsmResultCallback =
            new ConcurrentHashMap<Integer, AsmOperation>();
    /**
     * Maps a request code to the client operation that waits for the authenticator selection
     * result.
     */
    private ConcurrentHashMap<Integer, ClientOperation> mActivityAuthSelectorResultCallback =
            new ConcurrentHashMap<Integer, ClientOperation>();
    /**
     * Maps a request code to the ServiceConnection bound for that request, so the same code can
     * later find and drop it.
     */
    private ConcurrentHashMap<Integer, ServiceConnection> mAsmServiceConnectionList =
            new ConcurrentHashMap<Integer, ServiceConnection>();

    private OxygenUafServiceManager() {
        /* do nothing */
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, when getInstance first touches this class, with
     * no explicit locking.
     */
    private static class OxygenUafServiceHolder {
        private static final OxygenUafServiceManager INSTANCE = new OxygenUafServiceManager();
    }

    protected static OxygenUafServiceManager getInstance() {
        return OxygenUafServiceHolder.INSTANCE;
    }

    /**
     * Returns null when no connection is registered for this code, otherwise the registered one.
     */
    protected ServiceConnection getAsmConnection(int requestCode) {
        if(!mAsmServiceConnectionList.containsKey(requestCode)) {
            return null;
        } else {
            return mAsmServiceConnectionList.get(requestCode);
        }
    }

    protected AsmOperation getAsmOperationCallback(int requestCode) {
        if(!mActivityAsmResultCallback.containsKey(requestCode)) {
            return null;
        } else {
            return mActivityAsmResultCallback.get(requestCode);
        }
    }

    protected ClientOperation getClientOperationCallback(int requestCode) {
        if(!mActivityAuthSelectorResultCallback.containsKey(requestCode)) {
            return null;
        } else {
            return mActivityAuthSelectorResultCallback.get(requestCode);
        }
    }

    protected boolean isAsmConnectionContainsKey(int requestCode) {
        return mAsmServiceConnectionList.containsKey(requestCode);
    }

    protected boolean isAsmOperationCallbackContainsKey(int requestCode) {
        return mActivityAsmResultCallback.containsKey(requestCode);
    }

    protected boolean isClientOperationCallbackContainsKey(int requestCode) {
        return mActivityAuthSelectorResultCallback.containsKey(requestCode);
    }

    /**
     * Returns true only if an entry was present and removed; false plus a warning means nothing
     * was registered under this code.
     */
    protected boolean removeAsmConnection(int requestCode) {
        if(!mAsmServiceConnectionList.containsKey(requestCode)) {
            CSLog.w(TAG, "Do not exist Asm PassConnection List");
            return false;
        } else {
            mAsmServiceConnectionList.remove(requestCode);
            return true;
        }
    }

    protected boolean removeAsmOperationCallback(int requestCode) {
        if(!mActivityAsmResultCallback.containsKey(requestCode)) {
            CSLog.w(TAG, "Do not exist Asm Operation Callback");
            return false;
        } else {
            mActivityAsmResultCallback.remove(requestCode);
            return true;
        }
    }

    protected boolean removeClientOperationCallback(int requestCode) {
        if(!mActivityAuthSelectorResultCallback.containsKey(requestCode)) {
            CSLog.w(TAG, "Do not exist Client Operation callback");
            return false;
        } else {
            mActivityAuthSelectorResultCallback.remove(requestCode);
            return true;
        }
    }

    /**
     * First registration wins: setAsmConnection(5, a) then setAsmConnection(5, b) returns false
     * and code 5 keeps a until removeAsmConnection(5). A null connection makes
     * ConcurrentHashMap.put throw NullPointerException.
     */
    protected boolean setAsmConnection(int requestCode, ServiceConnection connection) {
        if(mAsmServiceConnectionList.containsKey(requestCode)) {
            CSLog.w(TAG, "Already exist Key Value in Asm PassConnection List");
            return false;
        } else {
            mAsmServiceConnectionList.put(requestCode, connection);
            return true;
        }
    }

    /**
     * Same first-wins rule as setAsmConnection, applied to ASM operation callbacks.
     */
    protected boolean setAsmOperationCallback(int requestCode, AsmOperation operation) {
        if(mActivityAsmResultCallback.containsKey(requestCode)) {
            CSLog.w(TAG, "Already exist Key Value in Asm Operation");
            return false;
        } else {
            mActivityAsmResultCallback.put(requestCode, operation);
            return true;
        }
    }

    /**
     * Same first-wins rule, applied to client operation callbacks.
     */
    protected boolean setClientOperationCallback(int requestCode, ClientOperation operation) {
        if(mActivityAuthSelectorResultCallback.containsKey(requestCode)) {
            CSLog.w(TAG, "Already exist Key Value in Client Operation");
            return false;
        } else {
            mActivityAuthSelectorResultCallback.put(requestCode, operation);
            return true;
        }
    }
}
