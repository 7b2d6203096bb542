/*
 * Binder interface with one call, authenticateCallback, carrying an operation code and an optional
 * Intent. Stub checks the interface token on incoming transactions, reads the int and the nullable
 * Intent, and calls the implementation. Proxy writes the same values in the same order and waits
 * for the reply. _Parcel encodes a nullable Parcelable as a 1 or 0 presence int followed by the
 * object, and Default is a no-op implementation.
 */
package com.samsung.android.authfw.pass.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * interface for passAuthenticate's callback
 */
public interface IPassAuthenticateCallback extends IInterface {
    /**
     * Proxy writes this token into each call and Stub enforces it, so both sides must use the same
     * string.
     */
    String DESCRIPTOR = "com.samsung.android.authfw.pass.service.IPassAuthenticateCallback";

    /**
     * @param operationCode operation code
     * @param data          intent data
     */
    void authenticateCallback(int operationCode, Intent data) throws RemoteException;

    abstract class Stub extends Binder implements IPassAuthenticateCallback {
        /**
         * The only call code this interface defines; any other code falls through to Binder's
         * handling.
         */
        static final int TRANSACTION_authenticateCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching registers this object under DESCRIPTOR, so queryLocalInterface finds it in
            // the same process and asInterface can skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.samsung.android.authfw.pass.service.IPassAuthenticateCallback interface,
         * generating a proxy if needed.
         */
        public static IPassAuthenticateCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the local object is returned directly; across processes a Proxy
            // wraps the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPassAuthenticateCallback))) {
                return ((IPassAuthenticateCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Token enforcement covers only the user call range; INTERFACE_TRANSACTION lies
            // outside it and is answered without a token.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_authenticateCallback: {
                    // The read order must mirror Proxy's writes: the int first, then the presence
                    // flag and Intent.
                    int operationCode = data.readInt();
                    Intent intent = _Parcel.readTypedValue(data, Intent.CREATOR);
                    authenticateCallback(operationCode, intent);
                    // Writing no exception lets the Proxy's readException complete normally.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes are passed to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IPassAuthenticateCallback {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void authenticateCallback(int operationCode, Intent data) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block even if
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(operationCode);
                    _Parcel.writeTypedValue(_data, data);
                    // Flag 0 makes this a synchronous call that blocks until the other side
                    // replies.
                    mRemote.transact(TRANSACTION_authenticateCallback, _data, _reply, 0);
                    // Rethrows an exception reported by the remote side into this caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    class _Parcel {
        static private <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // A 0 flag means null was written, and nothing follows it in the parcel.
            if ((parcel.readInt() != 0)) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        static public <T> T readTypedValue(Parcel in, Parcelable.Creator<T> c) {
            return readTypedObject(in, c);
        }

        static private <T extends Parcelable> void writeTypedObject(Parcel parcel, T value, int parcelableFlags) {
            if (value != null) {
                // The 1 marks a present value; the reader creates an object for any non-zero flag.
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            } else {
                parcel.writeInt(0);
            }
        }

        static public <T extends Parcelable> void writeTypedValue(Parcel out, T value) {
            // Writes with parcelable flags 0.
            writeTypedObject(out, value, 0);
        }
    }

    /**
     * Default ignores callbacks and has no binder, since asBinder returns null.
     */
    class Default implements IPassAuthenticateCallback {
        @Override
        public void authenticateCallback(int operationCode, Intent data) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
