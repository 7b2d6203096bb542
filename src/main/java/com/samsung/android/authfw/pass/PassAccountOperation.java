/*
 * Converts account requests from JSON into TLV-encoded commands, runs each command through TzApp,
 * and turns the TLV reply back into a JSON response string. There are two ways to execute.
 * Confirm-PIN, KEK provisioning and recovery encode their own command and pass the bytes to
 * execSecurely. Sign-in, sign-up, PSK generation and public-key requests pass a command generator
 * object to execSecurelyWithDeviceKey. Each public String method returns an empty string on any
 * failure and logs the cause: parse errors, empty replies, a nonzero status or a missing field.
 * The package-level build methods encode commands that end with a TlvDrkKeyHandle made from the
 * caller's bytes, and the public ...Command methods only forward to them.
 */
package com.samsung.android.authfw.pass;

import android.util.Base64;

import app.trusted.AuthManager;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.sdk.pass.message.AccountConfirmPinRequest;
import com.samsung.android.authfw.sdk.pass.message.AccountConfirmPinResponse;
import com.samsung.android.authfw.sdk.pass.message.AccountGeneratePskRequest;
import com.samsung.android.authfw.sdk.pass.message.AccountGeneratePskResponse;
import com.samsung.android.authfw.sdk.pass.message.AccountRecoveryKeyRequest;
import com.samsung.android.authfw.sdk.pass.message.AccountRecoveryKeyRequest.KeyType;
import com.samsung.android.authfw.sdk.pass.message.AccountRecoveryKeyResponse;
import com.samsung.android.authfw.sdk.pass.message.AccountSignInRequest;
import com.samsung.android.authfw.sdk.pass.message.AccountSignInResponse;
import com.samsung.android.authfw.sdk.pass.message.AccountSignUpRequest;
import com.samsung.android.authfw.sdk.pass.message.AccountSignUpResponse;
import com.samsung.android.authfw.sdk.pass.message.MakePubKeyRequest;
import com.samsung.android.authfw.sdk.pass.message.MakePubKeyResponse;
import com.samsung.android.authfw.sdk.pass.message.MakeWrappedKEKRequest;
import com.samsung.android.authfw.sdk.pass.message.MakeWrappedKEKResponse;
import com.samsung.android.authfw.trustzone.DeviceAttestationKeySpec;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvDeviceId;
import com.samsung.android.authfw.trustzone.tlv.TlvDeviceKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptedData;
import com.samsung.android.authfw.trustzone.tlv.TlvGeneratePskCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvGeneratePskResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvHash;
import com.samsung.android.authfw.trustzone.tlv.TlvKeyType;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvPassCode;
import com.samsung.android.authfw.trustzone.tlv.TlvProvisionAssertion;
import com.samsung.android.authfw.trustzone.tlv.TlvProvisionAssertionPsk;
import com.samsung.android.authfw.trustzone.tlv.TlvProvisionKekCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvProvisionKekResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvRecoveryKeyCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvRecoveryKeyResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvRequestKekCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvRequestKekResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvSaClientHashPassword;
import com.samsung.android.authfw.trustzone.tlv.TlvSaSignInCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvSaSignInConfirmPinCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvSaSignInConfirmPinResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvSaSignInResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvSaSignUpCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvSaSignUpResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvServerProvisionAssertion;
import com.samsung.android.authfw.trustzone.tlv.TlvTime;
import com.samsung.android.authfw.trustzone.tlv.TlvUserId;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedData;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedKey;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Static-only holder with no instance state; TAG is the only field, so every method can be called
 * from any thread without setup or call order.
 */
class PassAccountOperation {
  private static final String TAG = "PassAccountOperation";


  /**
   * Throwing here stops instantiation even through reflection, so the class stays a pure
   * namespace.
   */
  private PassAccountOperation() {
    throw new AssertionError();
  }

  /**
   * Passes every argument unchanged to buildGeneratePskCommand, so it returns the encoded
   * TlvGeneratePskCommand, or an empty array when encoding yields nothing.
   */
  public static byte[] generatePskCommand(
    TlvUserId userId,
    TlvDeviceId deviceId,
    TlvTime requestTime,
    TlvWrappedKey wrappedPkek,
    TlvDeviceKeyHandle deviceKeyHandle,
    AuthManager eAuthManager,
    byte[] drkKeyHandle) {

    return buildGeneratePskCommand(userId, deviceId, requestTime, wrappedPkek, deviceKeyHandle, eAuthManager, drkKeyHandle);
  }

  /**
   * Builds a TlvSaSignInConfirmPinCommand from the request's PIN code, PIN DSK (wrapped as a
   * TlvProvisionAssertion) and wrapped KEK, and runs it with execSecurely. On a zero status it
   * returns JSON carrying the device key handle and the encoded provision assertion from the
   * reply.
   */
  public static String accountConfirmPin(String requestMsg) {
    try {
      AccountConfirmPinRequest accountConfirmPinRequest = AccountConfirmPinRequest.fromJson(requestMsg);

      final TlvSaSignInConfirmPinCommand.Builder tlvSaSignInConfirmPinCommandBuilder =
        TlvSaSignInConfirmPinCommand.newBuilder(
          TlvPassCode.newBuilder(accountConfirmPinRequest.getPinCode()).build(),
          new TlvProvisionAssertion(accountConfirmPinRequest.getPinDSK()),
          TlvWrappedKey.newBuilder(accountConfirmPinRequest.getWrappedKEK()).build()
        );

      TlvSaSignInConfirmPinCommand tlvSaSignInConfirmPinCommand =
        tlvSaSignInConfirmPinCommandBuilder.build();

      byte[] saSignInConfirmPinCommand = tlvSaSignInConfirmPinCommand.encode();
      // A null or empty encoding means the command could not be built, so nothing is sent to
      // TzApp.
      if (saSignInConfirmPinCommand == null || saSignInConfirmPinCommand.length == 0) {
        PSLog.e(TAG, "getting tlvSaSignInConfirmPinCommand failed");
        return "";
      }

      // The reply is only checked for length. A null reply would throw on .length, and the catch
      // below turns that into "" as well.
      byte[] decryptedPinVerifySignInCommand = TzApp.getInstance().execSecurely(saSignInConfirmPinCommand);
      if (decryptedPinVerifySignInCommand.length == 0) {
        PSLog.e(TAG, "failed to securely tz-execute");
        return "";
      }
      TlvSaSignInConfirmPinResponse tlvSaSignInConfirmPinResponse = new TlvSaSignInConfirmPinResponse(decryptedPinVerifySignInCommand);

      // Zero is the only success status. Any other value, for example 0x0001, is logged and ends
      // the call with "".
      short pinVerifyStatusCode = tlvSaSignInConfirmPinResponse.getTlvStatusCode().getStatusCode();
      if (pinVerifyStatusCode != (short) 0x0000) {
        PSLog.e(TAG, "process failed : " + pinVerifyStatusCode);
        return "";
      }

      TlvProvisionAssertion tlvProvisionAssertion = tlvSaSignInConfirmPinResponse.getTlvProvisionAssertion();
      // The whole assertion is passed through encode() and returned in encoded TLV form, while the
      // device key handle below is read as raw bytes through its getter.
      byte[] provisionAssertion = tlvProvisionAssertion.encode();
      if (provisionAssertion == null || provisionAssertion.length == 0) {
        PSLog.e(TAG, "provisionAssertion is null");
        return "";
      }

      byte[] deviceKeyHandle = tlvSaSignInConfirmPinResponse.getTlvDeviceKeyHandle().getDeviceKeyHandle();
      if (deviceKeyHandle == null || deviceKeyHandle.length == 0) {
        PSLog.e(TAG, "deviceKeyHandle is null");
        return "";
      }

      return AccountConfirmPinResponse.newBuilder(deviceKeyHandle, provisionAssertion).build().toJson();
    } catch(Exception e) {
      PSLog.e(TAG, "accountSignConfirmPin fail : " + e.getMessage(), e);
      return "";
    }

  }

  /**
   * Packs the user id, device id, current time, device secret key and wrapped KEK into a
   * PassOperationCommandGenerator and executes it with the device key. It then checks seven reply
   * fields in a fixed order and stops at the first one that is null or empty. Only when all are
   * present does it build AccountSignInResponse.
   */
  public static String accountSignIn(String requestMsg) {

    try {
      AccountSignInRequest request = AccountSignInRequest.fromJson(requestMsg);

      // The user and device ids go through getBytes(long), so each TLV holds exactly 8
      // little-endian bytes, whatever digits the id has.
      TlvUserId userId = TlvUserId.newBuilder(getBytes(request.getUserId())).build();
      TlvDeviceId deviceId = TlvDeviceId.newBuilder(getBytes(request.getDeviceId())).build();
      // The request time is taken when the command is built, not when the request was made. A
      // value of 1 ms would encode as 01 00 00 00 00 00 00 00.
      TlvTime requestedTime = TlvTime.newBuilder(getBytes(System.currentTimeMillis())).build();
      TlvProvisionAssertion provisionAssertion = new TlvProvisionAssertion(request.getDeviceSecretKey());
      TlvWrappedKey wrappedPkek = TlvWrappedKey.newBuilder(request.getWrappedKEK()).build();
      // The generator is built here but not encoded. execSecurelyWithDeviceKey receives the
      // object, so producing the command bytes happens inside that call.
      PassOperationCommandGenerator passOperationCommandGenerator = new PassOperationCommandGenerator(
        userId,
        deviceId,
        requestedTime,
        provisionAssertion,
        wrappedPkek,
        0
      );

      // An empty reply is the failure signal. The reply is then parsed as TlvSaSignInResponse, so
      // the generator's command must be one that answers in that layout.
      byte[] response = TzApp.getInstance().execSecurelyWithDeviceKey(passOperationCommandGenerator, DeviceAttestationKeySpec.DEFAULT);
      if (response.length == 0) {
        PSLog.e(TAG, "execSecurelyWithDrk() failed");
        return "";
      }

      TlvSaSignInResponse saSignInResponse = new TlvSaSignInResponse(response);

      // As in the other flows, any nonzero status aborts before any field is read.
      short resCode = saSignInResponse.getTlvStatusCode().getStatusCode();

      if(resCode != 0) {
        PSLog.e(TAG, "process failed : " + resCode);
        return "";
      }

      byte[] deviceKeyHandle = saSignInResponse.getTlvDeviceKeyHandle().getDeviceKeyHandle();
      if (deviceKeyHandle == null || deviceKeyHandle.length == 0) {
        PSLog.e(TAG, "deviceKeyHandle is null");
        return "";
      }

      byte[] hash = saSignInResponse.getTlvHash().getHash();
      if (hash == null || hash.length == 0) {
        PSLog.e(TAG, "hash is null");
        return "";
      }

      byte[] hashSignature = saSignInResponse.getTlvHashSignature().getSignature();
      if (hashSignature == null || hashSignature.length == 0) {
        PSLog.e(TAG, "hashSignature is null");
        return "";
      }

      // At least one certificate is required. Each entry's raw certificate bytes are copied into
      // certs in the same order, so chain order is kept in the JSON.
      List<TlvCertificate> certificates = saSignInResponse.getTlvCertificates();
      if (certificates == null || certificates.size() == 0) {
        PSLog.e(TAG, "tlvCertificates is null");
        return "";
      }

      List<byte[]> certs = new ArrayList<>();

      for (TlvCertificate certificate : certificates) {
        certs.add(certificate.getCertificate());
      }

      byte[] signatureAlgorithm = saSignInResponse.getTlvSignatureAlgorithm().getSignatureAlgorithm();
      if (signatureAlgorithm == null || signatureAlgorithm.length == 0) {
        PSLog.e(TAG, "signatureAlgorithm is null");
        return "";
      }

      // The sign data is returned in encoded TLV form, while the hash signature and signature are
      // raw bytes from their getters.
      byte[] signData = saSignInResponse.getTlvSignData().encode();
      if (signData == null || signData.length == 0) {
        PSLog.e(TAG, "signData is null");
        return "";
      }

      byte[] signature = saSignInResponse.getTlvSignature().getSignature();
      if (signature == null || signature.length == 0) {
        PSLog.e(TAG, "signature is null");
        return "";
      }

      // The signature algorithm bytes are decoded as UTF-8 text. The other byte fields are passed
      // as arrays, and the builder takes them by position, so this order must match
      // AccountSignInResponse.newBuilder.
      return AccountSignInResponse.newBuilder(
        deviceKeyHandle,
        hash,
        hashSignature,
        certs,
        new String(signatureAlgorithm, StandardCharsets.UTF_8),
        signData,
        signature
      ).build().toJson();

    } catch(Exception e) {
      PSLog.e(TAG, "accountSignIn fail : " + e.getMessage(), e);
      return "";
    }

  }

  /**
   * Like accountSignIn but without a provision assertion in the input, and using
   * PassAccountCommandGenerator. The reply's certificates are not returned as a list. They are
   * folded into a TlvServerProvisionAssertion together with the reply's provision assertion.
   */
  public static String accountSignUp(String requestMsg) {

    try {
      AccountSignUpRequest request = AccountSignUpRequest.fromJson(requestMsg);

      TlvUserId userId = TlvUserId.newBuilder(getBytes(request.getUserId())).build();
      TlvDeviceId deviceId = TlvDeviceId.newBuilder(getBytes(request.getDeviceId())).build();
      TlvTime requestedTime = TlvTime.newBuilder(getBytes(System.currentTimeMillis())).build();
      TlvWrappedKey wrappedPkek = TlvWrappedKey.newBuilder(request.getWrappedKEK()).build();
      // The trailing 0 is passed as given. makeAccountPubKey builds the same generator type with
      // other arguments and a 1.
      PassAccountCommandGenerator passAccountCommandGenerator = new PassAccountCommandGenerator(
        userId,
        deviceId,
        requestedTime,
        wrappedPkek,
        0
      );

      byte[] response = TzApp.getInstance().execSecurelyWithDeviceKey(passAccountCommandGenerator, DeviceAttestationKeySpec.DEFAULT);
      if (response.length == 0) {
        PSLog.e(TAG, "execSecurelyWithDrk() failed");
        return "";
      }

      TlvSaSignUpResponse saSignUpResponse = new TlvSaSignUpResponse(response);

      short resCode = saSignUpResponse.getTlvStatusCode().getStatusCode();

      if(resCode != 0) {
        PSLog.e(TAG, "process failed : " + resCode);
        return "";
      }

      byte[] deviceKeyHandle = saSignUpResponse.getTlvDeviceKeyHandle().getDeviceKeyHandle();
      if (deviceKeyHandle == null || deviceKeyHandle.length == 0) {
        PSLog.e(TAG, "deviceKeyHandle is null");
        return "";
      }

      // This encoding is only checked for emptiness. The assertion actually returned is rebuilt
      // with the certificates below.
      byte[] provisionAssertion = saSignUpResponse.getTlvProvisionAssertion().encode();
      if(provisionAssertion == null || provisionAssertion.length == 0) {
        PSLog.e(TAG, "serverKeyHandle is null");
        return "";
      }

      byte[] hash = saSignUpResponse.getTlvHash().getHash();
      if (hash == null || hash.length == 0) {
        PSLog.e(TAG, "hash is null");
        return "";
      }

      byte[] hashSignature = saSignUpResponse.getTlvHashSignature().getSignature();
      if (hashSignature == null || hashSignature.length == 0) {
        PSLog.e(TAG, "hashSignature is null");
        return "";
      }

      // Certificates are required but not converted to byte arrays here, because they are attached
      // to the server provision assertion further down.
      List<TlvCertificate> certificates = saSignUpResponse.getTlvCertificates();
      if (certificates == null || certificates.size() == 0) {
        PSLog.e(TAG, "tlvCertificates is null");
        return "";
      }

      byte[] signatureAlgorithm = saSignUpResponse.getTlvSignatureAlgorithm().getSignatureAlgorithm();
      if (signatureAlgorithm == null || signatureAlgorithm.length == 0) {
        PSLog.e(TAG, "signatureAlgorithm is null");
        return "";
      }

      byte[] signData = saSignUpResponse.getTlvSignData().encode();
      if (signData == null || signData.length == 0) {
        PSLog.e(TAG, "signData is null");
        return "";
      }

      byte[] signature = saSignUpResponse.getTlvSignature().getSignature();
      if (signature == null || signature.length == 0) {
        PSLog.e(TAG, "signature is null");
        return "";
      }

      // Combines the reply's provision assertion with its certificate list into one TLV, whose
      // encoding takes the second slot of the response.
      TlvServerProvisionAssertion tlvServerProvisionAssertion = TlvServerProvisionAssertion.newBuilder(saSignUpResponse.getTlvProvisionAssertion())
        .setTlvCertificates(certificates).build();

      // Positional builder: device key handle, combined assertion, hash, hash signature, algorithm
      // text, sign data, signature.
      return AccountSignUpResponse.newBuilder(
        deviceKeyHandle,
        tlvServerProvisionAssertion.encode(),
        hash,
        hashSignature,
        new String(signatureAlgorithm, StandardCharsets.UTF_8),
        signData,
        signature
      ).build().toJson();

    } catch(Exception e) {
      PSLog.e(TAG, "accountSignUp fail : " + e.getMessage(), e);
      return "";
    }

  }


  /**
   * Forwards to buildRequestKekCommand. The result is the encoded TlvRequestKekCommand, or an
   * empty array if encoding fails.
   */
  public static byte[] makeAccountPubKeyCommand(
    TlvNonce nonce,
    TlvSaClientHashPassword hashedPassword,
    TlvCertificate publicKeyCertificate,
    TlvCertificate intermediateCertificate,
    AuthManager eAuthManager,
    byte[] drkKeyHandle) {

    return buildRequestKekCommand(nonce, hashedPassword, publicKeyCertificate, intermediateCertificate, eAuthManager, drkKeyHandle);
  }




  /**
   * Forwards to buildSignUpCommand, which returns an empty array rather than null on failure, so
   * callers check the length.
   */
  public static byte[] accountSignUpCommand(
    TlvUserId userId,
    TlvDeviceId deviceId,
    TlvTime requestTime,
    TlvWrappedKey wrappedPkek,
    AuthManager eAuthManager,
    byte[] drkKeyHandle) {

    return buildSignUpCommand(userId, deviceId, requestTime, wrappedPkek, eAuthManager, drkKeyHandle);
  }



  /**
   * Forwards to buildSignInCommand with the ASK provision assertion placed between the time and
   * the wrapped KEK, the order that builder expects.
   */
  public static byte[] accountSignInCommand(
    TlvUserId userId,
    TlvDeviceId deviceId,
    TlvTime requestTime,
    TlvProvisionAssertion askProvisionAssertion,
    TlvWrappedKey wrappedPkek,
    AuthManager eAuthManager,
    byte[] drkKeyHandle) {

    return buildSignInCommand(userId, deviceId, requestTime, askProvisionAssertion, wrappedPkek, eAuthManager, drkKeyHandle);
  }

  /**
   * Sends user id, device id, time, wrapped PKEK and an existing device key handle to the
   * device-key path. The reply carries two groups, ASK data and PSK data, each with a provision
   * assertion, hash and hash signature. It also carries a new PSK device key handle, certificates,
   * an algorithm, sign data and a signature, and all eleven values must be non-empty.
   */
  public static String generatePsk(String requestMsg){
    PSLog.d(TAG, "generatePsk start");

    try {

      AccountGeneratePskRequest request = AccountGeneratePskRequest.fromJson(requestMsg);

      TlvUserId userId = TlvUserId.newBuilder(getBytes(request.getUserId())).build();
      TlvDeviceId deviceId = TlvDeviceId.newBuilder(getBytes(request.getDeviceId())).build();
      TlvTime requestedTime = TlvTime.newBuilder(getBytes(System.currentTimeMillis())).build();
      TlvWrappedKey wrappedPkek = TlvWrappedKey.newBuilder(request.getWrappedPkek()).build();
      TlvDeviceKeyHandle deviceKeyHandle = TlvDeviceKeyHandle.newBuilder(request.getDeviceKeyhandle()).build();
      // This five-argument constructor takes a device key handle instead of the provision
      // assertion and int that accountSignIn passes.
      PassOperationCommandGenerator passOperationCommandGenerator = new PassOperationCommandGenerator(
        userId,
        deviceId,
        requestedTime,
        wrappedPkek,
        deviceKeyHandle
      );

      byte[] response = TzApp.getInstance().execSecurelyWithDeviceKey(passOperationCommandGenerator, DeviceAttestationKeySpec.DEFAULT);
      if (response.length == 0) {
        PSLog.e(TAG, "execSecurelyWithDrk() failed");
        return "";
      }

      TlvGeneratePskResponse tlvGeneratePskResponse = new TlvGeneratePskResponse(response);

      short resCode = tlvGeneratePskResponse.getTlvStatusCode().getStatusCode();

      if(resCode != 0) {
        PSLog.e(TAG, "process failed : " + resCode);
        return "";
      }

      // getTlvAskData() is read again for each field. A reply missing that group throws on the
      // first access, and the catch returns "".
      TlvProvisionAssertion tlvAskProvisionAssertion = tlvGeneratePskResponse.getTlvAskData().getTlvProvisionAssertion();
      byte[] askProvisionAssertion = tlvAskProvisionAssertion.encode();
      if (askProvisionAssertion == null || askProvisionAssertion.length == 0) {
        PSLog.e(TAG, "askProvisionAssertion is null");
        return "";
      }

      byte[] askHash = tlvGeneratePskResponse.getTlvAskData().getTlvHash().getHash();
      if (askHash == null || askHash.length == 0) {
        PSLog.e(TAG, "askHash is null");
        return "";
      }

      byte[] askHashSignature = tlvGeneratePskResponse.getTlvAskData().getTlvHashSignature().getSignature();
      if (askHashSignature == null || askHashSignature.length == 0) {
        PSLog.e(TAG, "askHashSignature is null");
        return "";
      }

      // This is the handle returned to the caller, not the handle from the request.
      byte[] deviceKeyHandlePsk = tlvGeneratePskResponse.getTlvDeviceKeyHandlePsk().getDeviceKeyHandle();
      if (deviceKeyHandlePsk == null || deviceKeyHandlePsk.length == 0) {
        PSLog.e(TAG, "deviceKeyHandlePsk is null");
        return "";
      }

      // The PSK group mirrors the ASK group, but its assertion is a TlvProvisionAssertionPsk,
      // encoded whole like the ASK assertion.
      TlvProvisionAssertionPsk tlvProvisionAssertionPsk = tlvGeneratePskResponse.getTlvPskData().getTlvProvisionAssertionPsk();

      byte[] pskProvisionAssertion = tlvProvisionAssertionPsk.encode();
      if (pskProvisionAssertion == null || pskProvisionAssertion.length == 0) {
        PSLog.e(TAG, "pskProvisionAssertion is null");
        return "";
      }

      byte[] pskHash = tlvGeneratePskResponse.getTlvPskData().getTlvHash().getHash();
      if (pskHash == null || pskHash.length == 0) {
        PSLog.e(TAG, "pskHash is null");
        return "";
      }

      byte[] pskHashSignature = tlvGeneratePskResponse.getTlvPskData().getTlvHashSignature().getSignature();
      if (pskHashSignature == null || pskHashSignature.length == 0) {
        PSLog.e(TAG, "pskHashSignature is null");
        return "";
      }

      List<TlvCertificate> certificates = tlvGeneratePskResponse.getTlvCertificates();
      if (certificates == null || certificates.size() == 0) {
        PSLog.e(TAG, "tlvCertificates is null");
        return "";
      }

      // Raw certificate bytes are copied in reply order. The method sends the list as-is and does
      // not check the chain.
      List<byte[]> certs = new ArrayList<>();

      for (TlvCertificate certificate : certificates) {
        certs.add(certificate.getCertificate());
      }

      byte[] signatureAlgorithm = tlvGeneratePskResponse.getTlvSignatureAlgorithm().getSignatureAlgorithm();
      if (signatureAlgorithm == null || signatureAlgorithm.length == 0) {
        PSLog.e(TAG, "signatureAlgorithm is null");
        return "";
      }

      byte[] signData = tlvGeneratePskResponse.getTlvSignData().encode();
      if (signData == null || signData.length == 0) {
        PSLog.e(TAG, "signData is null");
        return "";
      }

      byte[] signature = tlvGeneratePskResponse.getTlvSignature().getSignature();
      if (signature == null || signature.length == 0) {
        PSLog.e(TAG, "signature is null");
        return "";
      }

      // Positional builder with eleven arguments. Swapping any two byte arrays would still compile
      // but put the values under the wrong JSON fields.
      return AccountGeneratePskResponse.newBuilder(
        deviceKeyHandlePsk,
        askProvisionAssertion,
        askHash,
        askHashSignature,
        pskProvisionAssertion,
        pskHash,
        pskHashSignature,
        certs,
        new String(signatureAlgorithm, StandardCharsets.UTF_8),
        signData,
        signature
      ).build().toJson();

    } catch(Exception e) {
      PSLog.e(TAG, "generate psk fail : " + e.getMessage(), e);
      return "";
    }
  }

  /**
   * Decodes the Base64 encrypted KEK, pairs it with the wrapped data, and runs a
   * TlvProvisionKekCommand with execSecurely. On a zero status it returns JSON holding only the
   * wrapped KEK from the reply.
   */
  public static String makeAccountKeyEncryptionKey(String requestMsg){

    try {
      MakeWrappedKEKRequest makeWrappedKEKRequest = MakeWrappedKEKRequest.fromJson(requestMsg);

      final TlvProvisionKekCommand.Builder tlvProvisionKekCommandBuilder =
        TlvProvisionKekCommand.newBuilder(
          TlvEncryptedData.newBuilder(
            Base64.decode(makeWrappedKEKRequest.getEncryptedKeyEncryptionKey(), Base64.NO_WRAP)
          ).build(),
          TlvWrappedData.newBuilder(makeWrappedKEKRequest.getWrappedData()).build()
        );

      TlvProvisionKekCommand tlvProvisionKekCommand = tlvProvisionKekCommandBuilder.build();

      byte[] provisionKekCommand = tlvProvisionKekCommand.encode();
      if (provisionKekCommand == null || provisionKekCommand.length == 0) {
        PSLog.e(TAG, "getting tlvProvisionKekCommand failed");
        return "";
      }

      byte[] kekProvisionResponse = TzApp.getInstance().execSecurely(provisionKekCommand);
      if (kekProvisionResponse.length == 0) {
        PSLog.e(TAG, "failed to securely tz-execute");
        return "";
      }
      TlvProvisionKekResponse tlvProvisionKekResponse = new TlvProvisionKekResponse(kekProvisionResponse);

      short makeWrappedKEKStatusCode = tlvProvisionKekResponse.getTlvStatusCode().getStatusCode();
      if (makeWrappedKEKStatusCode != (short) 0x0000) {
        PSLog.e(TAG, "process failed : " + makeWrappedKEKStatusCode);
        return "";
      }

      // The wrapped KEK is the only reply field used. An empty one is treated as failure even when
      // the status was zero.
      byte[] wrappedKey = tlvProvisionKekResponse.getTlvWrappedKek().getWrappedKey();
      if (wrappedKey == null || wrappedKey.length == 0) {
        PSLog.e(TAG, "wrappedKek is null");
        return "";
      }

      return MakeWrappedKEKResponse.newBuilder(wrappedKey).build().toJson();
    } catch(Exception e) {
      PSLog.e(TAG, "MakeWrappedKEKResponse fail : " + e.getMessage(), e);
      return "";
    }

  }

  /**
   * Builds a request-KEK command generator from a server nonce, hashed password and two Base64
   * certificates, executes it with the device key, and returns encrypted key, encrypted data and
   * wrapped data as JSON. Unlike the other flows, failures throw and rely on the catch to log and
   * return "". This also logs a stack trace for every failed check.
   */
  public static String makeAccountPubKey(String requestMsg) {
    try {
      MakePubKeyRequest makePubKeyRequest = MakePubKeyRequest.fromJson(requestMsg);

      // The nonce is not decoded. Its string's UTF-8 bytes are used directly, so "abc" becomes the
      // three bytes 61 62 63, while the certificates below are Base64-decoded.
      TlvNonce nonce = TlvNonce.newBuilder(makePubKeyRequest.getServerNonceStr().getBytes(StandardCharsets.UTF_8)).build();
      TlvSaClientHashPassword hashedPassword = TlvSaClientHashPassword.newBuilder(makePubKeyRequest.getHashedPassword()).build();
      TlvCertificate publicKeyCertificate = TlvCertificate.newBuilder(Base64.decode(makePubKeyRequest.getPublicKeyCertificateStr(), Base64.NO_WRAP)).build();
      TlvCertificate intermediateCertificate = TlvCertificate.newBuilder(Base64.decode(makePubKeyRequest.getIntermediateCertificateStr(), Base64.NO_WRAP)).build();
      // The argument order here (nonce, password, leaf certificate, intermediate certificate)
      // differs from buildRequestKekCommand, where the DRK handle sits between the password and
      // the certificates.
      PassAccountCommandGenerator passAccountCommandGenerator = new PassAccountCommandGenerator(
        nonce,
        hashedPassword,
        publicKeyCertificate,
        intermediateCertificate,
        1
      );

      byte[] response = TzApp.getInstance().execSecurelyWithDeviceKey(passAccountCommandGenerator, DeviceAttestationKeySpec.DEFAULT);
      if (response.length == 0) {
        // Throwing sends control to the catch, so the result is still "", but the message is also
        // attached to the logged exception.
        throw new Exception("execSecurelyWithDrk() failed");
      }

      TlvRequestKekResponse requestKekResponse = new TlvRequestKekResponse(response);

      short makePubKeyStatusCode = requestKekResponse.getTlvStatusCode().getStatusCode();
      if (makePubKeyStatusCode != (short) 0x0000) {
        throw new Exception("process failed : " + makePubKeyStatusCode);
      }

      byte[] encryptedData = requestKekResponse.getTlvEncryptedMessage().getEncryptedData();
      if (encryptedData == null || encryptedData.length == 0) {
        throw new Exception("encryptedData is null");
      }

      byte[] encryptedKey = requestKekResponse.getTlvEncryptedKey().getEncryptedKey();
      if (encryptedKey == null || encryptedKey.length == 0) {
        throw new Exception("encryptedKey is null");
      }

      byte[] wrappedData = requestKekResponse.getTlvWrappedData().getWrappedData();
      if (wrappedData == null || wrappedData.length == 0) {
        throw new Exception("wrappedData is null");
      }

      // The builder takes the encrypted key before the encrypted data, the reverse of the order in
      // which they were read above.
      return MakePubKeyResponse.newBuilder(encryptedKey, encryptedData, wrappedData).build().toJson();
    } catch(Exception e) {
      PSLog.e(TAG, "MakePubKeyResponse fail : " + e.getMessage(), e);
      return "";
    }
  }


  /**
   * Encodes a long as exactly Long.SIZE / Byte.SIZE = 64 / 8 = 8 bytes, least significant first.
   * For example, 0x0102 gives 02 01 00 00 00 00 00 00. It is used for user ids, device ids and
   * timestamps.
   */
  private static byte[] getBytes(long timestamp) {
    ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
    // ByteBuffer defaults to big-endian. Without this call the same 0x0102 would come out as 00 00
    // 00 00 00 00 01 02.
    buffer.order(ByteOrder.LITTLE_ENDIAN);
    buffer.putLong(timestamp);
    // The buffer was allocated at exactly 8 bytes and filled by one putLong, so the backing array
    // is the full result with no slack.
    return buffer.array();
  }


  /**
   * Sends user id, wrapped PKEK, key hash and key type to execSecurely. The request's provision
   * assertion goes in as an ASK assertion when the type is ASK, and as a PSK assertion for any
   * other type. It returns the reply's device key handle and key type as JSON.
   */
  public static String recoveryKey(String requestMsg){
    PSLog.d(TAG, "recoveryKey start");

    try {
      AccountRecoveryKeyRequest request = AccountRecoveryKeyRequest.fromJson(requestMsg);

      TlvUserId userId = TlvUserId.newBuilder(getBytes(request.getUserId())).build();
      TlvWrappedKey wrappedPkek = TlvWrappedKey.newBuilder(request.getWrappedPkek()).build();
      TlvHash hash = TlvHash.newBuilder(request.getKeyHash()).build();
      // The key type enters the command as the bytes of the enum constant's name, using the
      // platform default charset.
      TlvKeyType keyType = TlvKeyType.newBuilder(request.getKeyType().name().getBytes()).build();

      TlvRecoveryKeyCommand.Builder tlvRecoveryKeyCommandBuilder = TlvRecoveryKeyCommand.newBuilder(
        userId,
        wrappedPkek,
        hash,
        keyType
      );

      // Rebuilds the enum from the TLV bytes just encoded, so the branch depends on what the TLV
      // holds. Enum.valueOf throws for a name with no matching constant, and that ends in "".
      KeyType t = KeyType.valueOf(KeyType.class, new String(keyType.getKeyType()));
      if(t == KeyType.ASK) {
        tlvRecoveryKeyCommandBuilder.setTlvProvisionAssertion(new TlvProvisionAssertion(request.getProvisionAssertion()));
      } else {
        // Both branches read the same request field. Only the TLV type wrapping it changes with
        // the key type.
        tlvRecoveryKeyCommandBuilder.setTlvProvisionAssertionPsk(new TlvProvisionAssertionPsk(request.getProvisionAssertion()));
      }

      byte[] recoveryKeySignInCommand = tlvRecoveryKeyCommandBuilder.build().encode();
      if (recoveryKeySignInCommand == null || recoveryKeySignInCommand.length == 0) {
        PSLog.e(TAG, "getting tlvRecoveryKeyCommand failed");
        return "";
      }

      byte[] recoveryKeyResponse = TzApp.getInstance().execSecurely(recoveryKeySignInCommand);
      if(recoveryKeyResponse.length == 0) {
        PSLog.e(TAG, "failed to securely tz-execute");
        return "";
      }

      TlvRecoveryKeyResponse tlvRecoveryKeyResponse = new TlvRecoveryKeyResponse(recoveryKeyResponse);

      short recoveryKeyStatusCode = tlvRecoveryKeyResponse.getTlvStatusCode().getStatusCode();
      if (recoveryKeyStatusCode != (short) 0x0000) {
        PSLog.e(TAG, "process failed : " + recoveryKeyStatusCode);
        return "";
      }

      byte[] deviceKeyHandle = tlvRecoveryKeyResponse.getTlvDeviceKeyHandle().getDeviceKeyHandle();
      if (deviceKeyHandle == null || deviceKeyHandle.length == 0) {
        PSLog.e(TAG, "deviceKeyHandle is null");
        return "";
      }

      // The key type is taken from the reply, not the request, so the JSON reports whatever TzApp
      // returns.
      byte[] tlvKeyType = tlvRecoveryKeyResponse.getTlvKeyType().getKeyType();
      if (tlvKeyType == null || tlvKeyType.length == 0) {
        PSLog.e(TAG, "byte keyType is null");
        return "";
      }

      // An unrecognised name from the reply makes Enum.valueOf throw IllegalArgumentException,
      // which the catch below turns into "".
      KeyType keyTypeEnum = KeyType.valueOf(KeyType.class, new String(tlvKeyType));
      if(keyTypeEnum == null) {
        PSLog.e(TAG, "invalid key type." + new String(tlvKeyType));
        return "";
      }

      return AccountRecoveryKeyResponse.newBuilder(
        deviceKeyHandle,
        keyTypeEnum
      ).build().toJson();

    } catch(Exception e) {
      PSLog.e(TAG, "recovery key fail : " + e.getMessage(), e);
      return "";
    }
  }


  /**
   * Encodes a TlvSaSignInCommand with the DRK handle appended last. It returns an empty array
   * instead of null when encoding yields nothing.
   */
  static byte[] buildSignInCommand(final TlvUserId userId,
                                           final TlvDeviceId deviceId,
                                           final TlvTime requestTime,
                                           final TlvProvisionAssertion askProvisionAssertion,
                                           final TlvWrappedKey wrappedPkek,
                                           final AuthManager eAuthManager,
                                           final byte[] drkKeyHandle) {

    byte[] saSignInCommand =
      TlvSaSignInCommand.newBuilder(
        userId,
        deviceId,
        requestTime,
        askProvisionAssertion,
        wrappedPkek,
        TlvDrkKeyHandle.newBuilder(drkKeyHandle).build()
      ).build().encode();

    if (saSignInCommand == null || saSignInCommand.length == 0) {
      PSLog.e(TAG, "getting tlvSaSignIpCommand failed");
      return new byte[0];
    }

    return saSignInCommand;
  }

  /**
   * Same pattern as buildSignInCommand, without a provision assertion. The TLV order is user id,
   * device id, time, wrapped PKEK, DRK handle.
   */
  static byte[] buildSignUpCommand(
    final TlvUserId userId,
    final TlvDeviceId deviceId,
    final TlvTime requestTime,
    final TlvWrappedKey wrappedPkek,
    final AuthManager eAuthManager,
    final byte[] drkKeyHandle
  ) {
    byte[] saSignUpCommand =
      TlvSaSignUpCommand.newBuilder(
        userId,
        deviceId,
        requestTime,
        wrappedPkek,
        TlvDrkKeyHandle.newBuilder(drkKeyHandle).build()
      ).build().encode();

    if (saSignUpCommand == null || saSignUpCommand.length == 0) {
      PSLog.e(TAG, "getting tlvSaSignUpCommand failed");
      return new byte[0];
    }

    return saSignUpCommand;
  }

  /**
   * The caller's device key handle goes in before the DRK handle. Both are key handles, and the
   * builder tells them apart only by position.
   */
  static byte[] buildGeneratePskCommand(
    final TlvUserId userId,
    final TlvDeviceId deviceId,
    final TlvTime requestTime,
    final TlvWrappedKey wrappedPkek,
    final TlvDeviceKeyHandle deviceKeyHandle,
    final AuthManager eAuthManager,
    final byte[] drkKeyHandle
  ) {
    byte[] generatePskCommand =
      TlvGeneratePskCommand.newBuilder(
        userId,
        deviceId,
        requestTime,
        wrappedPkek,
        deviceKeyHandle,
        TlvDrkKeyHandle.newBuilder(drkKeyHandle).build()
      ).build().encode();

    if (generatePskCommand == null || generatePskCommand.length == 0) {
      PSLog.e(TAG, "getting tlvGeneratePskCommand failed");
      return new byte[0];
    }

    return generatePskCommand;

  }

  /**
   * The DRK handle is the third field here, after the nonce and hashed password and before the two
   * certificates. This differs from the other builders, where it comes last.
   */
  static byte[] buildRequestKekCommand(
    final TlvNonce nonce,
    final TlvSaClientHashPassword hashedPassword,
    final TlvCertificate publicKeyCertificate,
    final TlvCertificate intermediateCertificate,
    final AuthManager eAuthManager,
    final byte[] drkKeyHandle
  ) {
    byte[] requestKekCommand =
      TlvRequestKekCommand.newBuilder(nonce,
        hashedPassword,
        TlvDrkKeyHandle.newBuilder(drkKeyHandle).build(),
        publicKeyCertificate,
        intermediateCertificate
      ).build().encode();

    if (requestKekCommand == null || requestKekCommand.length == 0) {
      PSLog.e(TAG, "getting tlvRequestKekCommand failed");
      return new byte[0];
    }

    return requestKekCommand;

  }
}
