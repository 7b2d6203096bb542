/*
 * Holds the binder connection to the SKMS agent service. bindService starts an asynchronous bind,
 * and onServiceConnected stores the agent and registers a death handler. getSkmsAgent exposes the
 * agent, which is null until connected and again after the binder dies, and SkmsOperation polls it
 * after binding.
 */
package com.samsung.android.authfw.common.skms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import com.samsung.android.authfw.common.CommonContext;
import com.quavotix.android.agent.AgentProxy;
import com.quavotix.android.agent.SkmsAgent;

public class SkmsServiceConnection implements ServiceConnection {

    private static final String TAG = SkmsServiceConnection.class.getSimpleName();

    private SkmsAgent mSkmsAgent;
    private static final String SKMS_PACKGAGE_NAME = "com.quavotix.android.agent";
    private static final String SKMS_SERVICE_NAME = SKMS_PACKGAGE_NAME + ".SKMSAgentService";

    private void unbindService() {
        if (mSkmsAgent != null) {
            Log.d(TAG, "SKMS UNBIND");
            CommonContext.get().unbindService(this);
        }
    }

    public void bindService() {
        // Binding only while no agent is held avoids binding again over a live connection; the
        // intent's action and package both name the agent.
        if (mSkmsAgent == null) {
            Log.d(TAG, "SKMS BIND");
            Intent intent = new Intent(SKMS_SERVICE_NAME);
            intent.setPackage(SKMS_PACKGAGE_NAME);
            CommonContext.get().bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    public SkmsAgent getSkmsAgent() {
        return mSkmsAgent;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Log.d(TAG, "onService connected");

        SkmsAgent agent = null;
        if (service == null) {
            agent = null;
        } else {
            IInterface iInterface =
                    service.queryLocalInterface("com.quavotix.android.agent.SKMSAgent");
            // queryLocalInterface returns an object only when the service runs in this process; a
            // remote binder is instead stored in a new AgentProxy.
            if (iInterface != null && iInterface instanceof SkmsAgent) {
                agent = (SkmsAgent) iInterface;
            } else {
                // wrap the remote binder in a proxy
                AgentProxy proxy = new AgentProxy();
                agent = proxy;
                proxy.remote = service;
            }
        }

        mSkmsAgent = agent;

        try {
            // If the agent process dies, the recipient clears the agent, so the next
            // getServiceInstance binds again.
            service.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    Log.e(TAG, "SKMS agent is died");
                    mSkmsAgent = null;
                }
            }, 0);
        } catch (Exception e) {
            Log.e(TAG, "add DeathRecipient for SKMS fail");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        Log.d(TAG, "onService disconnected");

        // Unbinds only while an agent is held, and leaves the stored agent unchanged.
        if (mSkmsAgent != null) {
            Log.v(TAG, "SKMS UNBIND");
            CommonContext.get().unbindService(this);
        }
    }
}
