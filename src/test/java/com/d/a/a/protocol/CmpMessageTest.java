package com.d.a.a.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.d.a.a.cert.CertificateProcessor;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.cert.PublicKeyInfo;
import com.quaberex.client.core.cmp.RequestBuilder;
import com.quaberex.client.core.cmp.RequestParams;
import com.quaberex.client.core.cmp.ResponseVerifier;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.math.BigInteger;
import java.security.Signature;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIConfirmContent;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevRepContentBuilder;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.POPOSigningKey;
import org.junit.Test;

/**
 * The initialization request (code 0) as the CA reads it back, and the CA's MAC-protected answers
 * as the client checks them: wrong MAC, wrong nonce, an error body and cut bytes are refused.
 */
public class CmpMessageTest {
    private static final String PASSWORD = "1234567890";

    private final KeyPair keys;
    private final RequestParams params = new RequestParams();

    public CmpMessageTest() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        EncodableKey key = new EncodableKey() {
            public byte[] getEncoded() {
                return keys.getPrivate().getEncoded();
            }

            public String getKeyType() {
                return "NPKI";
            }
        };
        params.setUserName("00112233");
        params.setPassword(PASSWORD);
        params.setCertificate(new PublicKeyInfo(keys.getPublic(), key));
        params.setPrivateKey(key);
    }

    private byte[] answer(PKIMessage request, String password, byte[] recipNonce, PKIBody body) throws Exception {
        RequestBuilder ca = new RequestBuilder("ca", password);
        ca.setSenderName(" ");
        ca.setRecipientName(" ");
        ca.setProtectionAlgorithm(CMPObjectIdentifiers.passwordBasedMac);
        ca.setProtection(recipNonce);
        ca.setSignerInfo(body);
        return ca.buildMessage(true).getEncoded();
    }

    private void check(PKIMessage request, byte[] response) throws Exception {
        ResponseVerifier verifier = new ResponseVerifier(params);
        verifier.setRequestMessage(request);
        verifier.parseMessage(response);
        verifier.verifyResponse();
    }

    @Test
    public void initializationRequestParsesBackWithItsKeyAndProof() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        PKIMessage request = PKIMessage.getInstance(CmpMessage.create(0, params).buildFromParams(map).getEncoded());

        assertEquals(PKIBody.TYPE_INIT_REQ, request.getBody().getType());
        assertEquals(CMPObjectIdentifiers.passwordBasedMac, request.getHeader().getProtectionAlg().getAlgorithm());
        assertArrayEquals("00112233".getBytes(), request.getHeader().getSenderKID().getOctets());
        CertReqMsg msg = CertReqMessages.getInstance(request.getBody().getContent()).toCertReqMsgArray()[0];
        assertEquals(0, msg.getCertReq().getCertReqId().intValueExact());
        assertArrayEquals(keys.getPublic().getEncoded(), msg.getCertReq().getCertTemplate().getPublicKey().getEncoded());
        POPOSigningKey pop = (POPOSigningKey) msg.getPop().getObject();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(keys.getPublic());
        signature.update(pop.getPoposkInput().getEncoded());
        assertTrue(signature.verify(pop.getSignature().getBytes()));

        byte[] nonce = request.getHeader().getSenderNonce().getOctets();
        check(request, answer(request, PASSWORD, nonce, new PKIBody(PKIBody.TYPE_CONFIRM, new PKIConfirmContent())));
    }

    @Test
    public void answersThatFailTheirChecksAreRefused() throws Exception {
        PKIMessage request = CmpMessage.create(0, params).buildFromParams(new HashMap<>());
        byte[] nonce = request.getHeader().getSenderNonce().getOctets();
        PKIBody confirm = new PKIBody(PKIBody.TYPE_CONFIRM, new PKIConfirmContent());
        expectRefused(request, answer(request, "wrong", nonce, confirm), "protection verify failure!");
        expectRefused(request, answer(request, PASSWORD, new byte[] {1, 2, 3}, confirm), "Nonce Verify Failure!");
        PKIBody error = new PKIBody(PKIBody.TYPE_ERROR, new ErrorMsgContent(
                new PKIStatusInfo(PKIStatus.rejection, new PKIFreeText("unknown reference"))));
        expectRefused(request, answer(request, PASSWORD, nonce, error), "rejection: unknown reference\r\n");
        byte[] good = answer(request, PASSWORD, nonce, confirm);
        try {
            check(request, Arrays.copyOf(good, good.length - 5));
            fail("cut answer taken");
        } catch (Exception expected) {
        }
    }

    @Test
    public void errorAnswerNamesItsFailure() throws Exception {
        PKIMessage request = CmpMessage.create(0, params).buildFromParams(new HashMap<>());
        byte[] nonce = request.getHeader().getSenderNonce().getOctets();
        PKIBody error = new PKIBody(PKIBody.TYPE_ERROR, new ErrorMsgContent(new PKIStatusInfo(PKIStatus.rejection,
                new PKIFreeText("unknown reference"), new PKIFailureInfo(PKIFailureInfo.badRequest))));
        expectRefused(request, answer(request, PASSWORD, nonce, error), "rejection: badRequest, unknown reference\r\n");
    }

    @Test
    public void revocationRequestNamesTheCertificateBySerialAndSignedAnswersAreChecked() throws Exception {
        com.ellazo.security.EllazoProvider.addProvider();
        params.setSenderKey(CertificateProcessor.create().parse(certificate(keys)));
        HashMap<String, Object> map = new HashMap<>();
        map.put("ReasonFlag", ReasonFlags.keyCompromise);
        PKIMessage request = PKIMessage.getInstance(CmpMessage.create(11, params).buildFromParams(map).getEncoded());

        assertEquals(PKIBody.TYPE_REVOCATION_REQ, request.getBody().getType());
        ASN1Sequence details = ASN1Sequence.getInstance(ASN1Sequence.getInstance(
                RevReqContent.getInstance(request.getBody().getContent()).toASN1Primitive()).getObjectAt(0));
        assertEquals(BigInteger.valueOf(12345), CertTemplate.getInstance(details.getObjectAt(0)).getSerialNumber().getValue());
        assertEquals(new ReasonFlags(ReasonFlags.keyCompromise), ReasonFlags.getInstance(details.getObjectAt(1)));
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(request.getHeader());
        parts.add(request.getBody());
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(keys.getPublic());
        signature.update(new DERSequence(parts).getEncoded());
        assertTrue(signature.verify(request.getProtection().getBytes()));

        // the CA's answer, signed with the holder's key here
        RequestBuilder ca = new RequestBuilder();
        ca.setSenderName(" ");
        ca.setRecipientName(" ");
        ca.setProtectionAlgorithm(PKCSObjectIdentifiers.sha1WithRSAEncryption);
        ca.setProtection(request.getHeader().getSenderNonce().getOctets());
        ca.setSignerInfo(new PKIBody(PKIBody.TYPE_REVOCATION_REP,
                new RevRepContentBuilder().add(new PKIStatusInfo(PKIStatus.granted)).build()));
        byte[] answer = ca.buildSigned(params.getPrivateKey()).getEncoded();
        ResponseVerifier verifier = new ResponseVerifier(params);
        verifier.setRequestMessage(request);
        verifier.setVerifyKey(params.getSenderKey());
        verifier.parseMessage(answer);
        verifier.verifyResponse();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        verifier.setVerifyKey(CertificateProcessor.create().parse(certificate(generator.generateKeyPair())));
        try {
            verifier.verifyResponse();
            fail("answer signed by another key taken");
        } catch (IllegalStateException expected) {
            assertEquals("protection verify failure!", expected.getMessage());
        }
    }

    @Test
    public void signedRequestNamesTheAlgorithmItIsSignedWith() throws Exception {
        RequestBuilder builder = new RequestBuilder();
        builder.setSenderName(" ");
        builder.setRecipientName(" ");
        builder.setSignerInfo(new PKIBody(PKIBody.TYPE_CONFIRM, new PKIConfirmContent()));
        PKIMessage message = PKIMessage.getInstance(builder.buildSigned(params.getPrivateKey()).getEncoded());

        assertEquals(PKCSObjectIdentifiers.sha256WithRSAEncryption, message.getHeader().getProtectionAlg().getAlgorithm());
        ASN1EncodableVector parts = new ASN1EncodableVector();
        parts.add(message.getHeader());
        parts.add(message.getBody());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(keys.getPublic());
        signature.update(new DERSequence(parts).getEncoded());
        assertTrue(signature.verify(message.getProtection().getBytes()));
    }

    private static byte[] certificate(KeyPair pair) throws Exception {
        Date now = new Date();
        return new JcaX509v3CertificateBuilder(new X500Name("CN=CA,O=KICA,C=KR"), BigInteger.valueOf(12345), now,
                new Date(now.getTime() + 86400000L), new X500Name("CN=holder,O=KICA,C=KR"), pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
    }

    private void expectRefused(PKIMessage request, byte[] response, String message) throws Exception {
        try {
            check(request, response);
            fail("answer taken: " + message);
        } catch (IllegalStateException expected) {
            assertEquals(message, expected.getMessage());
        }
    }
}
