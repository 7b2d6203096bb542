/*
 * Binds to the external SKPM agent service and keeps its interface in a volatile field that other
 * threads poll. bindService starts an auto-create bind only when no interface is held.
 * onServiceConnected fills the field and registers a death callback that clears it, so the next
 * lookup binds again. unbindService releases the binding and always clears the field.
 */
package com.samsung.android.authfw.asm.skpm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.CommonLog;
import com.quavotix.android.agent.ISkpmService;
import com.quavotix.android.agent.SkpmServiceStub;

public class SkpmServiceConnection implements ServiceConnection {
  private static final String TAG = SkpmServiceConnection.class.getSimpleName();

  /**
   * Volatile because the connection and death callbacks write it on their own threads while the
   * thread waiting in SkpmOperation reads it.
   */
  private volatile ISkpmService mISkpmService;

  private static final String SKPM_SERVICE_NAME = "com.quavotix.android.agent.SkpmService";
  private static final String SKPM_PACKGAGE_NAME = "com.quavotix.android.agent";

  public SkpmServiceConnection() {
    mISkpmService = null;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    CommonLog.d(TAG, "onService connected");

    mISkpmService = SkpmServiceStub.asInterface(service);

    try {
      IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
          CommonLog.e(TAG, "SKPM service is died");
          mISkpmService = null;
        }
      };

      // Registered with flags 0; if linking fails, only a log entry is written and the interface
      // stays in use.
      service.linkToDeath(mDeathRecipient, 0);
    } catch (Exception e) {
      CommonLog.e(TAG, "add DeathRecipient for SKPM fail");
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    CommonLog.d(TAG, "onService disconnected");
    if (mISkpmService != null) {
      CommonLog.v(TAG, "SKPM UNBIND");
      // The interface field is left set here; only the death callback or unbindService clears it.
      CommonContext.get().unbindService(this);
    }
  }

  public void bindService() {
    if (mISkpmService == null) {
      CommonLog.d(TAG, "SKPM BIND");
      // The package is set explicitly because Android rejects service binds made with implicit
      // intents.
      Intent intent = new Intent(SKPM_SERVICE_NAME);
      intent.setPackage(SKPM_PACKGAGE_NAME);
      CommonContext.get().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }
  }

  public void unbindService() {
    if (mISkpmService != null) {
      CommonLog.d(TAG, "SKPM UNBIND");
      CommonContext.get().unbindService(this);
    }
    mISkpmService = null;
  }

  public ISkpmService getISkpmService() {
    return mISkpmService;
  }
}
