/*
 * Binder interface for the flow service in the usual AIDL shape. asInterface gives callers either
 * the in-process object or a Proxy that marshals each call into a Parcel. Stub.onTransact unpacks
 * those Parcels on the service side and writes the result back. Both sides must agree on the
 * transaction codes and on the field order: an int then a byte array for every call except
 * getVersion. Default returns zero or null from every method and has no binder.
 */
package com.samsung.android.authfw.flow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFlowService extends IInterface {
    /**
     * Interface token written by every Proxy call and checked by onTransact; changing it on one
     * side only makes every call fail enforceInterface.
     */
    String DESCRIPTOR = "com.samsung.android.authfw.flow.IFlowService";

    int getVersion() throws RemoteException;

    byte[] postProcessIdentify(int i, byte[] message) throws RemoteException;

    int preProcessIdentify(int i, byte[] message) throws RemoteException;

    byte[] processTlv(int i, byte[] commandTlv) throws RemoteException;

    public static abstract class Stub extends Binder implements IFlowService {
        /**
         * Codes start at 1, which equals IBinder.FIRST_CALL_TRANSACTION, so all four fall inside
         * the range onTransact verifies; Proxy and Stub share these constants, so renumbering
         * stays consistent on both sides.
         */
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_postProcessIdentify = 3;
        static final int TRANSACTION_preProcessIdentify = 2;
        static final int TRANSACTION_processTlv = 4;

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it and
            // in-process callers skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IFlowService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // Another process, or a local object not implementing this interface, gets a Proxy
            // that sends every call through transact.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IFlowService)) {
                return new Proxy(iBinder);
            }
            return (IFlowService) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only ordinary call codes carry the interface token; system codes such as
            // INTERFACE_TRANSACTION are sent without one and must not be checked.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_getVersion:
                        int version = getVersion();
                        // writeNoException must come first because the Proxy calls readException
                        // before reading the result.
                        reply.writeNoException();
                        reply.writeInt(version);
                        break;
                    case TRANSACTION_preProcessIdentify:
                        // Arguments are read in the order the Proxy wrote them: the int selector
                        // first, then the byte array, which comes back null if null was written.
                        int preProcessIdentify = preProcessIdentify(data.readInt(), data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(preProcessIdentify);
                        break;
                    case TRANSACTION_postProcessIdentify:
                        byte[] postProcessIdentify = postProcessIdentify(data.readInt(), data.createByteArray());
                        reply.writeNoException();
                        reply.writeByteArray(postProcessIdentify);
                        break;
                    case TRANSACTION_processTlv:
                        byte[] processTlv = processTlv(data.readInt(), data.createByteArray());
                        reply.writeNoException();
                        reply.writeByteArray(processTlv);
                        break;
                    default:
                        // Unknown codes fall through to Binder, which handles its own system
                        // transactions and returns false for the rest.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Answers descriptor queries so clients can confirm which interface this binder
                // implements.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return true;
        }

        public static class Proxy implements IFlowService {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.samsung.android.authfw.flow.IFlowService
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must precede the arguments, because the Stub calls
                    // enforceInterface before reading anything else.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getVersion, data, reply, 0);
                    // Rethrows an exception the remote side reported instead of reading a result
                    // from an error reply.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both Parcels come from a shared pool and are returned in finally, including
                    // when transact throws RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.samsung.android.authfw.flow.IFlowService
            public int preProcessIdentify(int i, byte[] message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    data.writeByteArray(message);
                    this.mRemote.transact(TRANSACTION_preProcessIdentify, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.samsung.android.authfw.flow.IFlowService
            public byte[] postProcessIdentify(int i, byte[] message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    data.writeByteArray(message);
                    this.mRemote.transact(TRANSACTION_postProcessIdentify, data, reply, 0);
                    reply.readException();
                    // createByteArray yields null when the service wrote a null array, so callers
                    // must handle a null result.
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.samsung.android.authfw.flow.IFlowService
            public byte[] processTlv(int i, byte[] commandTlv) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    data.writeByteArray(commandTlv);
                    this.mRemote.transact(TRANSACTION_processTlv, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Implementation with no binder that returns 0 or null from every call.
     */
    class Default implements IFlowService {
        @Override // com.samsung.android.authfw.flow.IFlowService
        public int getVersion() throws RemoteException {
            return 0;
        }

        @Override // com.samsung.android.authfw.flow.IFlowService
        public int preProcessIdentify(int i, byte[] message) throws RemoteException {
            return 0;
        }

        @Override // com.samsung.android.authfw.flow.IFlowService
        public byte[] postProcessIdentify(int i, byte[] message) throws RemoteException {
            return null;
        }

        @Override // com.samsung.android.authfw.flow.IFlowService
        public byte[] processTlv(int i, byte[] commandTlv) throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
