/*
 * Binds to an external service through an explicit component name and action, and tracks whether a
 * usable service handle exists. bind() starts a binding only when no live handle is held; the
 * system callbacks then set or clear connected and service. Every read and write of that state
 * happens under lock, so bind and the callbacks never interleave. On connection the binder is
 * turned into a service object and the optional listener is told.
 */
package auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

public final class AuthServiceConnection implements ServiceConnection {
    public boolean connected;
    public SamsungPassService service;
    public OnConnectedListener listener;
    public final Object lock = new Object();
    public final Context context;

    public AuthServiceConnection(Context context) {
        this.context = context;
    }

    public final void bind() {
        synchronized (lock) {
            PassLog.logInfo("o", "bind");
            // Rebinding is skipped only when connected is true and a handle is held; after a null
            // binder, for example, a new bind is attempted.
            if (!connected || service == null) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.samsung.android.samsungpass", "com.samsung.android.samsungpass.passservice.PassService"));
                intent.setAction("com.samsung.android.samsungpass.sdk.ISamsungPassService");
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public final void onBindingDied(ComponentName componentName) {
        synchronized (lock) {
            PassLog.logWarn("o", "onBindingDied");
            connected = false;
            service = null;
        }
    }

    @Override
    public final void onNullBinding(ComponentName componentName) {
        synchronized (lock) {
            PassLog.logWarn("o", "onNullBinding");
            connected = false;
            service = null;
        }
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        synchronized (lock) {
            PassLog.logInfo("o", "onServiceConnected");
            connected = true;
            IInterface proxy;
            // A null binder still leaves connected true but service null, which lets bind() try
            // again.
            if (iBinder == null) {
                proxy = null;
            } else {
                IInterface local = iBinder.queryLocalInterface("com.samsung.android.samsungpass.sdk.ISamsungPassService");
                // queryLocalInterface yields an object only when the service lives in the same
                // process; otherwise the raw binder is wrapped in a proxy.
                if (local != null && local instanceof SamsungPassService) {
                    proxy = local;
                } else {
                    proxy = new SamsungPassServiceProxy();
                    ((SamsungPassServiceProxy) proxy).binder = iBinder;
                }
            }
            service = (SamsungPassService) proxy;

            // The listener runs while lock is held, so it must not wait on another thread that
            // needs lock, such as one calling bind().
            if (listener != null) {
                listener.onConnected();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (lock) {
            PassLog.logInfo("o", "onServiceDisconnected");
            connected = false;
            service = null;
        }
    }
}
