package com.samsung.android.authfw.pass.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The cloud sync binder of the pass service: the sync client reports the start and end of a sync
 * and sets or resets the last sync time.
 */
public interface ISCloudSyncService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.authfw.pass.service.ISCloudSyncService";

    void resetSyncTime() throws RemoteException;

    void onStartSync() throws RemoteException;

    void completeSync() throws RemoteException;

    void setLastSyncTime(long time) throws RemoteException;

    abstract class Stub extends Binder implements ISCloudSyncService {
        static final int TRANSACTION_resetSyncTime = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onStartSync = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_completeSync = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setLastSyncTime = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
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
                case TRANSACTION_resetSyncTime:
                    resetSyncTime();
                    break;
                case TRANSACTION_onStartSync:
                    onStartSync();
                    break;
                case TRANSACTION_completeSync:
                    completeSync();
                    break;
                case TRANSACTION_setLastSyncTime:
                    setLastSyncTime(data.readLong());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }
    }
}
