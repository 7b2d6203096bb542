/*
 * Client-side Binder proxy for a remote crypto interface. Each method writes the interface token
 * and then its arguments, and sends a blocking transaction. It then rethrows any exception the
 * remote side wrote and returns the reply's byte array. Both parcels are recycled however the call
 * ends.
 */
package auth;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CryptoServiceProxy implements CryptoService {
    /**
     * PassServiceClient.getCryptoService assigns this from the reply's binder, and the transacting
     * methods need it to be non-null.
     */
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * Uses transaction code 4. A null input travels as a null array, and a null result means the
     * service wrote none.
     */
    public final byte[] encrypt(byte[] input) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.ICryptoService");
            data.writeByteArray(input);
            this.binder.transact(4, data, reply, 0);
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses transaction code 5. The array goes before the label because the remote side reads the
     * fields in that order.
     */
    public final byte[] getNonce(byte[] input, String label) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.ICryptoService");
            data.writeByteArray(input);
            data.writeString(label);
            this.binder.transact(5, data, reply, 0);
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
