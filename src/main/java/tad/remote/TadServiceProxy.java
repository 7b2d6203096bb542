/*
 * Client-side Binder proxy that marshals calls into Parcels and sends them through remote, which
 * must be set before any call. Each call writes the interface token and a fixed string argument
 * first, then transacts with its own code. readException then rethrows any failure reported by the
 * remote side, and a finally block recycles both parcels.
 */
package tad.remote;

import tad.callback.TadCallback;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

public final class TadServiceProxy implements TadService {
    /**
     * Every method dereferences this, so leaving it null gives NullPointerException.
     */
    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public final HashMap getTa()
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.samsung.android.tadownloader.ITadService");
            _data.writeString("com.samsung.android.tapack.authfw");
            // Transaction code 3 returns a map in the reply after the exception slot.
            remote.transact(3, _data, _reply, 0);
            _reply.readException();
            // The map's entries are resolved with this class's loader.
            return _reply.readHashMap(TadServiceProxy.class.getClassLoader());
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    public final void registerCallback(String packageName, TadCallback tadCallback)
            throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.samsung.android.tadownloader.ITadService");
            _data.writeString("com.samsung.android.tapack.authfw");
            _data.writeString(packageName);
            _data.writeStrongBinder(tadCallback);
            // A trailing int 0 follows the callback binder.
            _data.writeInt(0);
            // Transaction code 2; the reply carries nothing except a possible exception.
            remote.transact(2, _data, _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
