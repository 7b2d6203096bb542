/*
 * Provisions an SKPM key for a FIDO authenticator and checks whether the secure environment
 * supports SKPM. Provisioning maps the verification and algorithm codes to a key name and key
 * type, makes sure the external SKPM service holds a usable injected key, then passes TzApp a
 * command generator whose process method opens a service session and wraps the session id into a
 * provisioning command, and whose terminate hook releases the session. The returned certificate
 * and wrapped key are stored through SkpmStorage under a name that also carries the key type.
 * Every service call goes through getServiceInstance, which binds on demand and waits up to 3.5
 * seconds.
 */
package com.samsung.android.authfw.asm.skpm;

import android.os.SystemClock;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.trustzone.CommandGeneratorWithInitAndTerm;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv_common.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv_common.TlvIsSupported;
import com.samsung.android.authfw.trustzone.tlv_common.TlvIsSupportedOperationCommand;
import com.samsung.android.authfw.trustzone.tlv_common.TlvIsSupportedOperationResponse;
import com.samsung.android.authfw.trustzone.tlv_common.TlvIsSupportedOperationType;
import com.samsung.android.authfw.trustzone.tlv_common.TlvKeyhandle;
import com.samsung.android.authfw.trustzone.tlv_common.TlvSkpmProvisioningCommand;
import com.samsung.android.authfw.trustzone.tlv_common.TlvSkpmProvisioningResponse;
import com.samsung.android.authfw.trustzone.tlv_common.TlvWrappedKey;
import com.quavotix.android.agent.ISkpmService;
import com.quavotix.android.agent.SkpmServiceProxy;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import util.KeyUtil;

public class SkpmOperation {
  private static final String TAG = SkpmOperation.class.getSimpleName();
  /**
   * Monitor that waitForService waits on; because it is static, every instance shares it.
   */
  private static final Object mWaitLock = new Object();
  /**
   * Created lazily by getInstance; the public constructor still allows separate instances, each
   * with its own connection.
   */
  private static SkpmOperation sInstance;
  private SkpmServiceConnection mSkpmServiceConnection;

  public SkpmOperation() {
    mSkpmServiceConnection = new SkpmServiceConnection();
  }

  public static synchronized SkpmOperation getInstance() {
    if (sInstance == null) {
      sInstance = new SkpmOperation();
    }

    return sInstance;
  }

  /**
   * Joins the base key name and the key type name through KeyUtil.startBuilder with an underscore
   * separator. For example, verificationType 2, algoType 1, not roaming combines FIDO_Bound_FP
   * with ECC_P256. Returns null when either code is unsupported.
   */
  public String getSkpmSavedKeyName(int verificationType, int algoType, boolean isRoaming) {
    String name = getSkpmKeyName(verificationType, isRoaming);
    if (name == null || name.isEmpty()) {
      CommonLog.e(TAG, "key name is null");
      return null;
    }

    // getSkpmKeyType reports an unsupported algorithm with 0, a value no KeyType constant uses.
    byte keyType = getSkpmKeyType(algoType);
    if (keyType == 0) {
      CommonLog.e(TAG, "key name is null");
      return null;
    }

    StringBuilder keyNameBuilder = KeyUtil.startBuilder(name, "_");
    keyNameBuilder.append(SkpmDefinition.KeyType.stringValueOf(keyType));
    return keyNameBuilder.toString();

  }

  /**
   * Runs the full provisioning sequence and returns false at the first step that fails. The
   * injected key is checked, and initialized if needed, before the TEE call, so a session is
   * requested only after the service reports the key as present.
   */
  private boolean doProvisionSkpm(final int verificationType, final int algoType, final boolean isRoaming) {
    // For unsupported codes the name is null or the type is 0. Both are captured as finals so the
    // anonymous generator below can read them.
    final String skpmKeyName = getSkpmKeyName(verificationType, isRoaming);
    final byte skpmKeyType = getSkpmKeyType(algoType);


    CommonLog.d(TAG, "skpmKeyName:" + skpmKeyName);
    CommonLog.d(TAG, "skpmKeyType:" + skpmKeyType);

    // Generator handed to TzApp.execSecurely. initialize does nothing, getRequest supplies an
    // empty request, process builds the command, and terminate releases the service session.
    CommandGeneratorWithInitAndTerm provisioningCommandGenerator = new CommandGeneratorWithInitAndTerm() {

      @Override
      public boolean initialize() {
        return true;
      }

      @Override
      public boolean terminate() {
        return releaseSkpmSession();
      }

      @Override
      public byte[] getRequest() {
        return new byte[0];
      }

      @Override
      public byte[] process(byte[] inputData) {
     // create command
        byte[] sessionId = createSkpmSession(skpmKeyName, skpmKeyType);

        // The Base64-decoded session id from the service goes inside a key-handle TLV, which is
        // then nested in the provisioning command.
        TlvKeyhandle commandInnerTlv = TlvKeyhandle.newBuilder(sessionId).build();
        TlvSkpmProvisioningCommand command = TlvSkpmProvisioningCommand.newBuilder(commandInnerTlv).build();
        byte[] cmd = command.encode();
        // An empty array tells the generator's caller that building the command failed, instead of
        // throwing.
        if (cmd == null || cmd.length == 0) {
          CommonLog.e(TAG, "getting command failed");
          return new byte[0];
        }
        
        return cmd;
      }

    };

    // inject key
    if (!verifySkpmInjectedKey(skpmKeyName, skpmKeyType)) {
      CommonLog.e(TAG, "key verify error");
      return false;
    }

    // TEE process
    TzApp tzApp = TzApp.getInstance();
    // An empty response means secure execution failed; any other response is parsed as a
    // provisioning TLV.
    byte[] response = tzApp.execSecurely(provisioningCommandGenerator);
    if (response.length == 0) {
      CommonLog.e(TAG, "execs failed");
      return false;
    }

    TlvSkpmProvisioningResponse cmdResponse = new TlvSkpmProvisioningResponse(response);
    // A non-zero status from the secure side stops the sequence before the certificate or wrapped
    // key is read.
    short statusCode = cmdResponse.getTlvStatusCode().getStatusCode();
    if (statusCode != 0) {
      CommonLog.e(TAG, "process failed : " + statusCode);
      return false;
    }

    TlvCertificate certResponse = cmdResponse.getTlvCertificate();
    if (certResponse.getCertificate().length == 0) {
      CommonLog.e(TAG, "result cert error");
      return false;
    }

    TlvWrappedKey keyResponse = cmdResponse.getTlvWrappedKeyhandle();
    if (keyResponse.getWrappedKey().length == 0) {
      CommonLog.e(TAG, "result wk failed");
      return false;
    }

    // Stored under the saved-key name, which adds the key type to the base name given to the
    // service, so ECC and RSA keys for the same modality are kept apart.
    String dbKeyName = getSkpmSavedKeyName(verificationType, algoType, isRoaming);
    // The certificate is written before the wrapped key; if the second write fails, the
    // certificate stays stored and false is returned.
    if (!SkpmStorage.saveCertificate(dbKeyName, certResponse.getCertificate())) {
      CommonLog.e(TAG, "setcert fail");
      return false;
    }

    if(!SkpmStorage.saveKeyhandle(dbKeyName, keyResponse.getWrappedKey())) {
      CommonLog.e(TAG, "set wk fail");
      return false;
    }

    // result
    return true;
  }

  /**
   * Opens a service session for the key and returns its id as raw bytes, or null when the service
   * is missing, the result is not positive, or an exception occurs. The service writes Base64 text
   * into the 5120-byte buffer and returns its length; for example, res 24 means the first 24 bytes
   * are read as UTF-8 and decoded from Base64 into 18 bytes.
   */
  private byte[] createSkpmSession(String skpmKeyName, byte skpmKeyType) {
    ISkpmService service = getServiceInstance();
    if (service == null) {
      CommonLog.e(TAG, "s service initialize fail");
      return null;
    }

    String sessionStr = null;

    try {
      byte[] outsessionId = new byte[SkpmDefinition.SKPM_MAX_DATA_SIZE];
      int res = ((SkpmServiceProxy) service).execute(skpmKeyType, skpmKeyName, outsessionId, SkpmDefinition.EncodingType.BASE64);
      // A positive result is the number of bytes written; zero or a negative value is an error
      // code.
      if (res <= 0) {
        CommonLog.e(TAG, "createSession error. " + res);
        return null;
      }

      sessionStr = new String(Arrays.copyOfRange(outsessionId, 0, res), StandardCharsets.UTF_8);
      return BaseEncoding.base64().decode(sessionStr);
    } catch (Exception e) {
      CommonLog.e(TAG, "unexpected exception. " + e.getMessage());
      return null;
    }
  }

  /**
   * Maps the verification code to a modality suffix: 64 to IRIS, 16 to FACE and 2 to FP. For
   * example, 16 while roaming gives FIDO_Roaming_FACE. Any other code yields null.
   */
  private String getSkpmKeyName(int verificationType, boolean isRoaming) {
    String skpmKeyName = (isRoaming) ? "FIDO_Roaming_" :  "FIDO_Bound_";

    switch (verificationType) {
      case 64:
        skpmKeyName += "IRIS";
        break;
      case 16:
        skpmKeyName += "FACE";
        break;
      case 2:
        skpmKeyName += "FP";
        break;
      default:
        CommonLog.e(TAG, "user verification method error");
        return null;
    }

    return skpmKeyName;
  }

  /**
   * Maps algorithm code 1 to ECC_P256 and 3 to RSA_2048; every other code returns 0.
   */
  private byte getSkpmKeyType(int algoType) {
    byte skpmKeyType;
    
    switch (algoType) {
      case 1:
        skpmKeyType = SkpmDefinition.KeyType.ECC_P256;
        break;
      case 3: 
        skpmKeyType = SkpmDefinition.KeyType.RSA_2048;
        break;
      default:
        CommonLog.e(TAG, "key type error");
        return 0;
    }
    
    return skpmKeyType;
  }
  
  /**
   * Sends a supported-operation query with type 1 straight to the TEE, with no generator and no
   * external service. Only the exact byte string true gives true; false, an empty value, a
   * non-zero status or a failed execution all give false.
   */
  public boolean isSkpmSupported() {
    TlvIsSupportedOperationCommand command = TlvIsSupportedOperationCommand.newBuilder(
        TlvIsSupportedOperationType.newBuilder(1).build()
        ).build();
    byte[] cmd = command.encode();
    if (cmd == null || cmd.length == 0) {
      CommonLog.e(TAG, "getting command failed");
      return false;
    }

    // TEE process
    TzApp tzApp = TzApp.getInstance();
    byte[] response = tzApp.execSecurely(cmd);
    if (response.length == 0) {
      CommonLog.e(TAG, "execs failed");
      return false;
    }

    TlvIsSupportedOperationResponse cmdResponse = new TlvIsSupportedOperationResponse(response);
    short statusCode = cmdResponse.getTlvStatusCode().getStatusCode();
    if (statusCode != 0) {
      CommonLog.e(TAG, "process failed : " + statusCode);
      return false;
    }

    TlvIsSupported res = cmdResponse.getTlvIsSupported();
    if (res.getIsSupported().length == 0) {
      CommonLog.e(TAG, "TlvIsSupported failed");
      return false;
    }

    if (Arrays.equals(res.getIsSupported(), "true".getBytes(StandardCharsets.UTF_8))) {
      return true;
    } else if (Arrays.equals(res.getIsSupported(), "false".getBytes(StandardCharsets.UTF_8))) {
      return false;
    }

    return false;
  }

  /**
   * Public entry point that turns any exception from the provisioning sequence into false.
   */
  public boolean provisionSkpm(int verificationType, int algoType, boolean isRoaming) {
    try {
      return doProvisionSkpm(verificationType, algoType, isRoaming);
    } catch (Exception e) {
      CommonLog.e(TAG, "psk exception." + e.getMessage());
      return false;
    }
  }

  /**
   * Serves as the generator's terminate step. The service status must be 0 before the connection
   * is unbound; on a non-zero status or an exception the binding is kept and false is returned.
   */
  private boolean releaseSkpmSession() {
    ISkpmService service = getServiceInstance();
    if (service == null) {
      CommonLog.d(TAG, "s service initialize fail");
      return false;
    }

    try {
      int res = ((SkpmServiceProxy) service).getStatus();
      if (res != 0) {
        CommonLog.e(TAG, "release s session fail. " + res);
        return false;
      }

      mSkpmServiceConnection.unbindService();
      return true;
    } catch (Exception e) {
      CommonLog.e(TAG, "unexpected exception. " + e.getMessage());
      return false;
    }
  }

  /**
   * Synchronized, so callers on the same instance bind one at a time. When no interface is held it
   * requests a bind and blocks in waitForService, then returns null if the service is still not
   * connected.
   */
  private synchronized ISkpmService getServiceInstance() {
    ISkpmService skpmService = mSkpmServiceConnection.getISkpmService();
    if (skpmService == null) {
      mSkpmServiceConnection.bindService();
      waitForService();

      skpmService = mSkpmServiceConnection.getISkpmService();
      if (skpmService == null) {
        return null;
      }
    }

    return skpmService;
  }

  private void waitForService() {
    // Deadline 3500 ms ahead on the elapsed-realtime clock, which wall-clock changes do not
    // affect.
    long endTime = SystemClock.elapsedRealtime() + 3500;

    for (;;) {
      synchronized (mWaitLock) {
        ISkpmService skpmService = mSkpmServiceConnection.getISkpmService();
        if (skpmService != null) {
          return;
        }

        long waitTime = endTime - SystemClock.elapsedRealtime();
        if (waitTime <= 0) {
          CommonLog.e(TAG, "waitForService : timeout");
          return;
        }

        try {
          CommonLog.v(TAG, "try to timed wait");
          // Waits at most 100 ms per pass, so the connection field is checked again about every
          // 100 ms until it is set or the deadline passes; an interrupt simply starts the next
          // pass.
          mWaitLock.wait(100);
        } catch (InterruptedException e) {
          // do nothing
        }
      }
    }
  }

  /**
   * Returns true when the service reports the key as present, or when it reports the key missing
   * or unusable and a fresh OTA_WB initialization then succeeds. Any other error code, a missing
   * service or an exception gives false.
   */
  public boolean verifySkpmInjectedKey(String skpmKeyName, byte skpmKeyType) {
    ISkpmService service = getServiceInstance();
    if (service == null) {
      CommonLog.d(TAG, "skpmService initialize fail");
      return false;
    }

    try {
      int res = ((SkpmServiceProxy) service).query(SkpmDefinition.KeyInjectionType.OTA_WB, skpmKeyType, skpmKeyName);
      if (res == SkpmDefinition.SkpmClientError.SKPM_KEY_NOT_EXISTED || res == SkpmDefinition.SkpmClientError.SKPM_KEY_NOT_USABLE) {
        // initialize S
        CommonLog.i(TAG, "s inj");

        byte outInjectionType = SkpmDefinition.KeyInjectionType.OTA_WB;
        // Initialization asks for Base64 encoding, the same encoding used for session creation.
        res = ((SkpmServiceProxy) service).initialize(outInjectionType, skpmKeyType, skpmKeyName, SkpmDefinition.EncodingType.BASE64);
        if (res != SkpmDefinition.SkpmClientError.SKPM_NO_ERROR) {
          CommonLog.e(TAG, "s inj error. " + res);
          return false;
        }
      } else if (res != SkpmDefinition.SkpmClientError.SKPM_NO_ERROR) {
        CommonLog.e(TAG, "s veri error. " + res);
        return false;
      }
    } catch (Exception e) {
      CommonLog.e(TAG, "unexpected exception. " + e.getMessage());
      return false;
    }

    return true;
  }
}
