/*
 * Handles identify and TLV commands for auth-service TEE authenticators, where userVerification
 * may combine several modalities as bit flags. preProcessIdentify checks a 32-byte fingerprint
 * message with the AuthManager backend and only logs for iris and face. postProcessIdentify either
 * wraps a fingerprint message through TzApp or strips a 4-byte header from the message. processTlv
 * adds an attestation certificate to register commands and then runs every command through
 * TzApp.execSecurely. The Context is the only state, used to reach AuthManager and
 * AuthenticatorManager.
 */
package com.samsung.android.authfw.asm.authenticator.op.cmd;

import android.content.Context;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.Authenticator;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorCommandOperation;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.asm.skpm.SkpmOperation;
import com.samsung.android.authfw.asm.skpm.SkpmStorage;
import com.samsung.android.authfw.common.authenticator.operation.MultimodalUserVerification;
import com.samsung.android.authfw.trustzone.TzApp;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvRegisterCommand;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import app.trusted.AuthManager;

public class BoundTeeAuthServiceCommandMultimodalableOperation
    implements AuthenticatorCommandOperation {

    private static final String TAG = BoundTeeAuthServiceCommandMultimodalableOperation
        .class.getSimpleName();

    /**
     * This is the only message length accepted on the fingerprint path of both identify hooks.
     */
    private final short MESSAGE_SIZE = 32;

    private Context context;

    public BoundTeeAuthServiceCommandMultimodalableOperation(Context context) {
        this.context = context;
    }

    @Override
    public byte[] postProcessIdentify(int userVerification, byte[] message) {

        byte[] result = null;
        // The masked bits must equal exactly 2. With userVerification 0x12, an entry 0x2 gives 2
        // and takes the fingerprint path, while an entry 0x10 gives 0x10 and takes the else path.
        // Both paths leave the loop, so only the first entry decides, and an empty list leaves
        // result null.
        for (Integer tempUserVerification : MultimodalUserVerification
            .getSupportedUserVerifications()){
            // 0x2: fingerprint
            if ((userVerification & tempUserVerification) == 2) {
                AsmLog.v(TAG, "postProcessIdentify for FingerprintHelper");
                if (MESSAGE_SIZE != message.length) {
                    AsmLog.v(TAG, "Invalid message");
                    // Fails with null instead of moving on to the next supported verification.
                    return null;
                }
                byte[] tempResult = TzApp.getInstance().getWrappedObject(message);
                if (tempResult.length != 0) {
                    // Drops the first 4 bytes, so a 36-byte wrapped object yields 32 bytes. An
                    // empty array means failure, and null is returned.
                    result = Arrays.copyOfRange(tempResult, 4, tempResult.length);
                    break;
                }
                AsmLog.v(TAG, "getWrappedObject() failed");
                return null;
            }
            else {
                // An empty message is passed back as is. Any other message must be at least 4
                // bytes long, and its first 4 bytes are dropped, so a 20-byte message yields 16.
                if (message.length == 0) {
                    AsmLog.v(TAG, "message length is 0");
                    result = message;
                } else {
                    result = Arrays.copyOfRange(message, 4, message.length);
                }
                break;
            }
        }
        return result;
    }

    @Override
    public int preProcessIdentify(int userVerification, byte[] message) {

        // fingerprint
        if ((userVerification & 0x2) != 0) {
            // Fingerprint is tested here as a single bit, so 0x12 enters this branch too. The
            // message must be exactly 32 bytes (otherwise 66) and accepted by the AuthManager
            // backend (otherwise 65).
            AsmLog.v(TAG, "preProcessIdentify for FingerprintHelper");
            if (MESSAGE_SIZE != message.length) {
                AsmLog.e(TAG, "Invalid message");
                return 66;
            }

            AuthManager auth = AuthManager.getInstance(context);
            if (!auth.backend.verifyData(message)) {
                AsmLog.e(TAG, "preProcessIdentify failed." + message.length);
                return 65;
            }
        }
        // iris
        if ((userVerification & 0x40) != 0) {
            // Iris and face need no pre-check; their bits only produce log lines before 64 is
            // returned.
            AsmLog.v(TAG, "preProcessIdentify for iris");
        }
        // face
        if ((userVerification & 0x10) != 0) {
            AsmLog.v(TAG, "preProcessIdentify for face");
        }
        return 64;
    }

    @Override
    public byte[] processTlv (short commandId, byte[] commandTlv) {
        byte[] result;
        AsmLog.d(TAG, "org commandTlv length:"+commandTlv.length);
        // register command: append the attestation certificate
        if (commandId == (short)0x3402) {
            // The authenticator index in the register command selects both the Authenticator and
            // its AuthenticatorInfo. A miss at either step returns null before anything reaches
            // the TEE.
            TlvRegisterCommand tlvRegisterCommand = new TlvRegisterCommand(commandTlv);
            short authenticatorIndex = tlvRegisterCommand.getTlvAuthenticatorIndex()
                .getAuthenticatorIndex();

            Authenticator authenticator = AuthenticatorManager.getInstance(context)
                .getAuthenticator(authenticatorIndex);

            if (authenticator == null) {
              AsmLog.e(TAG, "authenticator is null");
              return null;
            }

            AuthenticatorInfo authenticatorInfo = authenticator.getAuthenticatorInfo(
                                                    authenticatorIndex);
            if (authenticatorInfo == null) {
              AsmLog.e(TAG, "authenticatorInfo is null");
              return null;
            }

            int userVerification = authenticatorInfo.getUserVerification();
            boolean isRoaming = authenticatorInfo.isRoamingAuthenticator();
            AsmLog.d(TAG, "userVerification:" + userVerification);
            AsmLog.d(TAG, "isRoaming:" + isRoaming);

            boolean aliMode = false;
            List<TlvExtension> tlvExtensionList = tlvRegisterCommand.getTlvExtensionList();
            if (tlvExtensionList != null) {
                for (TlvExtension tlvExtension : tlvExtensionList) {
                    // An extension matches when its raw id bytes equal the UTF-8 bytes of the
                    // fixed marker, and the first match sets aliMode.
                    if (Arrays.equals(tlvExtension.getTlvExtensionId().getId(),
                        "ALI_REG_CMD_REQDATA".getBytes(StandardCharsets.UTF_8))) {
                        aliMode = true;
                        break;
                    }
                }
            }
            AsmLog.d(TAG, "alipay mode:" + aliMode);

            short alg = authenticatorInfo.getAuthenticationAlgorithm();
            short cryModAlg = alg;
            // alipay mode always uses algorithm 3
            if (aliMode) {
                cryModAlg = 3;
            }
            byte[] cert = null;
            SkpmOperation skpmOperation = SkpmOperation.getInstance();
            // The alias depends on the possibly overridden algorithm, whereas the asset fallback
            // below receives aliMode instead of an algorithm.
            String skpmKeyAlias = skpmOperation.getSkpmSavedKeyName(userVerification,
                 cryModAlg, isRoaming);

            // A certificate stored under the alias wins, and TzApp is asked only when storage has
            // none. If both give null, the call ends with null.
            cert = SkpmStorage.loadCertificate(skpmKeyAlias);
            if (cert == null) {
              AsmLog.d(TAG, "cert from asset");
              cert = TzApp.getInstance().getCertificate(userVerification, isRoaming, aliMode);

              if (cert == null) {
                  AsmLog.e(TAG, "certificate is null");
                  return null;
              }
            }

            // The certificate goes after the unchanged command bytes, so a 100-byte command and a
            // 500-byte certificate give a 600-byte buffer.
            result = new byte[commandTlv.length+cert.length];
            System.arraycopy(commandTlv, 0, result, 0, commandTlv.length);
            System.arraycopy(cert, 0, result, commandTlv.length, cert.length);

        } else {
            result = commandTlv;
        }

        // Every command, register or not, is executed through TzApp. An empty reply means failure
        // and comes back as an empty array, unlike the null returned for lookup failures above.
        result = TzApp.getInstance().execSecurely(result);
        if (result.length == 0) {
            AsmLog.e(TAG, "failed to securely tz-execute");
            result = new byte[0];
        }

        return result;
    }
}
