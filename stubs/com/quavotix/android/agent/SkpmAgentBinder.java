// Stand-in for the binder of the key provisioning agent's service (package com.quavotix.android.agent, action
// com.quavotix.android.agent.SkpmService), another program that a device has and this host lacks. It transacts
// as the agent does across processes: no local interface, so SkpmServiceStub.asInterface wraps it in the
// SkpmServiceProxy that kpm.skpm.SkpmService calls. The agent keeps no key here and its key server is not
// reachable from this machine, so every call is answered with a failure code.
package com.quavotix.android.agent;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class SkpmAgentBinder extends Binder {
    private static final String DESCRIPTOR = "com.quavotix.android.agent.ISkpmService";
    /** query, execute, getStatus: no key is injected, so there is none to find or to open a session on. */
    private static final int KEY_NOT_INJECTED = -20;
    /** initialize: the key to inject comes over the network from the agent's server, which is not reachable. */
    private static final int NETWORK_ERROR = -41;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1: // initialize(process, spec, command, extra, integrity)
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeInt(NETWORK_ERROR);
                return true;
            case 2: // query(tag, command, keyId)
            case 5: // getStatus()
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeInt(KEY_NOT_INJECTED);
                return true;
            case 4: { // execute(crudCode, keyId, data, category): the data buffer goes back as it came
                data.enforceInterface(DESCRIPTOR);
                data.readByte();
                data.readString();
                byte[] buffer = data.createByteArray();
                reply.writeNoException();
                reply.writeInt(KEY_NOT_INJECTED);
                reply.writeByteArray(buffer);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
