/*
 * Checks a received CMP PKIMessage: parse decodes it, then verifySignature checks its protection,
 * the echoed nonce and any error body, throwing on the first failure. The protection check picks a
 * password MAC or an RSA signature from the header's protection algorithm. The caller must set
 * authInfo before verifySignature for the nonce to be checked, and must set keyInfo for the
 * signature branch.
 */
package app.protocol;

import certificate.CertificateHolder;
import com.d.a.a.exception.CertProcessingException;
import com.quaberex.client.core.cmp.PkiStatusInfo;
import com.quaberex.client.core.cmp.ProtectedMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.security.cert.CertificateFactory;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

public final class ProtectedDataVerifier extends ProtectedMessage {
    /**
     * The request this message answers; while it is null, verifyNonce checks nothing.
     */
    public PKIMessage authInfo = null;

    /**
     * Certificate whose public key checks RSA signatures; its type must be NPKI, EPKI, HSM or
     * GPKI.
     */
    public CertificateHolder keyInfo = null;

    public PKIMessage protectedInfo;

    public ProtectedDataVerifier(ProtectionConfig protectionConfig) {
        super(protectionConfig.password, protectionConfig.password == null ? null : protectionConfig.password.getBytes());
    }

    public final void parse(byte[] data) throws IOException {
        ASN1Primitive primitive = ASN1Primitive.fromByteArray(data);
        // Any other ASN.1 type is rejected here, with the decoded object named in the message.
        if (!(primitive instanceof ASN1Sequence)) {
            throw new IllegalArgumentException("Invalid object: " + primitive);
        }
        this.protectedInfo = PKIMessage.getInstance(primitive);
    }

    public final void verifySignature() throws CertProcessingException {
        PKIHeader header = this.protectedInfo.getHeader();
        AlgorithmIdentifier algorithm = header.getProtectionAlg();
        // With no algorithm and no protection bytes, the message is never accepted: the nonce and
        // error checks run first, so a nonce mismatch or a failed error status is reported before
        // the generic failure is thrown. With no algorithm but protection bytes present, a MAC is
        // assumed.
        if (algorithm == null) {
            if (this.protectedInfo.getProtection() == null) {
                verifyNonce();
                // Body type 23 carries an error message; a non-zero status fails.
                checkError();
                throw new IllegalStateException("protection verify failure!");
            }
            verifyMac();
        } else if (algorithm.getAlgorithm().equals(CMPObjectIdentifiers.passwordBasedMac)) {
            verifyMac();
        } else if (algorithm.getAlgorithm().equals(PKCSObjectIdentifiers.sha256WithRSAEncryption)) {
            String type = this.keyInfo.getType();
            if (!type.equals("NPKI") && !type.equals("EPKI") && !type.equals("HSM") && !type.equals("GPKI")) {
                throw new IllegalStateException("not supported key type: ".concat(type));
            }
            // The OID is mapped to a JCA algorithm name, and the signature is checked over the
            // encoded header and body, not over the raw input bytes.
            String algorithmName = new DefaultAlgorithmNameFinder().getAlgorithmName(algorithm.getAlgorithm());
            byte[] content = encodeProtectedParts(header, this.protectedInfo.getBody());
            boolean verified;
            try {
                Signature verifier = Signature.getInstance(algorithmName);
                // The public key comes from re-parsing keyInfo's encoding as an X.509 certificate.
                verifier.initVerify(CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(this.keyInfo.getEncoded())).getPublicKey());
                verifier.update(content);
                verified = verifier.verify(this.protectedInfo.getProtection().getBytes());
            } catch (GeneralSecurityException e) {
                throw new CertProcessingException(e);
            }
            if (!verified) {
                throw new IllegalStateException("protection verify failure!");
            }
            System.out.println("Signature Verify Success!");
        } else {
            throw new IllegalArgumentException("cannot supported protection algorithm. oid=" + algorithm.getAlgorithm().getId());
        }

        // Reached only after the protection check passed, so the nonce and error status are judged
        // on a message whose protection matched.
        verifyNonce();
        checkError();
    }

    private void checkError() {
        PKIBody body = this.protectedInfo.getBody();
        // Only error bodies carry a status that is checked here; other body types pass.
        if (body.getType() == PKIBody.TYPE_ERROR) {
            new PkiStatusInfo(ErrorMsgContent.getInstance(body.getContent()).getPKIStatusInfo()).throwIfFailed();
        }
    }

    /**
     * Recomputes the MAC over the parsed header and body and compares it with the protection bits
     * byte by byte; differing lengths fail at once, e.g. 20 expected bytes against 32 received
     * never enter the loop.
     */
    public final void verifyMac() throws CertProcessingException {
        byte[] expected = computeMac(protectedInfo.getHeader(), protectedInfo.getBody());
        byte[] actual = this.protectedInfo.getProtection().getBytes();

        boolean matches = expected.length == actual.length;

        for (int i = 0; matches && i < expected.length; i++) {
            if (expected[i] != actual[i]) {
                matches = false;
            }
        }
        if (matches) {
            System.out.println("Mac Verify Success!");
        } else {
            throw new IllegalStateException("protection verify failure!");
        }
    }

    public final void verifyNonce() {
        PKIMessage request = this.authInfo;
        if (request != null) {
            // The answer's recipNonce must repeat the request's senderNonce.
            if (request.getHeader().getSenderNonce() != null) {
                byte[] sent = request.getHeader().getSenderNonce().getOctets();
                // An absent recipNonce counts as empty, so a 16-byte sent nonce with no recipNonce
                // fails on length.
                byte[] received = this.protectedInfo.getHeader().getRecipNonce() == null ? new byte[0]
                        : this.protectedInfo.getHeader().getRecipNonce().getOctets();

                boolean matches = sent.length == received.length;
                for (int i = 0; matches && i < sent.length; i++) {
                    if (sent[i] != received[i]) {
                        matches = false;
                    }
                }
                if (matches) {
                    System.out.println("Nonce Verify Success!");
                } else {
                    throw new IllegalStateException("Nonce Verify Failure!");
                }
            }
        }
    }
}
