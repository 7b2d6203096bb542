/*
 * Defines a Binder IPC contract with three calls: getDatabase returns a string list, getASMToken
 * returns one string, and disablePackage returns nothing. Stub.asInterface returns the local Stub
 * in the same process, or otherwise a Proxy around the remote IBinder. Each Proxy method writes
 * only the interface token, transacts its code, rethrows any exception the service reported, then
 * reads its result. Stub.onTransact dispatches on that code to the concrete method and writes a
 * no-exception header before the result.
 */
package com.sec.android.fido.uaf.asm.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDataMigration extends IInterface {
  static final String DESCRIPTOR = "com.sec.android.fido.uaf.asm.service.IDataMigration";

  public List<String> getDatabase() throws RemoteException;

  public String getASMToken() throws RemoteException;

  public void disablePackage() throws RemoteException;

  /**
   * Returns null for both queries, does nothing for disablePackage, and has no Binder.
   */
  static class Default implements IDataMigration {

    @Override
    public List<String> getDatabase() throws RemoteException {
      return null;
    }

    @Override
    public String getASMToken() throws RemoteException {
      return null;
    }

    @Override
    public void disablePackage() throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }

  abstract static class Stub extends Binder implements IDataMigration {
    /**
     * Codes 1 to 3 select the call; Proxy and Stub must agree on them, and all lie in the range
     * where onTransact enforces the token.
     */
    static final int TRANSACTION_getDatabase = 1;

    static final int TRANSACTION_getASMToken = 2;

    static final int TRANSACTION_disablePackage = 3;

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an IDataMigration interface, generating a proxy if
     * needed.
     */
    public static IDataMigration asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof check skips a local object under this descriptor that is not an
      // IDataMigration, falling back to a Proxy.
      if (iin != null && iin instanceof IDataMigration) {
        return (IDataMigration) iin;
      }
      return new IDataMigration.Stub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_getDatabase: {
          List<String> _result = this.getDatabase();
          reply.writeNoException();
          // A null list is written as a marker, so the caller's createStringArrayList yields null
          // again.
          reply.writeStringList(_result);
          return true;
        }
        case TRANSACTION_getASMToken: {
          String _result = this.getASMToken();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_disablePackage: {
          this.disablePackage();
          // Only the no-exception header is sent back, which the Proxy still reads so a
          // service-side exception surfaces.
          reply.writeNoException();
          return true;
        }
        default: {
          // Other codes go to Binder's default handling, which reports unknown codes as not
          // handled.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    public static class Proxy implements IDataMigration {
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
      public List<String> getDatabase() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        List<String> _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 makes the call synchronous: the thread blocks until the service writes its
          // reply.
          mRemote.transact(Stub.TRANSACTION_getDatabase, _data, _reply, 0);

          _reply.readException();
          // Gives a new ArrayList, or null when the service wrote a null list.
          _result = _reply.createStringArrayList();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public String getASMToken() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getASMToken, _data, _reply, 0);

          _reply.readException();
          _result = _reply.readString();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public void disablePackage() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_disablePackage, _data, _reply, 0);

          // Nothing follows the header, but reading it still rethrows an exception from the
          // service.
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
