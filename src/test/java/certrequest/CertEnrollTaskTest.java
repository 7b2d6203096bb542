package certrequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import java.util.Date;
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
import org.bouncycastle.asn1.crmf.AttributeTypeAndValue;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import security.cert.GpkiCertificateFactory;

/**
 * KICA issue against a CA played on localhost: the ir carries the salt, with its double hash,
 * encrypted to the issuer certificate's key (the salt stays in the settings for the RValue); the
 * CA's ip gives the certificate to the callback and a confirmation follows. An ip whose recipNonce
 * does not repeat the request's senderNonce is refused before the callback hears of it.
 */
public class CertEnrollTaskTest {
    private static final String PASSWORD = "1234567890";

    private static byte[] frame(byte[] message) {
        byte[] out = new byte[5 + message.length];
        int length = message.length + 1;
        out[0] = (byte) (length >>> 24);
        out[1] = (byte) (length >>> 16);
        out[2] = (byte) (length >>> 8);
        out[3] = (byte) length;
        System.arraycopy(message, 0, out, 5, message.length);
        return out;
    }

    private static PKIMessage read(DataInputStream in) throws Exception {
        int length = in.readInt();
        in.readByte();
        byte[] message = new byte[length - 1];
        in.readFully(message);
        return PKIMessage.getInstance(message);
    }

    private static Certificate certificate(KeyPair pair, String subject) throws Exception {
        Date now = new Date();
        return Certificate.getInstance(new JcaX509v3CertificateBuilder(new X500Name("CN=CA,O=KICA,C=KR"),
                BigInteger.valueOf(7), now, new Date(now.getTime() + 86400000L), new X500Name(subject), pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded());
    }

    /** Runs the issue against a CA that echoes the request's nonce or not; returns the ir the CA got. */
    private PKIMessage run(boolean echoNonce, AtomicReference<Map> result, AtomicReference<PKIMessage> confirmation,
            ProtectionConfig config, KeyPair issuerPair, Certificate issued) throws Exception {
        CertificateHolder issuerCert = new GpkiCertificateFactory(1).createCertificate(
                certificate(issuerPair, "CN=CA,O=KICA,C=KR").getEncoded());
        AtomicReference<PKIMessage> ir = new AtomicReference<>();
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread caThread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                ir.set(read(in));
                ProtectedContentBuilder answer = new ProtectedContentBuilder(PASSWORD);
                answer.sender = ProtectedContentBuilder.emptyName();
                answer.resetUnsignedAttrs();
                answer.setAlgorithm(CMPObjectIdentifiers.passwordBasedMac);
                answer.senderNonce = new DEROctetString(new byte[] {9, 9, 9, 9});
                answer.recipNonce = echoNonce ? new DEROctetString(ir.get().getHeader().getSenderNonce().getOctets())
                        : new DEROctetString(new byte[] {1, 2, 3});
                answer.body = new PKIBody(PKIBody.TYPE_INIT_REP, new CertRepMessage(null,
                        new CertResponse[] {new CertResponse(new ASN1Integer(0), new PKIStatusInfo(PKIStatus.granted),
                                new CertifiedKeyPair(new CertOrEncCert(new CMPCertificate(issued))), null)}));
                out.write(frame(answer.buildMacProtected().getEncoded()));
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
            CertEnrollTask task = new CertEnrollTask(0);
            task.session = config;
            task.issuerCert = issuerCert;
            task.connection = connection;
            task.lifeCycleEventHandlers.add((protocol.ResultCallback) certs -> result.set((Map) certs));
            task.execute();
        } finally {
            connection.close();
            caThread.join(5000);
            server.close();
        }
        return ir.get();
    }

    private static ProtectionConfig config(KeyPair user) {
        EncodableKey key = new EncodableKey() {
            public byte[] getEncoded() {
                return user.getPrivate().getEncoded();
            }

            public String getKeyType() {
                return "NPKI";
            }
        };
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

        PKIMessage ir = run(true, result, confirmation, config, issuer, issued);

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
            run(false, result, new AtomicReference<>(), config(user), generator.generateKeyPair(),
                    certificate(user, "CN=holder,O=KICA,C=KR"));
            fail("answer to another request taken");
        } catch (IllegalStateException expected) {
            assertEquals("Nonce Verify Failure!", expected.getMessage());
        }
        assertNull(result.get());
    }
}
