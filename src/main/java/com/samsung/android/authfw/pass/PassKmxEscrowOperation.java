/*
 * Runs the three credential-escrow steps (generate, pre-recover, recover) between JSON requests
 * and the secure-world app reached through TzApp, returning JSON on success and an empty string on
 * any failure. Each public step parses its JSON request, wraps the fields as TLV objects, and has
 * the secure world execute a command. It then checks the returned status code and required fields
 * before building the JSON response. Certificates enter as PEM and are converted to DER for the
 * TLV commands. Certificates coming back are DER and are converted to PEM for the response.
 * Generate and pre-recover pass a command generator to execSecurelyWithDeviceKey, while recover
 * encodes its command here and calls execSecurely directly.
 */
package com.samsung.android.authfw.pass;

import android.util.Base64;

import app.trusted.AuthManager;

import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.sdk.pass.message.KmxGenerateCredentialRequest;
import com.samsung.android.authfw.sdk.pass.message.KmxGenerateCredentialResponse;
import com.samsung.android.authfw.sdk.pass.message.KmxPreRecoverCredentialRequest;
import com.samsung.android.authfw.sdk.pass.message.KmxPreRecoverCredentialResponse;
import com.samsung.android.authfw.sdk.pass.message.KmxRecoverCredentialRequest;
import com.samsung.android.authfw.sdk.pass.message.KmxRecoverCredentialResponse;
import com.samsung.android.authfw.trustzone.DeviceAttestationKeySpec;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvByteArray;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvChallenge;
import com.samsung.android.authfw.trustzone.tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.trustzone.tlv.TlvEncryptedKey;
import com.samsung.android.authfw.trustzone.tlv.TlvGuid;
import com.samsung.android.authfw.trustzone.tlv.TlvKmxGenerateCredentialCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvKmxGenerateCredentialResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvKmxPreRecoverCredentialCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvKmxPreRecoverCredentialResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvKmxRecoverCredentialCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvKmxRecoverCredentialResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvPublicKey;
import com.samsung.android.authfw.trustzone.tlv.TlvSignature;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedData;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class PassKmxEscrowOperation {

    private static final String TAG = PassKmxEscrowOperation.class.getSimpleName();

    /**
     * All members are static, so the class is never instantiated.
     */
    private PassKmxEscrowOperation() {

    }

    // Called by the command generator to build the pre-recover command for the given key handle.
    public static byte[] buildPreRecoverCommand(AuthManager authManager, byte[] tag) {
        // Returns the encoded command, or an empty array if TLV encoding produced nothing.
        byte[] command = buildPreRecoverCommandBody(authManager, tag);
        return command;
    }

    // Called by the command generator to build the generate-credential command for the given key handle.
    public static byte[] buildGenerateCommand(TlvGuid tlvSaGuid, TlvByteArray tlvServiceName, TlvCertificate tlvHsmVerificationCert, TlvChallenge tlvChallenge, KmxGenerateCredentialRequest request, AuthManager authManager, byte[] tag) {
        // Returns an empty array when the SAK certificate cannot be parsed or encoding yields
        // nothing, rather than throwing.
        byte[] command = buildGenerateCommandBody(tlvSaGuid, tlvServiceName, tlvHsmVerificationCert, tlvChallenge, request, authManager, tag);
        return command;
    }

    /**
     * Parses the DER bytes as an X.509 certificate and re-encodes them, so invalid input throws
     * CertificateException instead of producing malformed PEM. Base64.DEFAULT breaks lines every
     * 76 characters and ends with a newline, which puts the END marker on its own line.
     */
    public static String convertDerToPem(byte[] der) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(der));

        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.encodeToString(certificate.getEncoded(), Base64.DEFAULT)
                + "-----END CERTIFICATE-----";

        PSLog.d(TAG,"der to pem:" + pem);

        return pem;
    }

    /**
     * CertificateFactory reads the PEM text from its UTF-8 bytes; the returned array is the
     * certificate's DER encoding. Input that is not a certificate throws CertificateException, and
     * a null string throws NullPointerException from getBytes.
     */
    public static byte[] convertPemToDer(String cert) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(cert.getBytes(StandardCharsets.UTF_8)));
        PSLog.d(TAG,"originCert:" + cert);
        PSLog.d(TAG, "convertedCert:" + Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
        return certificate.getEncoded();
    }

    /**
     * Callers must treat the empty string as failure: a non-zero status, a missing field and any
     * exception all produce it.
     */
    public static String generateCredential(String kmxRequestJson) {
        PSLog.d(TAG, "generateCredential start");
        try {
            KmxGenerateCredentialRequest request = KmxGenerateCredentialRequest.fromJson(kmxRequestJson);
            TlvGuid tlvSaGuid = TlvGuid.newBuilder(request.getSaGuid()).build();
            TlvByteArray tlvServiceName = TlvByteArray.newBuilder(request.getServiceName()).build();
            // The HSM certificate arrives as PEM, so a malformed one throws here and the outer
            // catch returns "".
            TlvCertificate tlvHsmVerificationCert = TlvCertificate.newBuilder(convertPemToDer(request.getHsmEncCredCert())).build();
            TlvChallenge tlvChallenge = TlvChallenge.newBuilder(request.getChallenge()).build();

            PassOperationCommandGenerator command = new PassOperationCommandGenerator(tlvSaGuid, tlvServiceName,tlvHsmVerificationCert, tlvChallenge, request, 2);
            TzApp tzApp = TzApp.getInstance();
            // The generate step is executed under the ECDSA P-384/SHA-384 device key spec, while
            // pre-recover uses the RSA-4096 OAEP spec.
            byte[] response = tzApp.execSecurelyWithDeviceKey(command, DeviceAttestationKeySpec.SECP384R1_SHA384withECDSA);
            // An empty response is turned into an exception so it takes the same catch path as
            // other failures.
            if (response.length == 0) throw new Exception("execSecurelyWithDrk() failed");

            TlvKmxGenerateCredentialResponse tlvKmxGenerateCredentialResponse = new TlvKmxGenerateCredentialResponse(response);
            // Only status 0 counts as success; any other value is logged and ends the call with
            // "".
            short statusCode = tlvKmxGenerateCredentialResponse.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                PSLog.e(TAG, "process failed : " + statusCode);
                return "";
            } else {
                // If a getter such as getTlvWrappedPkek() returns null, the chained call throws
                // NullPointerException, which the outer catch also turns into "".
                byte[] wrappedPkek = tlvKmxGenerateCredentialResponse.getTlvWrappedPkek().getWrappedKey();
                if (wrappedPkek == null || wrappedPkek.length == 0) {
                    PSLog.e(TAG, "wrappedPkek is null");
                    return "";
                }

                byte[] encryptedPkek = tlvKmxGenerateCredentialResponse.getTlvEncryptedPkek().getEncryptedKey();
                if (encryptedPkek == null || encryptedPkek.length == 0) {
                    PSLog.e(TAG, "encryptedPkek is null");
                    return "";
                }

                byte[] pkekSignature = tlvKmxGenerateCredentialResponse.getTlvPkekSignature().getSignature();
                if (pkekSignature == null || pkekSignature.length == 0) {
                    PSLog.e(TAG, "pkekSignature is null");
                    return "";
                }

                // Wrapped key, encrypted key, signature and at least one certificate are all
                // required; the first one missing stops the call with "".
                List<TlvCertificate> tlvCertificates = tlvKmxGenerateCredentialResponse.getTlvCertificates();
                if (tlvCertificates == null || tlvCertificates.size() == 0) {
                    PSLog.e(TAG, "tlvCertificates is null");
                    return "";
                }

                ArrayList<String> certificates = new ArrayList<>();
                // Keeps the certificate order from the response; one certificate that fails to
                // parse makes the whole call return "".
                for (TlvCertificate tlvCertificate : tlvCertificates) {
                    certificates.add(convertDerToPem(tlvCertificate.getCertificate()));
                }

                return KmxGenerateCredentialResponse.newBuilder(wrappedPkek, encryptedPkek, pkekSignature, certificates).build().toJson();
            }
        } catch (Exception e) {
            PSLog.e(TAG, "generateCredential key fail : "  + e.getMessage(), e);
            return "";
        }
    }

    /**
     * The GUID, service name, HSM certificate, challenge and key handle from tag are always
     * included. SAK certificate, signature and encoded public key are added only when the request
     * supplies them.
     */
    private static byte[] buildGenerateCommandBody(TlvGuid tlvSaGuid, TlvByteArray tlvServiceName, TlvCertificate tlvHsmVerificationCert, TlvChallenge tlvChallenge, KmxGenerateCredentialRequest request, AuthManager authManager, byte[] tag) {

        TlvKmxGenerateCredentialCommand.Builder builder = TlvKmxGenerateCredentialCommand.newBuilder(tlvSaGuid, tlvServiceName, tlvHsmVerificationCert, tlvChallenge, TlvDrkKeyHandle.newBuilder(tag).build());

        if(request.getSakCert() != null) {
            byte[] sakCert;
            try {
                sakCert = convertPemToDer(request.getSakCert());
            } catch (CertificateException e) {
                PSLog.e(TAG, "sak cert encoding fail");
                // A bad SAK certificate returns an empty command instead of throwing, so the
                // caller sees it the same way as an encoding failure.
                return new byte[0];
            }
            TlvCertificate tlvSakCert = TlvCertificate.newBuilder(sakCert).build();
            builder.setTlvSakCert(tlvSakCert);
        }

        if(request.getSignature() != null) {
            builder.setTlvSignature(TlvSignature.newBuilder(request.getSignature()).build());
        }

        if(request.getEncodedPublicKey() != null) {
            builder.setTlvEncodedPublicKey(TlvPublicKey.newBuilder(request.getEncodedPublicKey()).build());
        }

        byte[] tlvEncode = builder.build().encode();
        if (tlvEncode == null || tlvEncode.length == 0) {
            PSLog.e(TAG, "getting tlvKmxGenerateCredentialCommand failed");
            return new byte[0];
        }

        return tlvEncode;
    }

    /**
     * The pre-recover command carries only the key handle built from tag; the authManager argument
     * is not read here.
     */
    private static byte[] buildPreRecoverCommandBody(AuthManager authManager, byte[] tag) {
        TlvDrkKeyHandle tlvDrkKeyHandle = TlvDrkKeyHandle.newBuilder(tag).build();
        byte[] tlvEncode = TlvKmxPreRecoverCredentialCommand.newBuilder(tlvDrkKeyHandle).build().encode();
        if (tlvEncode == null || tlvEncode.length == 0) {
            PSLog.e(TAG, "getting tlvKmxPreRecoverCredentialCommand failed");
            return new byte[0];
        }

        return tlvEncode;
    }

    /**
     * Uses the same JSON-in/JSON-out contract as generateCredential, with "" for every failure.
     */
    public static String preRecoverCredential(String kmxRequestJson) {
        PSLog.d(TAG, "preRecoverCredential start");
        try {
            KmxPreRecoverCredentialRequest.fromJson(kmxRequestJson);
            // The generator is created without request data, because the pre-recover command is
            // built only from the key handle.
            KmxEscrowCommandGenerator command = new KmxEscrowCommandGenerator();
            TzApp tzApp = TzApp.getInstance();
            byte[] response = tzApp.execSecurelyWithDeviceKey(command, DeviceAttestationKeySpec.RSA4096_OAEPwithSHA1andMGF1PaddingSHA1);
            if (response.length == 0) throw new Exception("execSecurelyWithDrk() failed");

            TlvKmxPreRecoverCredentialResponse tlvKmxPreRecoverCredentialResponse = new TlvKmxPreRecoverCredentialResponse(response);
            short statusCode = tlvKmxPreRecoverCredentialResponse.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                PSLog.e(TAG, "process failed : " + statusCode);
                return "";
            } else {
                // Challenge, wrapped data and at least one certificate are each required before
                // the response JSON is built.
                byte[] challenge = tlvKmxPreRecoverCredentialResponse.getTlvChallenge().getChallenge();
                if (challenge == null || challenge.length == 0) {
                    PSLog.e(TAG, "challenge is null");
                    return "";
                }

                byte[] wrappedData = tlvKmxPreRecoverCredentialResponse.getTlvWrappedData().getWrappedData();
                if (wrappedData == null || wrappedData.length == 0) {
                    PSLog.e(TAG, "wrappedData is null");
                    return "";
                }

                List<TlvCertificate> tlvCertificates = tlvKmxPreRecoverCredentialResponse.getTlvCertificates();
                if (tlvCertificates == null || tlvCertificates.size() == 0) {
                    PSLog.e(TAG, "tlvCertificates is null");
                    return "";
                }

                ArrayList<String> certificates = new ArrayList<>();
                for (TlvCertificate tlvCertificate : tlvCertificates) {
                    certificates.add(convertDerToPem(tlvCertificate.getCertificate()));
                }

                return KmxPreRecoverCredentialResponse.newBuilder(challenge, wrappedData, certificates).build().toJson();
            }
        } catch (Exception e) {
            PSLog.e(TAG, "preRecoverCredential fail : " + e.getMessage(), e);
            return "";
        }
    }

    /**
     * The command is fully assembled and encoded here and sent with execSecurely, so no device-key
     * spec or command generator is involved.
     */
    public static String recoverCredential(String kmxRequestJson) {
        PSLog.d(TAG, "recoverCredential start");
        try {
            KmxRecoverCredentialRequest kmxRecoverCredentialRequest = KmxRecoverCredentialRequest.fromJson(kmxRequestJson);

            TlvEncryptedKey encryptedPkek = TlvEncryptedKey.newBuilder(kmxRecoverCredentialRequest.getEncryptedPkek()).build();

            TlvSignature tlvEncryptedPkekSignature = TlvSignature.newBuilder(kmxRecoverCredentialRequest.getEncryptedPkekSignature()).build();

            // A malformed HSM certificate throws CertificateException, which reaches the outer
            // catch. A malformed SAK certificate is caught by its own inner catch; both end in "".
            TlvCertificate hsmVerificationCert = TlvCertificate.newBuilder(convertPemToDer(kmxRecoverCredentialRequest.getHsmVerificationCert())).build();

            TlvWrappedData wrappedData = TlvWrappedData.newBuilder(kmxRecoverCredentialRequest.getWrappedData()).build();

            TlvKmxRecoverCredentialCommand.Builder builder = TlvKmxRecoverCredentialCommand.newBuilder(encryptedPkek, tlvEncryptedPkekSignature, hsmVerificationCert, wrappedData);

            // The SAK certificate is optional, as in the generate command.
            if (kmxRecoverCredentialRequest.getSakCert() != null) {
                byte[] sakCert;
                try {
                    sakCert = convertPemToDer(kmxRecoverCredentialRequest.getSakCert());
                } catch (CertificateException e) {
                    PSLog.e(TAG, "sak cert encoding fail");
                    return "";
                }
                TlvCertificate tlvSakCert = TlvCertificate.newBuilder(sakCert).build();
                builder.setTlvSakCert(tlvSakCert);
            }

            TlvKmxRecoverCredentialCommand tlvRecoverCredentialCommand = builder.build();
            byte[] tlvEncode = tlvRecoverCredentialCommand.encode();
            if (tlvEncode == null || tlvEncode.length == 0) {
                PSLog.e(TAG, "getting tlvProvisionKekCommand failed");
                return "";
            }

            TzApp tzApp = TzApp.getInstance();
            byte[] response = tzApp.execSecurely(tlvEncode);
            // Unlike the other two steps, an empty response is logged and returned directly rather
            // than thrown.
            if (response.length == 0) {
                PSLog.e(TAG, "failed to securely tz-execute");
                return "";
            }

            TlvKmxRecoverCredentialResponse tlvKmxRecoverCredentialResponse = new TlvKmxRecoverCredentialResponse(response);
            short statusCode = tlvKmxRecoverCredentialResponse.getTlvStatusCode().getStatusCode();
            if (statusCode != 0) {
                PSLog.e(TAG, "process failed : " + statusCode);
                return "";
            } else {
                // Only the wrapped key is returned; an empty or null value fails the call with "".
                byte[] wrappedPkek = tlvKmxRecoverCredentialResponse.getTlvWrappedPkek().getWrappedKey();
                if (wrappedPkek == null || wrappedPkek.length == 0) {
                    PSLog.e(TAG, "wrappedPkek is null");
                    return "";
                }

                return KmxRecoverCredentialResponse.newBuilder(wrappedPkek).build().toJson();
            }
        } catch (Exception e) {
            PSLog.e(TAG, "recoverCredential key fail : " + e.getMessage(), e);
            return "";
        }
    }
}
