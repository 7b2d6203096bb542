package com.samsung.android.authfw.pass.Operation.Cmp.Kica;

import static app.protocol.LocalCa.certificate;
import static app.protocol.LocalCa.frame;
import static app.protocol.LocalCa.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.protocol.ProtectedContentBuilder;
import app.protocol.ProtectionConfig;
import app.protocol.TcpClient;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.GenRepContent;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIConfirmContent;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.POPOSigningKey;
import org.bouncycastle.asn1.x509.Certificate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.samsung.android.authfw.pass.authentication.partner.CertificationToken;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.TlvGenerateKeyPairCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvGenerateKeyPairResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvPublicKey;
import com.samsung.android.authfw.trustzone.tlv.TlvSignCommand;
import com.samsung.android.authfw.trustzone.tlv.TlvSignResponse;
import com.samsung.android.authfw.trustzone.tlv.TlvSignature;
import com.samsung.android.authfw.trustzone.tlv.TlvStatusCode;
import com.samsung.android.authfw.trustzone.tlv.TlvWrappedPrivateKey;

import java.security.Signature;
import java.util.Arrays;

/**
 * The KICA issuer certificate comes from a genm on the operation's own connection: the CA (on this
 * machine) answers a genp whose first value is the certificate; any other answer is refused. The issue
 * operation's ir carries a proof of possession signed in the TEE with the key pair it made there.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private static final String PASSWORD = "1234567890";

    private static Object fetch(PKIBody answerBody, PKIMessage[] request) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread ca = new Thread(() -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                request[0] = read(in);
                ProtectedContentBuilder answer = new ProtectedContentBuilder(PASSWORD);
                answer.sender = ProtectedContentBuilder.emptyName();
                answer.resetUnsignedAttrs();
                answer.setAlgorithm(CMPObjectIdentifiers.passwordBasedMac);
                answer.body = answerBody;
                OutputStream out = socket.getOutputStream();
                out.write(frame(answer.buildMacProtected().getEncoded()));
                out.flush();
            } catch (Exception e) {
                // the client hung up
            }
        });
        ca.start();
        TcpClient connection = new TcpClient("127.0.0.1", server.getLocalPort());
        connection.connect();
        ProtectionConfig config = new ProtectionConfig();
        config.alias = "00112233";
        config.password = PASSWORD;
        config.algorithm = "";
        try {
            return new Util(null, connection, "unused").getIssuerCert(config);
        } catch (IllegalStateException e) {
            return e;
        } finally {
            connection.close();
            ca.join(5000);
            server.close();
        }
    }

    @Test
    public void issuerCertificateIsTheGenpFirstValueAndOtherAnswersAreRefused() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair issuer = generator.generateKeyPair();
        Certificate caCert = certificate(issuer, "CN=CA,O=KICA,C=KR");
        PKIMessage[] request = new PKIMessage[1];

        Object got = fetch(new PKIBody(PKIBody.TYPE_GEN_REP, new GenRepContent(new InfoTypeAndValue[] {
                new InfoTypeAndValue(CMPObjectIdentifiers.it_caProtEncCert, caCert)})), request);

        assertEquals(PKIBody.TYPE_GEN_MSG, request[0].getBody().getType());
        assertTrue(String.valueOf(got), got instanceof certificate.CertificateHolder);
        assertArrayEquals(caCert.getEncoded(), ((certificate.CertificateHolder) got).getEncoded());

        got = fetch(new PKIBody(PKIBody.TYPE_CONFIRM, PKIConfirmContent.getInstance(DERNull.INSTANCE)), request);
        if (!(got instanceof IllegalStateException)) {
            fail("answer of another type taken: " + got);
        }
        assertEquals("Illegal Response Code: TagNo = 19", ((IllegalStateException) got).getMessage());
    }

    /**
     * The pass trusted application, played for the test: it makes RSA key pairs bound to the nonce and
     * AVT of the request, and signs only with the key's own nonce and AVT.
     */
    @Implements(TzApp.class)
    public static class ShadowPassTa {
        static KeyPair pair;
        static byte[] wrapped;
        static byte[] binding;

        @Implementation
        protected byte[] execSecurely(byte[] command) throws Exception {
            if (command[0] == 0x08) {
                TlvGenerateKeyPairCommand generate = new TlvGenerateKeyPairCommand(command);
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                pair = generator.generateKeyPair();
                wrapped = java.util.UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
                binding = concat(generate.getTlvNonce().getNonce(), generate.getTlvAuthVerifyToken().getAuthVerifyToken());
                byte[] modulus = ((java.security.interfaces.RSAPublicKey) pair.getPublic()).getModulus().toByteArray();
                byte[] raw = concat(Arrays.copyOfRange(modulus, modulus.length - 256, modulus.length), new byte[] {1, 0, 1});
                return TlvGenerateKeyPairResponse.newBuilder(TlvStatusCode.newBuilder((short) 0).build())
                        .setTlvPublicKey(TlvPublicKey.newBuilder(raw).build())
                        .setTlvWrappedPrivateKey(TlvWrappedPrivateKey.newBuilder(wrapped).build()).build().encode();
            }
            TlvSignCommand sign = new TlvSignCommand(command);
            if (!Arrays.equals(wrapped, sign.getTlvWrappedPrivateKey().getWrappedPrivateKey()) || !Arrays.equals(binding,
                    concat(sign.getTlvNonce().getNonce(), sign.getTlvAuthVerifyToken().getAuthVerifyToken()))) {
                return TlvSignResponse.newBuilder(TlvStatusCode.newBuilder((short) 4).build()).build().encode();
            }
            Signature signer = Signature.getInstance(new String(sign.getTlvCryptoAlgorithm().getCryptoAlgorithm(),
                    StandardCharsets.UTF_8));
            signer.initSign(pair.getPrivate());
            signer.update(sign.getTlvPlainData().getPlainData());
            return TlvSignResponse.newBuilder(TlvStatusCode.newBuilder((short) 0).build())
                    .setTlvSignature(TlvSignature.newBuilder(signer.sign()).build()).build().encode();
        }

        private static byte[] concat(byte[] a, byte[] b) {
            byte[] out = Arrays.copyOf(a, a.length + b.length);
            System.arraycopy(b, 0, out, a.length, b.length);
            return out;
        }
    }

    /**
     * The KICA issue operation signs the ir's proof of possession in the TEE, with the key pair and
     * the nonce and AVT that it made it with: the signature verifies with the TEE key's public key.
     */
    @Test
    @Config(shadows = ShadowPassTa.class, instrumentedPackages = "com.samsung.android.authfw.trustzone")
    public void issueSignsTheProofOfPossessionInTheTee() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair issuer = generator.generateKeyPair();
        Certificate caCert = certificate(issuer, "CN=CA,O=KICA,C=KR");
        PKIMessage[] ir = new PKIMessage[1];
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread ca = new Thread(() -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (ir[0] == null) {
                    PKIMessage message = read(in);
                    ProtectedContentBuilder answer = new ProtectedContentBuilder(PASSWORD);
                    answer.sender = ProtectedContentBuilder.emptyName();
                    answer.resetUnsignedAttrs();
                    answer.setAlgorithm(CMPObjectIdentifiers.passwordBasedMac);
                    answer.body = new PKIBody(PKIBody.TYPE_GEN_REP, new GenRepContent(new InfoTypeAndValue[] {
                            new InfoTypeAndValue(CMPObjectIdentifiers.it_caProtEncCert, caCert)}));
                    if (message.getBody().getType() != PKIBody.TYPE_GEN_MSG) {
                        // the ir: kept, and refused
                        ir[0] = message;
                        answer.body = new PKIBody(PKIBody.TYPE_ERROR, new ErrorMsgContent(
                                new PKIStatusInfo(PKIStatus.rejection)));
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write(frame(answer.buildMacProtected().getEncoded()));
                    out.flush();
                }
            } catch (Exception e) {
                // the client hung up
            }
        });
        ca.start();
        String token = CertificationToken.newBuilder("app", "1", "user", "svc-event", 1, "samsung-event",
                new byte[] {1, 2, 3}).build().toJson();

        String[] result = new String[1];
        new IssueCertificate(1, (request, code, data) -> result[0] = code + " " + data, "SHA256withRSA", "00112233",
                PASSWORD, "127.0.0.1:" + server.getLocalPort(), new byte[] {7}, 1000, token).run();
        ca.join(5000);
        server.close();

        assertTrue(result[0], result[0].startsWith("64 "));
        POPOSigningKey pop = POPOSigningKey.getInstance(CertReqMessages.getInstance(ir[0].getBody().getContent())
                .toCertReqMsgArray()[0].getPop().getObject());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(ShadowPassTa.pair.getPublic());
        verifier.update(pop.getPoposkInput().getEncoded());
        assertTrue(verifier.verify(pop.getSignature().getOctets()));
    }
}
