/*
 * Handles identify and TLV commands for auth-service TEE authenticators when userVerification
 * names a single modality. The identify hooks treat only the exact value 2 as fingerprint. In that
 * case preProcessIdentify checks a 32-byte message with the AuthManager backend, and
 * postProcessIdentify wraps the message through TzApp. Any other value skips the check or strips a
 * 4-byte header. processTlv appends an attestation certificate to register commands and runs every
 * command through TzApp.execSecurely, with the Context as the only state.
 */
package com.samsung.android.authfw.asm.authenticator.op.cmd;

import android.content.Context;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.Authenticator;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorCommandOperation;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.asm.skpm.SkpmOperation;
import com.samsung.android.authfw.asm.skpm.SkpmStorage;
import com.samsung.android.authfw.trustzone.TzApp;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.internal.tag.cmdtlv.TlvRegisterCommand;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import app.trusted.AuthManager;

public class BoundTeeAuthServiceCommandOperation implements AuthenticatorCommandOperation {

    private static final String TAG = BoundTeeAuthServiceCommandOperation.class.getSimpleName();

    /**
     * This is the exact length required of a fingerprint message in both identify hooks.
     */
    private final short MESSAGE_SIZE = 32;

    private Context context;

    public BoundTeeAuthServiceCommandOperation(Context context) {
        this.context = context;
    }

    @Override
    public byte[] postProcessIdentify(int userVerification, byte[] message) {

        // fingerprint
        if (userVerification == 2) {
            // Only an exact match enters this path, so a combined value such as 0x12 goes to the
            // header-stripping code below.
            AsmLog.v(TAG, "postProcessIdentify for FingerprintHelper");
            if (MESSAGE_SIZE != message.length) {
                AsmLog.e(TAG, "Invalid message");
                return null;
            }
            // An empty array from TzApp signals failure. On success the first 4 bytes of the
            // wrapped object are dropped, so 40 bytes become 36.
            byte[] result = TzApp.getInstance().getWrappedObject(message);
            if (result.length == 0) {
                AsmLog.e(TAG, "getWrappedObject() failed");
                return null;
            }
            return Arrays.copyOfRange(result, 4, result.length);
        }

        // A non-fingerprint message comes back unchanged when empty. Otherwise it must be at least
        // 4 bytes long, and a 20-byte message returns its last 16.
        if (message.length == 0) {
            AsmLog.v(TAG, "message length is 0");
            return message;
        }

        return Arrays.copyOfRange(message, 4, message.length);
    }

    @Override
    public int preProcessIdentify(int userVerification, byte[] message) {

        // fingerprint
        if (userVerification == 2) {
            AsmLog.v(TAG, "preProcessIdentify for FingerprintHelper");
            // Returns 66 for a wrong length and 65 when the AuthManager backend rejects the data;
            // 64 is returned only when neither happens.
            if (MESSAGE_SIZE != message.length) {
                AsmLog.e(TAG, "Invalid message");
                return 66;
            }

            AuthManager auth = AuthManager.getInstance(context);
            if (!auth.backend.verifyData(message)) {
                AsmLog.e(TAG, "preProcessIdentify failed." + message.length);
                return 65;
            }
        } else {
            AsmLog.v(TAG, "preProcessIdentify for iris or face");
        }
        return 64;
    }

    @Override
    public byte[] processTlv (short commandId, byte[] commandTlv) {
        byte[] result;
        AsmLog.d(TAG, "org commandTlv length:"+commandTlv.length);
        // register command: append the attestation certificate
        if (commandId == (short)0x3402) {
            // The authenticator index from the register command selects both the Authenticator and
            // its AuthenticatorInfo. A miss at either step returns null, and nothing is sent to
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
                // The first extension whose raw id bytes equal the UTF-8 bytes of the marker turns
                // on aliMode.
                for (TlvExtension tlvExtension : tlvExtensionList) {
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
            String skpmKeyAlias = skpmOperation.getSkpmSavedKeyName(userVerification,
                 cryModAlg, isRoaming);

            // Stored certificates take precedence. The TzApp asset lookup takes aliMode rather
            // than the algorithm and runs only when storage returns null.
            cert = SkpmStorage.loadCertificate(skpmKeyAlias);
            if (cert == null) {
              AsmLog.d(TAG, "cert from asset");
              cert = TzApp.getInstance().getCertificate(userVerification, isRoaming, aliMode);

              if (cert == null) {
                  AsmLog.e(TAG, "certificate is null");
                  return null;
              }
            }

            // Command bytes come first and the certificate after, so a 100-byte command with a
            // 500-byte certificate yields 600 bytes.
            result = new byte[commandTlv.length+cert.length];
            System.arraycopy(commandTlv, 0, result, 0, commandTlv.length);
            System.arraycopy(cert, 0, result, commandTlv.length, cert.length);

        } else {
            result = commandTlv;
        }

        // All commands pass through TzApp here. An empty reply is a failure and is returned as an
        // empty array, while earlier lookup failures return null.
        result = TzApp.getInstance().execSecurely(result);
        if (result.length == 0) {
            AsmLog.e(TAG, "failed to securely tz-execute");
            result = new byte[0];
        }

        return result;
    }
}
