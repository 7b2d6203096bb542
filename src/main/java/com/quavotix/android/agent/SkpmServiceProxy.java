/*
 * Client proxy for the SKPM service. Each method writes the ISkpmService token and its arguments
 * into a pooled Parcel, then makes a blocking transact on remote with its own code: 1 initialize,
 * 2 query, 4 execute, 5 getStatus. It rethrows any service exception and returns the int in the
 * reply. remote must be set first, as SkpmServiceStub.asInterface does.
 */
package com.quavotix.android.agent;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class SkpmServiceProxy implements ISkpmService {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * data is both input and output: it is sent to the service, and the bytes the service returns
     * are read back into the same array.
     */
    public final int execute(byte crudCode, String keyId, byte[] data, byte category)
            throws RemoteException {
        Parcel data_ = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data_.writeInterfaceToken("com.quavotix.android.agent.ISkpmService");
            data_.writeByte(crudCode);
            data_.writeString(keyId);
            data_.writeByteArray(data);
            data_.writeByte(category);

            // Code 4 selects execute on the service side.
            remote.transact(4, data_, reply, 0);
            reply.readException();

            // The reply must be read in the order the service wrote it: the int result first, then
            // the byte array.
            int res = reply.readInt();
            // readByteArray fills the given array in place rather than returning a new one, so
            // data must be non-null. The caller reads the results from data after the call.
            reply.readByteArray(data);
            return res;
        } finally {
            reply.recycle();
            data_.recycle();
        }
    }

    public final int query(byte tag,
            byte command,
            String keyId) throws RemoteException {
        Parcel data_ = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data_.writeInterfaceToken("com.quavotix.android.agent.ISkpmService");
            data_.writeByte(tag);
            data_.writeByte(command);
            data_.writeString(keyId);

            remote.transact(2, data_, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data_.recycle();
        }
    }

    public final int initialize(byte process,
            byte spec,
            String command,
            byte integrity)
            throws RemoteException {
        Parcel data_ = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data_.writeInterfaceToken("com.quavotix.android.agent.ISkpmService");
            data_.writeByte(process);
            data_.writeByte(spec);
            data_.writeString(command);
            // No extra payload is ever supplied. A null array is still written so the layout keeps
            // a slot between command and integrity.
            byte[] extra = null;

            data_.writeByteArray(extra);
            data_.writeByte(integrity);

            remote.transact(1, data_, reply, 0);
            reply.readException();

            return reply.readInt();
        } finally {
            reply.recycle();
            data_.recycle();
        }
    }

    /**
     * Sends only the interface token, and the whole answer is one int.
     */
    public final int getStatus()
            throws RemoteException {
        Parcel data_ = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data_.writeInterfaceToken("com.quavotix.android.agent.ISkpmService");

            remote.transact(5, data_, reply, 0);
            reply.readException();

            return reply.readInt();
        } finally {
            reply.recycle();
            data_.recycle();
        }
    }

}
