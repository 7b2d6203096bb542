/*
 * Validates that the requested verification type is known and enabled, then starts the
 * transaction. When a prepare response is handled, it extracts the server challenge and passes the
 * response and challenge to the default-UI FIDO step. Any failure in either stage is reported with
 * error code 255.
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

class SduiAuthenticate extends SaasAuthenticate {
  private static final String TAG = SduiAuthenticate.class.getSimpleName();
  private static final int OP_CODE = 40;

  SduiAuthenticate(Context context, int sessionId, OperationArgs operationArgs,
      PassCallback callback) {
    super(context, sessionId, operationArgs, callback);
    // This runs after the superclass constructor, so that constructor still sees the earlier user
    // verification type. The pre-set value is then copied onto the shared args object.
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

      // The combined type passes only if each of its two authenticators is enabled on its own. For
      // example, with Iris disabled, the second check throws "Iris is not enabled" and the catch
      // below reports 255.
      if (getOperationArgs().getVerificationType().equals("Fingerprint|Iris")) {
        Preconditions.checkArgument(PassAuthenticatorManager.getInstance()
                .isEnabled("Fingerprint"),
            "Fingerprint is not enabled");
        Preconditions.checkArgument(PassAuthenticatorManager.getInstance()
                .isEnabled("Iris"),
            "Iris is not enabled");
      } else {
        Preconditions.checkArgument(PassAuthenticatorManager.getInstance()
                .isEnabled(getOperationArgs().getVerificationType()),
            "Not enabled authenticator : "
                + PassAuthenticatorManager.getInstance().getEnabledAuthenticatorList());
      }
      sendTransaction();
    } catch (Exception e) {
      // Failed checks and exceptions from sendTransaction are logged and turned into error 255
      // rather than propagated.
      PSLog.e(TAG, "Exception : " + e.getMessage());
      sendErrorCode(255);
    }
  }

  @Override
  void completePrepareOperation(ReturnUafRequest prepareUafResponse) {
    byte[] challenge = UafClient.getServerChallenge(getContext(), prepareUafResponse);

    // A missing challenge ends the operation with 255 and skips the UI step. Only its length is
    // logged, never the bytes.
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
