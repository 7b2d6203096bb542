/*
 * Binder interface with three calls. asInterface returns the in-process implementation when the
 * binder has one; otherwise it returns a Proxy that writes the arguments into a Parcel, transacts,
 * and reads the reply. Stub.onTransact is the receiving side: it reads arguments in the order the
 * Proxy wrote them, calls the subclass implementation, and writes the result back. Both sides must
 * agree on argument order, transaction codes and the DESCRIPTOR token.
 */
package com.ixsavo.service.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Service 실행을 위한 Remote 인터페이스이다.
 */
public interface RemoteService extends IInterface {
    /*
     * 요청 데이터를 서비스에 전달하고 결과 문자열을 리턴한다.
     * @param callback 콜백 인터페이스
     */
    String sendRequest(String peer, String base64encode, String options, Callback callback)
            throws RemoteException;
    
    boolean verify(String packgeName) throws RemoteException;
    
    boolean sendBundle(int sessionid, String pName, Bundle data) throws RemoteException;

    public static abstract class Stub extends Binder implements RemoteService {
        private static class Proxy implements RemoteService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String sendRequest(String peer, String base64encode, String options,
                    Callback looper) throws RemoteException {
                // Parcels come from a pool, and the finally block recycles both even when transact
                // or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(peer);
                    _data.writeString(base64encode);
                    _data.writeString(options);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder((looper != null) ? looper.asBinder() : null);
                    remote.transact(Stub.TRANSACTION_sendRequest, _data, _reply, 0);
                    // Rethrows here any exception the remote side recorded in the reply, before
                    // the result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public boolean verify(String packgeName) throws RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packgeName);
					remote.transact(Stub.TRANSACTION_verify, _data, _reply, 0);
					_reply.readException();
					// Booleans travel as ints: the receiver writes 1 for true and 0 for false, and
					// any nonzero value reads as true.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			public boolean sendBundle(int sessionid, String pName, Bundle data) throws  RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(sessionid);
					_data.writeString(pName);
					// A presence flag precedes the Bundle so that null can be sent; onTransact
					// reads this int first and unparcels a Bundle only when it is nonzero.
					if (data != null) {
						_data.writeInt(1);
						data.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(Stub.TRANSACTION_sendBundle, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

        /**
         * Interface token that every Proxy call writes first, that enforceInterface checks on
         * receipt, and that queryLocalInterface looks up.
         */
        private static final java.lang.String DESCRIPTOR = "";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION. The Proxy and onTransact must use the same
         * code for each method, so renumbering breaks peers built with the old numbering.
         */
        static final int TRANSACTION_sendRequest = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_verify = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendBundle = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public static RemoteService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // For an in-process binder this returns the implementation itself, so calls skip
            // parcelling entirely.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RemoteService))) {
                return ((RemoteService) iin);
            }
            return new RemoteService.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws RemoteException {
            String _result;
            boolean _bresult;
            switch (code) {
                // Descriptor queries are answered directly, without enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    Callback _arg3;
                    // Arguments are read in exactly the order the Proxy wrote them: peer, encoded
                    // data, options, then the callback binder.
                    _arg3 = Callback.Stub.asInterface(data.readStrongBinder());
                    _result = this.sendRequest(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_verify: {
                	data.enforceInterface(DESCRIPTOR);
                	String _arg0;
                	_arg0 = data.readString();
                	_bresult = this.verify(_arg0);
                	reply.writeNoException();
                	reply.writeInt(_bresult ? 1 : 0);
                	return true;
                }
                case TRANSACTION_sendBundle: {
                	data.enforceInterface(DESCRIPTOR);
                	int _arg0;
                	String _arg1;
                	Bundle _arg2;
                	_arg0 = data.readInt();
                	_arg1 = data.readString();
                	// Mirrors the Proxy's presence flag: 0 means the caller passed a null Bundle.
                	if (0 != data.readInt()) {
						_arg2 = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg2 = null;
					}
                	_bresult = this.sendBundle(_arg0, _arg1, _arg2);
                	reply.writeNoException();
                	reply.writeInt(_bresult ? 1 : 0);
                	return true;
                }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
