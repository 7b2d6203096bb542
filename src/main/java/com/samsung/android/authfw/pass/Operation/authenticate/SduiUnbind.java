/*
 * Confirms that the requested verification type is a recognised authenticator type and is enabled
 * before sending the transaction. After the prepare response arrives, it extracts the server
 * challenge and forwards the response and challenge to the default-UI FIDO handling. A failed
 * check, a failed send or a null challenge is reported as error code 255.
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

class SduiUnbind extends SaasUnbind {
  private static final String TAG = SduiUnbind.class.getSimpleName();
  private static final int OP_CODE = 41;

  SduiUnbind(Context context, int sessionId, OperationArgs operationArgs, PassCallback callback) {
    super(context, sessionId, operationArgs, callback);
    // This copy happens after super returns, so the superclass constructor never sees the pre user
    // verification type as the active one.
    operationArgs.setUserVerificationType(operationArgs.getPreUserVerificationType());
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
      // The whole type string must be enabled as a single entry. On failure, the message lists the
      // authenticators that are enabled.
      Preconditions.checkArgument(PassAuthenticatorManager.getInstance()
              .isEnabled(getOperationArgs().getVerificationType()),
          "Not enabled authenticator : "
              + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
      sendTransaction();
    } catch (Exception e) {
      // The failure is logged and reported as 255, so callers learn of it through the callback
      // rather than an exception.
      PSLog.e(TAG, "Exception : " + e.getMessage());
      sendErrorCode(255);
    }
  }

  @Override
  void completePrepareOperation(ReturnUafRequest prepareUafResponse) {
    byte[] challenge = UafClient.getServerChallenge(getContext(), prepareUafResponse);

    // A null challenge stops the operation here, and the UI step does not run.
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
