package authnr;

import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Sends each call to the remote service as a binder transaction and reads its reply.
 */
public class AuthnrServiceProxy implements IAuthnrService {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    private static Parcel request() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        return data;
    }

    private boolean callBoolean(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }

    private byte[] callBytes(int code, Parcel data) throws RemoteException {
        Parcel reply = call(code, data);
        byte[] result = reply.createByteArray();
        reply.recycle();
        return result;
    }

    @Override
    public boolean isReady() throws RemoteException {
        return callBoolean(AuthnrServiceStub.TRANSACTION_isReady, request());
    }

    @Override
    public boolean isEnrolled() throws RemoteException {
        return callBoolean(AuthnrServiceStub.TRANSACTION_isEnrolled, request());
    }

    @Override
    public boolean storeKey(String alias, byte[] keyData) throws RemoteException {
        Parcel data = request();
        data.writeString(alias);
        data.writeByteArray(keyData);
        return callBoolean(AuthnrServiceStub.TRANSACTION_storeKey, data);
    }

    @Override
    public boolean removeKey(String alias) throws RemoteException {
        Parcel data = request();
        data.writeString(alias);
        return callBoolean(AuthnrServiceStub.TRANSACTION_removeKey, data);
    }

    @Override
    public byte[] signData(byte[] input) throws RemoteException {
        Parcel data = request();
        data.writeByteArray(input);
        return callBytes(AuthnrServiceStub.TRANSACTION_signData, data);
    }

    @Override
    public boolean verifyData(byte[] input) throws RemoteException {
        Parcel data = request();
        data.writeByteArray(input);
        return callBoolean(AuthnrServiceStub.TRANSACTION_verifyData, data);
    }

    @Override
    public byte[] getPublicKey() throws RemoteException {
        return callBytes(AuthnrServiceStub.TRANSACTION_getPublicKey, request());
    }

    @Override
    public ArrayList listEntries(String first, String second) throws RemoteException {
        Parcel data = request();
        data.writeString(first);
        data.writeString(second);
        Parcel reply = call(AuthnrServiceStub.TRANSACTION_listEntries, data);
        ArrayList result = reply.createStringArrayList();
        reply.recycle();
        return result;
    }

    @Override
    public boolean initialize(ParcelFileDescriptor descriptor, long offset, long length) throws RemoteException {
        Parcel data = request();
        data.writeInt(1);
        descriptor.writeToParcel(data, 0);
        data.writeLong(offset);
        data.writeLong(length);
        return callBoolean(AuthnrServiceStub.TRANSACTION_initialize, data);
    }

    @Override
    public byte[] process(byte[] command) throws RemoteException {
        Parcel data = request();
        data.writeByteArray(command);
        return callBytes(AuthnrServiceStub.TRANSACTION_process, data);
    }

    @Override
    public boolean terminate() throws RemoteException {
        return callBoolean(AuthnrServiceStub.TRANSACTION_terminate, request());
    }
}
