/*
 * Checks that the requested verification type is a known authenticator type and is currently
 * enabled, then sends the transaction. Handling the prepare response pulls out the server
 * challenge and passes it, with the response, to the default-UI FIDO processing. Check failures,
 * send failures and a missing challenge each end in error code 255.
 */
package com.samsung.android.authfw.pass.Operation.authenticate;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.authenticator.PassAuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.pass.PassCallback;

class SduiBind extends SaasBind {
  private static final String TAG = SduiBind.class.getSimpleName();
  private static final int OP_CODE = 39;

  SduiBind(Context context, int sessionId, OperationArgs bindArgs, PassCallback callback) {
    super(context, sessionId, bindArgs, callback);
    // The superclass constructor has already run with the caller's earlier value. Only after that
    // is the pre user verification type copied onto the args.
    bindArgs.setUserVerificationType(bindArgs.getPreUserVerificationType());
  }

  @Override
  int getOpCode() {
    return OP_CODE;
  }

  @Override
  String getTag() {
    return TAG;
  }

  @Override
  public void run() {
    try {
      Preconditions.checkArgument(AuthenticatorType.contains(getOperationArgs().getVerificationType()),
          "authenticatorType is invalid : " + getOperationArgs().getVerificationType());
      // The type string goes to isEnabled unchanged, with no per-authenticator split for a
      // combined type.
      Preconditions.checkArgument(PassAuthenticatorManager.getInstance()
              .isEnabled(getOperationArgs().getVerificationType()),
          "Not enabled authenticator : "
              + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
      sendTransaction();
    } catch (Exception e) {
      // Exceptions are logged and reported as 255 instead of escaping run.
      PSLog.e(TAG, "Exception : " + e.getMessage());
      sendErrorCode(255);
    }
  }

  @Override
  void completePrepareOperation(ReturnUafRequest prepareUafResponse) {
    // get Challenge
    byte[] challenge = UafClient.getServerChallenge(getContext(), prepareUafResponse);

    // Without a challenge, the UI step is skipped.
    if (null == challenge) {
      PSLog.e(getTag(), "challenge is null!");
      sendErrorCode(255);
      return;
    } else {
      PSLog.v(getTag(), "Challenge length: " + challenge.length);
    }

    processFidoUsingDefaultUI(prepareUafResponse, challenge);
  }
}
