package com.samsung.android.authfw.sdk.pass;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.samsung.android.authfw.pass.IPassOperation;

/**
 * Holds the IPassOperation proxy for the pass service in the auth framework package. The listener
 * gets connected() on each connect and disconnected() on binding death, null binding or
 * disconnect.
 */
public class PassServiceConnection implements ServiceConnection
{
    private static final String TAG = "[AUTHFW][PSDK]" + PassServiceConnection.class.getSimpleName();
    private static final String AUTH_FW_PACKAGE = "com.samsung.android.authfw";
    private static final String PASS_SERVICE_CLASS = "com.samsung.android.authfw.pass.PassService";
    private static final String PASS_SERVICE_ACTION = "com.samsung.android.authfw.pass.IPassOperation";
    
    private final Context mContext;
    private final PassOperation.PassInitListener mListener;
    
    private IPassOperation iOperation;
    private boolean mBound;
    private boolean mBindRequested;
    
    public PassServiceConnection(Context context, PassOperation.PassInitListener listener)
    {
        mContext = context;
        mListener = listener;
    }
    
    public void bindService()
    {
        Log.i(TAG, "bindService");
        
        // Skips only when the flag and the proxy are both set. onDestroyed clears both, so a later
        // call binds again.
        if (mBound && iOperation != null)
        {
            Log.w(TAG, "Samsung pass is already connected");
            return;
        }
        
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(AUTH_FW_PACKAGE, PASS_SERVICE_CLASS));
        intent.setAction(PASS_SERVICE_ACTION);
        
        // Binding is asynchronous: mBound and iOperation stay unset until onServiceConnected runs,
        // and the listener learns of success only there.
        mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        mBindRequested = true;
    }
    
    public IPassOperation getIOperation()
    {
        return iOperation;
    }
    
    public boolean isBound()
    {
        // True only between onServiceConnected and the next reset through onDestroyed or
        // unbindService.
        return mBound && iOperation != null;
    }
    
    /**
     * Called when the binding to the service has died; resets the connection state.
     *
     * @param name The concrete component name of the service whose binding died.
     */
    @Override
    public void onBindingDied(ComponentName name)
    {
        Log.w(TAG, "onBindingDied");
        onDestroyed();
    }
    
    /**
     * Called when a service binding has become null.
     *
     * @param name The concrete component name of the service whose service binding
     *             has become null.
     */
    @Override
    public void onNullBinding(ComponentName name)
    {
        Log.w(TAG, "onNullBinding");
        onDestroyed();
    }
    
    /**
     * Called when a connection to the Service has been established, with the {@link IBinder} of the
     * communication channel to the Service.
     *
     * @param name    The concrete component name of the service that has
     *                been connected.
     * @param service The IBinder of the Service's communication channel,
     *                which you can now make calls on.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        Log.i(TAG, "onServiceConnected");
        mBound = true;
        iOperation = IPassOperation.Stub.asInterface(service);
        if (mListener != null)
        {
            mListener.connected();
        }
    }
    
    /**
     * Called when a connection to the Service has been lost.
     *
     * @param name The concrete component name of the service whose
     *             connection has been lost.
     */
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        Log.i(TAG, "onServiceDisconnected");
        onDestroyed();
    }
    
    /**
     * Shared reset for binding death, null binding and disconnect. State is cleared before the
     * listener runs, so isBound() is already false inside disconnected().
     */
    private void onDestroyed()
    {
        mBound = false;
        iOperation = null;
        if (mListener != null)
        {
            mListener.disconnected();
        }
    }
    
    public void unbindService()
    {
        Log.i(TAG, "unbindService");
        try
        {
            // Unbinds once bindService has been requested or mBound is set. State is cleared before
            // unbindService, and the listener is not told. An exception from unbindService is
            // logged, not rethrown.
            if (mBound == true || mBindRequested)
            {
                /** release resources */
                iOperation = null;
                mBound = false;
                mBindRequested = false;
                mContext.unbindService(this);
                Log.i(TAG, "Unbind complete");
            }
            else
            {
                Log.i(TAG, "Already unbind");
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "Exception : " + e.getMessage(), e);
        }
    }
}
