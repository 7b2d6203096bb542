package com.quaberex.client.cmp.protocol.request;

import static app.protocol.LocalCa.certificate;
import static app.protocol.LocalCa.frame;
import static app.protocol.LocalCa.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.cert.PublicKeyInfo;
import com.quaberex.client.core.cmp.RequestBuilder;
import com.quaberex.client.core.cmp.RequestParams;
import com.quaberex.client.core.cmp.SocketClient;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIConfirmContent;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.x509.Certificate;
import org.junit.Test;

/**
 * Certificate issue against a CA played on localhost: the request goes out framed, the CA's ip
 * answer gives the sign certificate and caPubs to the listener and a confirmation follows; a
 * rejection in the answer stops the request before the listener hears of it.
 */
public class DualCertRequestTest {
    private static final String PASSWORD = "1234567890";

    /** Runs the request against a CA that answers the ir with the given status; returns what the listener got. */
    private Map run(PKIStatusInfo status, AtomicReference<PKIMessage> confirmation) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair user = generator.generateKeyPair();
        Certificate issued = certificate(user, "CN=holder,O=KICA,C=KR");
        Certificate ca = certificate(generator.generateKeyPair(), "CN=CA,O=KICA,C=KR");
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread caThread = new Thread(() -> {
            try (Socket socket = server.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                PKIMessage request = read(in);
                RequestBuilder answer = new RequestBuilder("ca", PASSWORD);
                answer.setSenderName(" ");
                answer.setRecipientName(" ");
                answer.setProtectionAlgorithm(CMPObjectIdentifiers.passwordBasedMac);
                answer.setRecipientKid(new byte[] {9, 9, 9, 9});
                answer.setProtection(request.getHeader().getSenderNonce().getOctets());
                answer.setSignerInfo(new PKIBody(PKIBody.TYPE_INIT_REP, new CertRepMessage(
                        new CMPCertificate[] {new CMPCertificate(ca)},
                        new CertResponse[] {new CertResponse(new ASN1Integer(0),
                                status, new CertifiedKeyPair(new CertOrEncCert(new CMPCertificate(issued))), null)})));
                out.write(frame(answer.buildMessage(true).getEncoded()));
                out.flush();
                confirmation.set(read(in));
                out.write(frame(new PKIMessage(confirmation.get().getHeader(),
                        new PKIBody(PKIBody.TYPE_CONFIRM, new PKIConfirmContent())).getEncoded()));
                out.flush();
            } catch (Exception e) {
                // the client hung up after a refused answer
            }
        });
        caThread.start();

        EncodableKey key = new EncodableKey() {
            public byte[] getEncoded() {
                return user.getPrivate().getEncoded();
            }

            public String getKeyType() {
                return "NPKI";
            }
        };
        RequestParams params = new RequestParams();
        params.setUserName("00112233");
        params.setPassword(PASSWORD);
        params.setCertificate(new PublicKeyInfo(user.getPublic(), key));
        AtomicReference<Map> result = new AtomicReference<>();
        SocketClient connection = new SocketClient("127.0.0.1", server.getLocalPort());
        connection.connect();
        try {
            DualCertRequest request = new DualCertRequest(params);
            request.setConnection(connection);
            request.addListener(certs -> result.set((Map) certs));
            request.execute();
        } finally {
            connection.close();
            caThread.join(5000);
            server.close();
        }
        assertArrayEquals(issued.getEncoded(), ((CertificateInfo) result.get().get("signCert")).getEncoded());
        assertArrayEquals(new DERSequence(new CMPCertificate(ca)).getEncoded(),
                (byte[]) result.get().get("caPubs"));
        return result.get();
    }

    @Test
    public void issuedCertificateReachesTheListenerAndIsConfirmed() throws Exception {
        AtomicReference<PKIMessage> confirmation = new AtomicReference<>();
        run(new PKIStatusInfo(PKIStatus.granted), confirmation);
        assertEquals(PKIBody.TYPE_CONFIRM, confirmation.get().getBody().getType());
        assertArrayEquals(new byte[] {9, 9, 9, 9}, confirmation.get().getHeader().getRecipNonce().getOctets());
    }

    @Test
    public void rejectedAnswerStopsTheRequest() throws Exception {
        try {
            run(new PKIStatusInfo(PKIStatus.rejection, new PKIFreeText("duplicate request")), new AtomicReference<>());
            fail("rejected answer taken");
        } catch (IllegalStateException expected) {
            assertEquals("rejection: duplicate request", expected.getMessage());
        }
    }
}
