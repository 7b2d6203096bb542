/*
 * Marshals calls to a remote relay pass interface over a Binder. Each method writes the interface
 * descriptor token, then its arguments in a fixed order that the remote side reads positionally,
 * then sends its own transaction code. Two-way calls block until the reply arrives, rethrow any
 * exception written there through readException, and recycle both parcels in finally. Methods that
 * send a PassCallback use the one-way flag with no reply parcel, so they return at once and any
 * outcome reaches the caller only through that callback.
 */
package auth;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.samsung.android.authfw.pass.service.IPassAuthenticateCallback;

import com.samsung.android.pass.PassCallback;

public final class RelayPassServiceProxy implements RelayPassService {
    /**
     * PassServiceClient.getRelayService sets this from the reply's binder. If it is left null,
     * each transacting method throws NullPointerException at transact.
     */
    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    /**
     * Uses code 23. A null payload or extra is written as a null array and arrives as null. The
     * returned array is null when the service wrote none.
     */
    public final byte[] sendRequest(int type, String name, byte[] payload, byte[] extra, String option) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeString(name);
            data.writeByteArray(payload);
            data.writeByteArray(extra);
            data.writeString(option);
            this.binder.transact(23, data, reply, 0);
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 19. The boolean comes back as an int, and any non-zero value counts as true.
     */
    public final boolean deleteCertificate(byte[] payload, byte[] extra) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeByteArray(payload);
            data.writeByteArray(extra);
            this.binder.transact(19, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 30. The option string sits between extra and additional, so moving any write would
     * shift every later field as the remote side reads it.
     */
    public final byte[] exchangeData(int type, byte[] payload, byte[] extra, String option, byte[] additional) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeByteArray(payload);
            data.writeByteArray(extra);
            data.writeString(option);
            data.writeByteArray(additional);
            this.binder.transact(30, data, reply, 0);
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 22: one int goes in and an int-encoded boolean comes out, with non-zero meaning
     * true.
     */
    public final boolean checkCapability(int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            this.binder.transact(22, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 25. type is written before value, and the reply is an int-encoded boolean.
     */
    public final boolean setOption(int type, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeString(value);
            this.binder.transact(25, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 20 with a single array argument. The result is null when the service wrote a null
     * array.
     */
    public final byte[] getRValue(byte[] payload) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeByteArray(payload);
            this.binder.transact(20, data, reply, 0);
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 24. readString yields null if the service wrote a null string.
     */
    public final String getStringAux(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeString(key);
            this.binder.transact(24, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 6: one int in, one byte array out, which may be null.
     */
    public final byte[] getKeyData(int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            this.binder.transact(6, data, reply, 0);
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 3. The reply int is read as a boolean, non-zero meaning true.
     */
    public final boolean hasPassLicense(int type) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            this.binder.transact(3, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 2 and sends type then subType. The reply is read with readLong, so the service
     * must write a 64-bit value there, not an int.
     */
    public final long queryLong(int type, int subType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeInt(subType);
            this.binder.transact(2, data, reply, 0);
            reply.readException();
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One-way call with code 14. Flag 1 is IBinder.FLAG_ONEWAY, so transact returns once the data
     * is queued and no return value or remote exception can come back here. writeStrongInterface
     * sends the callback's binder so the service can call into this process, and a null callback
     * goes as a null binder.
     */
    public final void enqueueRequest(int type, PassCallback callback, String name, String value, String option, int flags, String extraText, byte[] payload) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeStrongInterface(callback);
            data.writeString(name);
            data.writeString(value);
            data.writeString(option);
            data.writeInt(flags);
            data.writeString(extraText);
            data.writeByteArray(payload);
            // The reply parcel is null because a one-way transaction has no reply, so only data
            // needs recycling.
            this.binder.transact(14, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    /**
     * One-way call with code 13. The order differs from enqueueRequest: the payload comes right
     * after the callback, then flags, then the two strings.
     */
    public final void dispatchRequest(int type, PassCallback callback, byte[] payload, int flags, String name, String option) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeStrongInterface(callback);
            data.writeByteArray(payload);
            data.writeInt(flags);
            data.writeString(name);
            data.writeString(option);
            this.binder.transact(13, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    /**
     * Uses code 11. The boolean is sent as int 1 or 0. writeTypedObject writes a presence marker
     * before the descriptor, so a null descriptor is allowed and arrives as null. Flag 0 leaves
     * the caller's descriptor open, so the caller still owns it and must close it.
     */
    public final byte[] processFile(int type, String name, byte[] payload, byte[] extra, String option, boolean flag, ParcelFileDescriptor descriptor) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeString(name);
            data.writeByteArray(payload);
            data.writeByteArray(extra);
            data.writeString(option);
            data.writeInt(flag ? 1 : 0);
            data.writeTypedObject(descriptor, 0);
            this.binder.transact(11, data, reply, 0);
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 27. Unlike the one-way methods that take a callback, this one both hands the
     * service a callback binder and waits for a boolean reply.
     */
    public final boolean authenticate(int type, Intent intent, IPassAuthenticateCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeTypedObject(intent, 0);
            data.writeStrongInterface(callback);
            this.binder.transact(27, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One-way call with code 15. The write order matches enqueueRequest exactly and only the code
     * differs, so swapping the two methods would go unnoticed by the parcel layout.
     */
    public final void enqueueAuthRequest(int type, PassCallback callback, String name, String value, String option, int flags, String extraText, byte[] payload) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeStrongInterface(callback);
            data.writeString(name);
            data.writeString(value);
            data.writeString(option);
            data.writeInt(flags);
            data.writeString(extraText);
            data.writeByteArray(payload);
            this.binder.transact(15, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    /**
     * Uses code 28. The reply starts with an int marker: non-zero means an Intent follows, built
     * with Intent.CREATOR, and zero yields null. This mirrors the marker writeTypedObject puts on
     * the request side.
     */
    public final Intent sendIntentRequest(int type, Intent intent) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeTypedObject(intent, 0);
            this.binder.transact(28, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One-way call with code 16. It matches dispatchRequest up to the name string, but ends with a
     * byte array instead of a second string.
     */
    public final void dispatchAction(int type, PassCallback callback, byte[] payload, int flags, String name, byte[] extra) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeStrongInterface(callback);
            data.writeByteArray(payload);
            data.writeInt(flags);
            data.writeString(name);
            data.writeByteArray(extra);
            this.binder.transact(16, data, null, 1);
        } finally {
            data.recycle();
        }
    }

    /**
     * Uses code 12. Only output.length is sent, not the array's contents. The reply holds the
     * result array first, then an array that readByteArray copies into output in place; reading
     * them in the other order would mix the two up. output must be non-null, and the second array
     * must have exactly that length or readByteArray throws. For example, a 32-byte output sends
     * 32 and needs a 32-element array back.
     */
    public final byte[] p7Verify(byte[] payload, ParcelFileDescriptor descriptor, byte[] output) throws RemoteException {
        byte[] result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeByteArray(payload);
            data.writeTypedObject(descriptor, 0);
            data.writeInt(output.length);
            this.binder.transact(12, data, reply, 0);
            reply.readException();
            result = reply.createByteArray();
            reply.readByteArray(output);
            return result;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 9. type goes before name, and a non-zero reply int means true.
     */
    public final boolean isEnrolled(int type, String name) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeString(name);
            this.binder.transact(9, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 10. type goes before the payload, and the returned array may be null.
     */
    public final byte[] computeHash(int type, byte[] payload) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeByteArray(payload);
            this.binder.transact(10, data, reply, 0);
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 21, with the option string written after the payload.
     */
    public final byte[] encodeData(int type, byte[] payload, String option) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeByteArray(payload);
            data.writeString(option);
            this.binder.transact(21, data, reply, 0);
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Uses code 4. The single string may be null, and the reply is an int-encoded boolean.
     */
    public final boolean setPreferredAuthenticator(String authenticator) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeString(authenticator);
            this.binder.transact(4, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * One-way call with code 17 and no reply. The strings and arrays alternate: name, payload,
     * option, extra.
     */
    public final void notifyResult(int type, PassCallback callback, String name, byte[] payload, String option, byte[] extra) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
            data.writeInt(type);
            data.writeStrongInterface(callback);
            data.writeString(name);
            data.writeByteArray(payload);
            data.writeString(option);
            data.writeByteArray(extra);
            this.binder.transact(17, data, null, 1);
        } finally {
            data.recycle();
        }
    }
}
