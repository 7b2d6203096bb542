/*
 * Defines a Binder IPC contract for a remote auth service, with both ends of its wire format. Stub
 * unpacks incoming transactions and dispatches them to the abstract methods a service subclass
 * provides. Stub.Proxy packs a caller's arguments into a Parcel, sends them to the remote binder
 * and unpacks the reply. asInterface joins the two, returning the object the binder yields for the
 * descriptor when there is one and a Proxy otherwise. Each method has a fixed transaction code,
 * and both ends must write and read the fields in the same order, after the interface token, for a
 * call to decode correctly.
 */
package com.samsung.android.authservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

public interface IAuthService extends IInterface {

    byte[] encryptData(byte[] plainData) throws RemoteException;
    byte[] decryptData(byte[] encrypted) throws RemoteException;
    boolean verifySignature(byte[] data, String signature) throws RemoteException;
    boolean storeToken(byte[] token) throws RemoteException;
    boolean checkToken(String accountType) throws RemoteException;
    boolean isInitialized() throws RemoteException;
    boolean isEnabled() throws RemoteException;
    boolean isSupported() throws RemoteException;
    byte[] getCertificate() throws RemoteException;
    boolean processFile(ParcelFileDescriptor pfd, long offset, long length) throws RemoteException;
    List<String> listEntries(String path, String filter) throws RemoteException;

    /**
     * The only method with an int result; the reply carries it as a raw int, not as a 1/0 flag.
     */
    int getVersion() throws RemoteException;


    /**
     * Service side: a subclass implements the interface methods, and this class routes incoming
     * binder transactions to them by code.
     */
    abstract class Stub extends Binder implements IAuthService {

        /**
         * Returns null for a null binder; otherwise returns whatever IAuthService the binder
         * reports for the descriptor, or wraps the binder in a Proxy so that each call goes
         * through transact.
         */
        public static IAuthService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface("com.samsung.android.authservice.IAuthService");
            if (iin != null && iin instanceof IAuthService)
                return (IAuthService) iin;
            return new Proxy(obj);
        }



        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token the Proxy wrote, reads the arguments in the Proxy's
            // order, calls the implementation, and writes a no-exception header before the result;
            // the Proxy's readException consumes that header first. Booleans travel as 1 or 0.
            switch(code) {
                // The framework's descriptor query is answered with the descriptor string and
                // needs no token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.samsung.android.authservice.IAuthService");
                    return true;
                case 1: {
                    // enforceInterface throws when the parcel's leading token is not this
                    // descriptor, so a parcel meant for another interface never reaches the
                    // implementation.
                    data.enforceInterface("com.samsung.android.authservice.IAuthService");
                    int result = getVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.samsung.android.authservice.IAuthService");
                    // A leading int flag tells whether a descriptor follows: nonzero rebuilds the
                    // ParcelFileDescriptor the Proxy wrote, and zero gives null, matching the
                    // Proxy's 1/0 marker.
                    ParcelFileDescriptor pfd = data.readInt() != 0
                            ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null;
                    // offset and length are read after the descriptor, in the order the Proxy
                    // writes them; swapping these two reads would silently swap the values.
                    long offset = data.readLong();
                    long length = data.readLong();
                    boolean result = processFile(pfd, offset, length);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.samsung.android.authservice.IAuthService");
                    boolean result = isInitialized();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.samsung.android.authservice.IAuthService");
                    // createByteArray yields null if the caller sent a null array, and the
                    // implementation receives that null as is.
                    byte[] input = data.createByteArray();
                    byte[] result = encryptData(input);
                    reply.writeNoException();
                    // writeByteArray writes a length prefix first; a null result goes out as
                    // length -1, which the Proxy's createByteArray turns back into null.
                    reply.writeByteArray(result);
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.samsung.android.authservice.IAuthService");
                    byte[] token = data.createByteArray();
                    boolean result = storeToken(token);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.samsung.android.authservice.IAuthService");
                    byte[] in = data.createByteArray();
                    byte[] out = decryptData(in);
                    reply.writeNoException();
                    reply.writeByteArray(out);
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.samsung.android.authservice.IAuthService");
                    boolean result = isEnabled();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.samsung.android.authservice.IAuthService");
                    boolean result = isSupported();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 9: {
                    data.enforceInterface("com.samsung.android.authservice.IAuthService");
                    byte[] result = getCertificate();
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }
                case 10: {
                    data.enforceInterface("com.samsung.android.authservice.IAuthService");
                    byte[] input = data.createByteArray();
                    // The signature string comes after the data bytes, the same order the Proxy
                    // writes them in.
                    String signature = data.readString();
                    boolean result = verifySignature(input, signature);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 11: {
                    data.enforceInterface("com.samsung.android.authservice.IAuthService");
                    String accountType = data.readString();
                    boolean result = checkToken(accountType);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 12: {
                    data.enforceInterface("com.samsung.android.authservice.IAuthService");
                    String path = data.readString();
                    String filter = data.readString();
                    List<String> entries = listEntries(path, filter);
                    reply.writeNoException();
                    // A null list is written as a -1 count, and createStringArrayList on the Proxy
                    // side returns it as null.
                    reply.writeStringList(entries);
                    return true;
                }
            }
            // Codes not listed above go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: each method obtains a request parcel and a reply parcel, writes the
         * descriptor token and the arguments, makes a blocking transact with flags 0, and decodes
         * the reply. Both parcels are recycled in finally, even when transact or readException
         * throws.
         */
        private static class Proxy implements IAuthService {
            /**
             * The remote binder that carries every call; asBinder hands it back.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public byte[] encryptData(byte[] plainData) throws RemoteException {
                Parcel p1 = Parcel.obtain();
                Parcel p2 = Parcel.obtain();
                try {
                    p1.writeInterfaceToken("com.samsung.android.authservice.IAuthService");
                    p1.writeByteArray(plainData);
                    // Code 4 must match the encryptData case in onTransact; a different code would
                    // run another method on the service.
                    this.remote.transact(4, p1, p2, 0);
                    // readException rethrows any exception the service wrote into the reply,
                    // before the result is read.
                    p2.readException();
                    return p2.createByteArray();
                } finally {
                    // Recycling returns the parcels to the pool, and neither may be touched
                    // afterwards; the return value has already been read out by the time this
                    // runs.
                    p2.recycle();
                    p1.recycle();
                }
            }

            @Override
            public byte[] decryptData(byte[] encrypted) throws RemoteException {
                Parcel p1 = Parcel.obtain();
                Parcel p2 = Parcel.obtain();
                try {
                    p1.writeInterfaceToken("com.samsung.android.authservice.IAuthService");
                    p1.writeByteArray(encrypted);
                    // Code 6 routes to decryptData on the service side.
                    this.remote.transact(6, p1, p2, 0);
                    p2.readException();
                    return p2.createByteArray();
                } finally {
                    p2.recycle();
                    p1.recycle();
                }
            }

            @Override
            public boolean verifySignature(byte[] data, String signature) throws RemoteException {
                Parcel p1 = Parcel.obtain();
                Parcel p2 = Parcel.obtain();
                try {
                    p1.writeInterfaceToken("com.samsung.android.authservice.IAuthService");
                    p1.writeByteArray(data);
                    p1.writeString(signature);
                    // Code 10 routes to verifySignature; any nonzero reply int counts as true.
                    this.remote.transact(10, p1, p2, 0);
                    p2.readException();
                    return p2.readInt() != 0;
                } finally {
                    p2.recycle();
                    p1.recycle();
                }
            }

            @Override
            public boolean checkToken(String accountType) throws RemoteException {
                Parcel p1 = Parcel.obtain();
                Parcel p2 = Parcel.obtain();
                try {
                    p1.writeInterfaceToken("com.samsung.android.authservice.IAuthService");
                    p1.writeString(accountType);
                    // Code 11 routes to checkToken.
                    this.remote.transact(11, p1, p2, 0);
                    p2.readException();
                    return p2.readInt() != 0;
                } finally {
                    p2.recycle();
                    p1.recycle();
                }
            }

            @Override
            public boolean processFile(ParcelFileDescriptor pfd, long offset, long length) throws RemoteException {
                Parcel p1 = Parcel.obtain();
                Parcel p2 = Parcel.obtain();
                try {
                    p1.writeInterfaceToken("com.samsung.android.authservice.IAuthService");
                    // The proxy writes 1 and then the descriptor, or only 0 for null, so the stub
                    // knows whether to read a descriptor before offset and length. With flags 0,
                    // writeToParcel leaves the caller's descriptor open, and closing it stays with
                    // the caller.
                    if (pfd != null) {
                        p1.writeInt(1);
                        pfd.writeToParcel(p1, 0);
                    } else {
                        p1.writeInt(0);
                    }
                    p1.writeLong(offset);
                    p1.writeLong(length);
                    // Code 2 routes to processFile.
                    this.remote.transact(2, p1, p2, 0);
                    p2.readException();
                    return p2.readInt() != 0;
                } finally {
                    p2.recycle();
                    p1.recycle();
                }
            }

            @Override
            public boolean storeToken(byte[] token) throws RemoteException {
                Parcel p1 = Parcel.obtain();
                Parcel p2 = Parcel.obtain();
                try {
                    p1.writeInterfaceToken("com.samsung.android.authservice.IAuthService");
                    p1.writeByteArray(token);
                    // Code 5 routes to storeToken.
                    this.remote.transact(5, p1, p2, 0);
                    p2.readException();
                    return p2.readInt() != 0;
                } finally {
                    p2.recycle();
                    p1.recycle();
                }
            }

            @Override
            public List<String> listEntries(String path, String filter) throws RemoteException {
                Parcel p1 = Parcel.obtain();
                Parcel p2 = Parcel.obtain();
                try {
                    p1.writeInterfaceToken("com.samsung.android.authservice.IAuthService");
                    p1.writeString(path);
                    p1.writeString(filter);
                    this.remote.transact(12, p1, p2, 0);
                    p2.readException();
                    // Returns null when the service wrote a null list.
                    return p2.createStringArrayList();
                } finally {
                    p2.recycle();
                    p1.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel p1 = Parcel.obtain();
                Parcel p2 = Parcel.obtain();
                try {
                    p1.writeInterfaceToken("com.samsung.android.authservice.IAuthService");
                    // Code 1 routes to getVersion; the reply int is returned as is rather than
                    // compared with zero.
                    this.remote.transact(1, p1, p2, 0);
                    p2.readException();
                    return p2.readInt();
                } finally {
                    p2.recycle();
                    p1.recycle();
                }
            }

            @Override
            public boolean isInitialized() throws RemoteException {
                Parcel p1 = Parcel.obtain();
                Parcel p2 = Parcel.obtain();
                try {
                    p1.writeInterfaceToken("com.samsung.android.authservice.IAuthService");
                    // Code 3 routes to isInitialized.
                    this.remote.transact(3, p1, p2, 0);
                    p2.readException();
                    return p2.readInt() != 0;
                } finally {
                    p2.recycle();
                    p1.recycle();
                }
            }

            @Override
            public boolean isEnabled() throws RemoteException {
                Parcel p1 = Parcel.obtain();
                Parcel p2 = Parcel.obtain();
                try {
                    p1.writeInterfaceToken("com.samsung.android.authservice.IAuthService");
                    // Code 7 routes to isEnabled.
                    this.remote.transact(7, p1, p2, 0);
                    p2.readException();
                    return p2.readInt() != 0;
                } finally {
                    p2.recycle();
                    p1.recycle();
                }
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel p1 = Parcel.obtain();
                Parcel p2 = Parcel.obtain();
                try {
                    p1.writeInterfaceToken("com.samsung.android.authservice.IAuthService");
                    // Code 8 routes to isSupported.
                    this.remote.transact(8, p1, p2, 0);
                    p2.readException();
                    return p2.readInt() != 0;
                } finally {
                    p2.recycle();
                    p1.recycle();
                }
            }

            @Override
            public byte[] getCertificate() throws RemoteException {
                Parcel p1 = Parcel.obtain();
                Parcel p2 = Parcel.obtain();
                try {
                    p1.writeInterfaceToken("com.samsung.android.authservice.IAuthService");
                    // Code 9 routes to getCertificate; a null certificate from the service arrives
                    // here as null.
                    this.remote.transact(9, p1, p2, 0);
                    p2.readException();
                    return p2.createByteArray();
                } finally {
                    p2.recycle();
                    p1.recycle();
                }
            }
        }
    }
}
