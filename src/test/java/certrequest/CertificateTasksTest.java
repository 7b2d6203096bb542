package certrequest;

import static app.protocol.LocalCa.certificate;
import static app.protocol.LocalCa.frame;
import static app.protocol.LocalCa.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.crypto.cert.CertificateRequestBuilder;
import app.protocol.ProtectedContentBuilder;
import app.protocol.ProtectionConfig;
import app.protocol.TcpClient;

import certificate.CertificateHolder;

import com.d.a.a.cert.EncodableKey;
import com.d.a.a.cert.PublicKeyInfo;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.RevRepContentBuilder;
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.crmf.CRMFObjectIdentifiers;
import org.bouncycastle.asn1.crmf.CertId;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.asn1.x509.Certificate;
import org.junit.Test;

import security.cert.GpkiCertificateFactory;

/**
 * KICA issue and update against a CA played on localhost: the ir carries the salt, with its double hash,
 * encrypted to the issuer certificate's key (the salt stays in the settings for the RValue); the
 * CA's ip gives the certificate to the callback and a confirmation follows. An ip whose recipNonce
 * does not repeat the request's senderNonce is refused before the callback hears of it. The kur names the
 * certificate it replaces and is signed with its key; a kup not signed by the issuer is refused.
 */
public class CertificateTasksTest {
    private static final String PASSWORD = "1234567890";

    /**
     * Runs the issue (MAC-protected answer) or, with an answer signer, the update (signed answer)
     * against a CA that echoes the request's nonce or not; returns the request the CA got.
     */
    private PKIMessage run(boolean echoNonce, KeyPair answerSigner, AtomicReference<Map> result,
            AtomicReference<PKIMessage> confirmation, ProtectionConfig config, KeyPair issuerPair, Certificate issued)
            throws Exception {
        CertificateHolder issuerCert = new GpkiCertificateFactory(1).createCertificate(
                certificate(issuerPair, "CN=CA,O=KICA,C=KR").getEncoded());
        AtomicReference<PKIMessage> ir = new AtomicReference<>();
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread caThread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                ir.set(read(in));
                ProtectedContentBuilder answer = new ProtectedContentBuilder(answerSigner == null ? PASSWORD : null);
                answer.sender = ProtectedContentBuilder.emptyName();
                answer.resetUnsignedAttrs();
                answer.setAlgorithm(answerSigner == null ? CMPObjectIdentifiers.passwordBasedMac
                        : PKCSObjectIdentifiers.sha256WithRSAEncryption);
                answer.senderNonce = new DEROctetString(new byte[] {9, 9, 9, 9});
                answer.recipNonce = echoNonce ? new DEROctetString(ir.get().getHeader().getSenderNonce().getOctets())
                        : new DEROctetString(new byte[] {1, 2, 3});
                answer.body = new PKIBody(answerSigner == null ? PKIBody.TYPE_INIT_REP : PKIBody.TYPE_KEY_UPDATE_REP,
                        new CertRepMessage(null,
                        new CertResponse[] {new CertResponse(new ASN1Integer(0), new PKIStatusInfo(PKIStatus.granted),
                                new CertifiedKeyPair(new CertOrEncCert(new CMPCertificate(issued))), null)}));
                out.write(frame((answerSigner == null ? answer.buildMacProtected()
                        : answer.buildSignedProtected(npki(answerSigner))).getEncoded()));
                out.flush();
                confirmation.set(read(in));
                out.write(frame(new byte[] {5, 0}));
                out.flush();
            } catch (Exception e) {
                // the client hung up after a refused answer
            }
        });
        caThread.start();

        TcpClient connection = new TcpClient("127.0.0.1", server.getLocalPort());
        connection.connect();
        try {
            protocol.ResultCallback callback = certs -> result.set((Map) certs);
            if (answerSigner == null) {
                CertEnrollTask task = new CertEnrollTask(0);
                task.session = config;
                task.issuerCert = issuerCert;
                task.connection = connection;
                task.lifeCycleEventHandlers.add(callback);
                task.execute();
            } else {
                CertRenewTask task = new CertRenewTask(1);
                task.session = config;
                task.issuerCert = issuerCert;
                task.connection = connection;
                task.lifeCycleEventHandlers.add(callback);
                task.execute();
            }
        } finally {
            connection.close();
            caThread.join(5000);
            server.close();
        }
        return ir.get();
    }

    private static EncodableKey npki(KeyPair pair) {
        return new EncodableKey() {
            public byte[] getEncoded() {
                return pair.getPrivate().getEncoded();
            }

            public String getKeyType() {
                return "NPKI";
            }
        };
    }

    private static ProtectionConfig config(KeyPair user) {
        EncodableKey key = npki(user);
        ProtectionConfig config = new ProtectionConfig();
        config.alias = "00112233";
        config.password = PASSWORD;
        config.algorithm = "";
        config.key = new PublicKeyInfo(user.getPublic(), key);
        return config;
    }

    @Test
    public void issueCarriesTheSaltToTheIssuerAndDeliversTheCertificate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair user = generator.generateKeyPair();
        KeyPair issuer = generator.generateKeyPair();
        Certificate issued = certificate(user, "CN=holder,O=KICA,C=KR");
        ProtectionConfig config = config(user);
        AtomicReference<Map> result = new AtomicReference<>();
        AtomicReference<PKIMessage> confirmation = new AtomicReference<>();

        PKIMessage ir = run(true, null, result, confirmation, config, issuer, issued);

        assertArrayEquals(issued.getEncoded(), ((CertificateHolder) result.get().get("signCert")).getEncoded());
        assertNull(result.get().get("kmCert"));
        assertEquals(PKIBody.TYPE_CONFIRM, confirmation.get().getBody().getType());
        assertArrayEquals(new byte[] {9, 9, 9, 9}, confirmation.get().getHeader().getRecipNonce().getOctets());

        // the third part of the request message: the salt and its double hash, for the issuer only
        ASN1Sequence attributes = ASN1Sequence.getInstance(ASN1Sequence.getInstance(
                CertReqMessages.getInstance(ir.getBody().getContent()).toCertReqMsgArray()[0].toASN1Primitive())
                .getObjectAt(2));
        AttributeTypeAndValue encryptedSalt = AttributeTypeAndValue.getInstance(attributes.getObjectAt(0));
        assertEquals(CertificateRequestBuilder.signedDataOid, encryptedSalt.getType());
        ASN1Sequence info = ASN1Sequence.getInstance(encryptedSalt.getValue());
        byte[] payload = ASN1OctetString.getInstance(
                ASN1TaggedObject.getInstance(info.getObjectAt(info.size() - 1)).getExplicitBaseObject()).getOctets();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, issuer.getPrivate());
        ASN1Sequence plain = ASN1Sequence.getInstance(rsa.doFinal(payload));
        assertArrayEquals(config.salt, DERBitString.getInstance(plain.getObjectAt(1)).getBytes());
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        byte[] hash = sha256.digest(sha256.digest(
                new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {new DERUTF8String(""),
                        new DERBitString(config.salt)}).getEncoded()));
        assertArrayEquals(hash, ASN1OctetString.getInstance(
                ASN1Sequence.getInstance(plain.getObjectAt(0)).getObjectAt(1)).getOctets());
    }

    @Test
    public void answerWithoutTheRequestNonceIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair user = generator.generateKeyPair();
        AtomicReference<Map> result = new AtomicReference<>();
        try {
            run(false, null, result, new AtomicReference<>(), config(user), generator.generateKeyPair(),
                    certificate(user, "CN=holder,O=KICA,C=KR"));
            fail("answer to another request taken");
        } catch (IllegalStateException expected) {
            assertEquals("Nonce Verify Failure!", expected.getMessage());
        }
        assertNull(result.get());
    }

    @Test
    public void updateIsSignedWithTheCurrentKeyAndTakesOnlyAnAnswerSignedByTheIssuer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair current = generator.generateKeyPair();
        KeyPair next = generator.generateKeyPair();
        KeyPair issuer = generator.generateKeyPair();
        Certificate issued = certificate(next, "CN=holder,O=KICA,C=KR");
        ProtectionConfig config = config(next);
        config.store = new GpkiCertificateFactory(1).createCertificate(
                certificate(current, "CN=holder,O=KICA,C=KR").getEncoded());
        config.provider = npki(current);
        AtomicReference<Map> result = new AtomicReference<>();
        AtomicReference<PKIMessage> confirmation = new AtomicReference<>();

        PKIMessage kur = run(true, issuer, result, confirmation, config, issuer, issued);

        assertArrayEquals(issued.getEncoded(), ((CertificateHolder) result.get().get("signCert")).getEncoded());
        assertNull(result.get().get("kmCert"));
        // the request names the certificate it replaces and is signed with that certificate's key
        AttributeTypeAndValue control = CertReqMessages.getInstance(kur.getBody().getContent())
                .toCertReqMsgArray()[0].getCertReq().getControls().toAttributeTypeAndValueArray()[0];
        assertEquals(CRMFObjectIdentifiers.id_regCtrl_oldCertID, control.getType());
        assertEquals(BigInteger.valueOf(7), CertId.getInstance(control.getValue()).getSerialNumber().getValue());
        java.security.Signature signature = java.security.Signature.getInstance("SHA256withRSA");
        signature.initVerify(current.getPublic());
        signature.update(new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {kur.getHeader(), kur.getBody()})
                .getEncoded());
        assertTrue(signature.verify(kur.getProtection().getBytes()));
        assertEquals(PKIBody.TYPE_CONFIRM, confirmation.get().getBody().getType());

        result.set(null);
        try {
            run(true, generator.generateKeyPair(), result, new AtomicReference<>(), config, issuer, issued);
            fail("answer signed by another key taken");
        } catch (IllegalStateException expected) {
            assertEquals("protection verify failure!", expected.getMessage());
        }
        assertNull(result.get());
    }

    @Test
    public void revocationCarriesSerialAndReasonAndAFailedStatusIsRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair current = generator.generateKeyPair();
        KeyPair issuer = generator.generateKeyPair();
        ProtectionConfig config = new ProtectionConfig();
        config.store = new GpkiCertificateFactory(1).createCertificate(
                certificate(current, "CN=holder,O=KICA,C=KR").getEncoded());
        config.provider = npki(current);
        AtomicReference<PKIMessage> rr = new AtomicReference<>();
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread caThread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                rr.set(read(new DataInputStream(socket.getInputStream())));
                ProtectedContentBuilder answer = new ProtectedContentBuilder((String) null);
                answer.sender = ProtectedContentBuilder.emptyName();
                answer.resetUnsignedAttrs();
                answer.setAlgorithm(PKCSObjectIdentifiers.sha256WithRSAEncryption);
                answer.recipNonce = new DEROctetString(rr.get().getHeader().getSenderNonce().getOctets());
                answer.body = new PKIBody(PKIBody.TYPE_REVOCATION_REP, new RevRepContentBuilder()
                        .add(new PKIStatusInfo(PKIStatus.granted))
                        .add(new PKIStatusInfo(PKIStatus.rejection, new PKIFreeText("unknown certificate"))).build());
                socket.getOutputStream().write(frame(answer.buildSignedProtected(npki(issuer)).getEncoded()));
            } catch (Exception e) {
                // the client hung up
            }
        });
        caThread.start();
        TcpClient connection = new TcpClient("127.0.0.1", server.getLocalPort());
        connection.connect();
        RevokeTask task = new RevokeTask(config);
        task.issuerCert = new GpkiCertificateFactory(1).createCertificate(
                certificate(issuer, "CN=CA,O=KICA,C=KR").getEncoded());
        task.connection = connection;
        task.reasonFlag = 1;
        try {
            task.execute();
            fail("rejected revocation taken");
        } catch (IllegalStateException expected) {
            assertEquals("rejection: unknown certificate", expected.getMessage().trim());
        } finally {
            connection.close();
            caThread.join(5000);
            server.close();
        }
        // RevDetails as RFC 2510 has it: the certificate template, then the reason flags
        ASN1Sequence details = ASN1Sequence.getInstance(
                ASN1Sequence.getInstance(rr.get().getBody().getContent()).getObjectAt(0));
        assertEquals(BigInteger.valueOf(7),
                CertTemplate.getInstance(details.getObjectAt(0)).getSerialNumber().getValue());
        assertArrayEquals(new ReasonFlags(1).getEncoded(), details.getObjectAt(1).toASN1Primitive().getEncoded());
    }
}
