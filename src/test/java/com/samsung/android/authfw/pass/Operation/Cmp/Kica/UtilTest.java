package com.samsung.android.authfw.pass.Operation.Cmp.Kica;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.protocol.ProtectedContentBuilder;
import app.protocol.ProtectionConfig;
import app.protocol.TcpClient;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.GenRepContent;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIConfirmContent;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The KICA issuer certificate comes from a genm on the operation's own connection: the CA (on this
 * machine) answers a genp whose first value is the certificate; any other answer is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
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

    private static Object fetch(PKIBody answerBody, PKIMessage[] request) throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread ca = new Thread(() -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] message = new byte[in.readInt() - 1];
                in.readByte();
                in.readFully(message);
                request[0] = PKIMessage.getInstance(message);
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
        Date now = new Date();
        Certificate caCert = Certificate.getInstance(new JcaX509v3CertificateBuilder(new X500Name("CN=CA,O=KICA,C=KR"),
                BigInteger.ONE, now, new Date(now.getTime() + 86400000L), new X500Name("CN=CA,O=KICA,C=KR"),
                issuer.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(issuer.getPrivate()))
                .getEncoded());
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
}
