package com.samsung.android.authfw.flow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFlowService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.authfw.flow.IFlowService";

    int getVersion() throws RemoteException;

    byte[] postProcessIdentify(int i, byte[] bArr) throws RemoteException;

    int preProcessIdentify(int i, byte[] bArr) throws RemoteException;

    byte[] processTlv(int i, byte[] bArr) throws RemoteException;

    public static abstract class Stub extends Binder implements IFlowService {
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_postProcessIdentify = 3;
        static final int TRANSACTION_preProcessIdentify = 2;
        static final int TRANSACTION_processTlv = 4;

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFlowService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IFlowService)) {
                return new Proxy(iBinder);
            }
            return (IFlowService) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i >= FIRST_CALL_TRANSACTION && i <= LAST_CALL_TRANSACTION) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            if (i != INTERFACE_TRANSACTION) {
                switch (i) {
                    case TRANSACTION_getVersion:
                        int version = getVersion();
                        parcel2.writeNoException();
                        parcel2.writeInt(version);
                        break;
                    case TRANSACTION_preProcessIdentify:
                        int preProcessIdentify = preProcessIdentify(parcel.readInt(), parcel.createByteArray());
                        parcel2.writeNoException();
                        parcel2.writeInt(preProcessIdentify);
                        break;
                    case TRANSACTION_postProcessIdentify:
                        byte[] postProcessIdentify = postProcessIdentify(parcel.readInt(), parcel.createByteArray());
                        parcel2.writeNoException();
                        parcel2.writeByteArray(postProcessIdentify);
                        break;
                    case TRANSACTION_processTlv:
                        byte[] processTlv = processTlv(parcel.readInt(), parcel.createByteArray());
                        parcel2.writeNoException();
                        parcel2.writeByteArray(processTlv);
                        break;
                    default:
                        return super.onTransact(i, parcel, parcel2, i2);
                }
            } else {
                parcel2.writeString(DESCRIPTOR);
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
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getVersion, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.samsung.android.authfw.flow.IFlowService
            public int preProcessIdentify(int i, byte[] bArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeByteArray(bArr);
                    this.mRemote.transact(TRANSACTION_preProcessIdentify, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.samsung.android.authfw.flow.IFlowService
            public byte[] postProcessIdentify(int i, byte[] bArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeByteArray(bArr);
                    this.mRemote.transact(TRANSACTION_postProcessIdentify, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createByteArray();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.samsung.android.authfw.flow.IFlowService
            public byte[] processTlv(int i, byte[] bArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    obtain.writeByteArray(bArr);
                    this.mRemote.transact(TRANSACTION_processTlv, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.createByteArray();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    class Default implements IFlowService {
        @Override // com.samsung.android.authfw.flow.IFlowService
        public int getVersion() throws RemoteException {
            return 0;
        }

        @Override // com.samsung.android.authfw.flow.IFlowService
        public int preProcessIdentify(int i, byte[] bArr) throws RemoteException {
            return 0;
        }

        @Override // com.samsung.android.authfw.flow.IFlowService
        public byte[] postProcessIdentify(int i, byte[] bArr) throws RemoteException {
            return null;
        }

        @Override // com.samsung.android.authfw.flow.IFlowService
        public byte[] processTlv(int i, byte[] bArr) throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
