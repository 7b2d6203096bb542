/*
 * Runs a FIDO token request on a background thread. The caller invokes execute(), which hands this
 * Runnable to an executor, and run() then reports a status and token through sendResponse.
 */
package com.samsung.android.authfw.pass.Operation.process;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.pass.PassCallback;

import java.util.concurrent.Executors;

public class RequestFidoTokenOperation
    implements Runnable
{
  private static final String TAG = RequestFidoTokenOperation.class.getSimpleName();
  private String mAppId;
  private Context mContext;
  private PassCallback mPassListener;
  private String mPkgName;

  /**
   * Only stores the arguments; no work starts until execute() is called.
   */
  public RequestFidoTokenOperation(Context context, String appId, String pkgName, PassCallback passListener)
  {
    this.mContext = context;
    this.mAppId = appId;
    this.mPkgName = pkgName;
    this.mPassListener = passListener;
  }

  private void sendResponse(String status, String token) {}

  public void execute()
  {
    PSLog.v(TAG, "Enter execute()");
    // Each call creates a new single-thread executor, so run() happens off the caller's thread and
    // execute() may return before it finishes.
    Executors.newSingleThreadExecutor().execute(this);
    PSLog.v(TAG, "Exit execute()");
  }

  public void run()
  {
    sendResponse("", "TempToken");
  }
}
