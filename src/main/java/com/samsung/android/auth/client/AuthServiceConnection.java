/*
 * A ServiceConnection that only logs on connect and, on disconnect, nulls the authService field of
 * the LegacyAuthClient in client, so that client's next call looks the service up again. client
 * must be set before a disconnect arrives, because onServiceDisconnected dereferences it.
 */
package com.samsung.android.auth.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.samsung.android.authsdk.log.AuthLog;

class AuthServiceConnection implements ServiceConnection {

    LegacyAuthClient client;

    AuthServiceConnection()
    {

    }

    /**
     * called when service is connected
     */
    @Override
    public void
    onServiceConnected(ComponentName className, IBinder service)
    {
        AuthLog.logVerbose(
                LegacyAuthClient.TAG,
                "Enter onServiceConnected(" + className + ", " + service + ")");
    }

    /**
     * called when service is disconnected
     */
    @Override
    public void
    onServiceDisconnected(ComponentName className)
    {
        AuthLog.logVerbose(LegacyAuthClient.TAG,
                "Enter onServiceDisconnected(" + className + ")");

        client.authService = null;
    }

}
