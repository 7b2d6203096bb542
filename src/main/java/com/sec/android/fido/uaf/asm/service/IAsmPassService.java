/*
 * Defines a Binder IPC contract with one call, prepareIdentify, which sends a package name and an
 * app ID and gets back a boolean. A client wraps the service's IBinder with Stub.asInterface and,
 * across processes, gets a Proxy that marshals both strings and transacts code 1. On the service
 * side, Stub.onTransact checks the token, reads the strings in the same order, calls the concrete
 * prepareIdentify and writes the result.
 */
package com.sec.android.fido.uaf.asm.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAsmPassService extends IInterface {
  /**
   * Both sides must use this exact string, since enforceInterface rejects a Parcel whose token
   * differs.
   */
  static final String DESCRIPTOR = "com.sec.android.fido.uaf.asm.service.IAsmPassService";

  public boolean prepareIdentify(String packageName, String AppId) throws RemoteException;

  static class Default implements IAsmPassService {

    @Override
    public boolean prepareIdentify(String packageName, String AppId) throws RemoteException {
      return false;
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }

  abstract static class Stub extends Binder implements IAsmPassService {
    /**
     * Proxy and Stub must agree on this code; 1 equals FIRST_CALL_TRANSACTION, so onTransact
     * enforces the token for it.
     */
    static final int TRANSACTION_prepareIdentify = 1;

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an IAsmPassService interface, generating a proxy if
     * needed.
     */
    public static IAsmPassService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      // A caller in the same process gets the Stub itself, so calls skip marshalling.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IAsmPassService) {
        return (IAsmPassService) iin;
      }
      return new IAsmPassService.Stub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        // Only user call codes carry a token; system codes such as INTERFACE_TRANSACTION skip this
        // check.
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_prepareIdentify: {
          String packageName;
          // Reads must follow the Proxy's write order: package name first, then app ID.
          packageName = data.readString();
          String appId;
          appId = data.readString();
          boolean _result = this.prepareIdentify(packageName, appId);
          reply.writeNoException();
          // The boolean travels as an int, 1 or 0; the Proxy treats any nonzero value as true.
          reply.writeInt(((_result) ? (1) : (0)));
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    public static class Proxy implements IAsmPassService {
      private IBinder mRemote;

      public Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public boolean prepareIdentify(String packageName, String AppId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          _data.writeString(AppId);
          mRemote.transact(Stub.TRANSACTION_prepareIdentify, _data, _reply, 0);

          // Rethrows an exception the service wrote into the reply before the result is read.
          _reply.readException();

          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
  }
}
