package com.samsung.android.authfw.pass;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The pass operation service's binder: a request Intent answered by a response Intent, the
 * service version, the bulk encrypt and decrypt of Base64 strings, and device key provisioning.
 */
public interface IPassOperation extends IInterface {
    String DESCRIPTOR = "com.samsung.android.authfw.pass.IPassOperation";

    Intent execute(Intent request) throws RemoteException;

    int getVersion() throws RemoteException;

    void encryptBulk(List<String> plainText, byte[] key, IDecryptBulkCompleteCallback callback) throws RemoteException;

    void decryptBulk(List<String> cipherText, byte[] key, byte[] iv, IDecryptBulkCompleteCallback callback)
            throws RemoteException;

    void provisionDeviceKey(String keyType, IProvisionDeviceKeyResultCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPassOperation {
        static final int TRANSACTION_execute = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_encryptBulk = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_decryptBulk = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_provisionDeviceKey = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPassOperation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IPassOperation) {
                return (IPassOperation) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_execute: {
                    Intent request = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    Intent result = execute(request);
                    reply.writeNoException();
                    writeIntent(reply, result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    int result = getVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_encryptBulk: {
                    List<String> plainText = data.createStringArrayList();
                    byte[] key = data.createByteArray();
                    encryptBulk(plainText, key, IDecryptBulkCompleteCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_decryptBulk: {
                    List<String> cipherText = data.createStringArrayList();
                    byte[] key = data.createByteArray();
                    byte[] iv = data.createByteArray();
                    decryptBulk(cipherText, key, iv,
                            IDecryptBulkCompleteCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_provisionDeviceKey: {
                    String keyType = data.readString();
                    provisionDeviceKey(keyType,
                            IProvisionDeviceKeyResultCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** A presence flag, then the Intent when there is one. */
        static void writeIntent(Parcel parcel, Intent intent) {
            if (intent != null) {
                parcel.writeInt(1);
                intent.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        static class Proxy implements IPassOperation {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends the call's arguments as written and hands back the reply after its exception check. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public Intent execute(Intent request) throws RemoteException {
                Parcel data = start();
                writeIntent(data, request);
                Parcel reply = call(TRANSACTION_execute, data);
                try {
                    return reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel reply = call(TRANSACTION_getVersion, start());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void encryptBulk(List<String> plainText, byte[] key, IDecryptBulkCompleteCallback callback)
                    throws RemoteException {
                Parcel data = start();
                data.writeStringList(plainText);
                data.writeByteArray(key);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_encryptBulk, data).recycle();
            }

            @Override
            public void decryptBulk(List<String> cipherText, byte[] key, byte[] iv,
                    IDecryptBulkCompleteCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStringList(cipherText);
                data.writeByteArray(key);
                data.writeByteArray(iv);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_decryptBulk, data).recycle();
            }

            @Override
            public void provisionDeviceKey(String keyType, IProvisionDeviceKeyResultCallback callback)
                    throws RemoteException {
                Parcel data = start();
                data.writeString(keyType);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_provisionDeviceKey, data).recycle();
            }
        }
    }
}
