package com.zenbevex.fido.cmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zenbevex.fido.api.ApiException;
import com.zenbevex.fido.spass.SpassHandler;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CMPObjectIdentifiers;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.GenRepContent;
import org.bouncycastle.asn1.cmp.InfoTypeAndValue;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Certificate issue over CMP against a CA played by the test (BouncyCastle's own CMP classes):
 * the client's messages must parse, and the CA's answer must carry the MAC of the shared secret.
 */
public class CmpManagerTest {
    private static final String SECRET = "123456";

    private static KeyPair caKeys;
    private static X509Certificate caCert;
    private static X509Certificate kmCert;

    /** The device key holder: a software RSA key. */
    static class KeyHolder implements SpassHandler {
        KeyPair pair;

        public RSAPublicKeySpec generateKeyPair() {
            pair = rsa();
            RSAPublicKey pub = (RSAPublicKey) pair.getPublic();
            return new RSAPublicKeySpec(pub.getModulus(), pub.getPublicExponent());
        }

        public byte[] getVidRandom(byte[] rawVidRandom) {
            return rawVidRandom;
        }

        public byte[] sign(byte[] certId, byte[] data) {
            try {
                Signature s = Signature.getInstance("SHA256withRSA");
                s.initSign(pair.getPrivate());
                s.update(data);
                return s.sign();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static KeyPair rsa() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static X509Certificate cert(String subject, PublicKey key, PrivateKey signer) throws Exception {
        Date now = new Date();
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                new X500Name("CN=Test CA,O=Test,C=KR"), BigInteger.valueOf(now.getTime()), now,
                new Date(now.getTime() + 86400000L), new X500Name(subject), key)
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
    }

    @BeforeClass
    public static void ca() throws Exception {
        caKeys = rsa();
        caCert = cert("CN=Test CA,O=Test,C=KR", caKeys.getPublic(), caKeys.getPrivate());
        kmCert = cert("CN=Test KM,O=Test,C=KR", rsa().getPublic(), caKeys.getPrivate());
    }

    private static PKIHeaderBuilder header() {
        return new PKIHeaderBuilder(2, new GeneralName(GeneralName.rfc822Name, "ca"),
                new GeneralName(GeneralName.rfc822Name, "user"));
    }

    private static byte[] genp() throws Exception {
        PKIHeaderBuilder h = header();
        h.setFreeText(new PKIFreeText("key_size=2048$user_notice=test"));
        GenRepContent rep = new GenRepContent(new InfoTypeAndValue[] {
                new InfoTypeAndValue(CMPObjectIdentifiers.it_caProtEncCert, Certificate.getInstance(caCert.getEncoded())),
                new InfoTypeAndValue(CMPObjectIdentifiers.it_caProtEncCert, Certificate.getInstance(kmCert.getEncoded())) });
        return new PKIMessage(h.build(), new PKIBody(PKIBody.TYPE_GEN_REP, rep)).getEncoded();
    }

    /** The CA's initialization response, protected by the DES MAC of macSecret. */
    private static byte[] ip(byte[] clientNonce, X509Certificate issued, String macSecret) throws Exception {
        PKIHeaderBuilder hb = header();
        hb.setSenderNonce(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        hb.setRecipNonce(clientNonce);
        PKIHeader h = hb.build();
        CertResponse resp = new CertResponse(new ASN1Integer(0), new PKIStatusInfo(PKIStatus.granted),
                new CertifiedKeyPair(new CertOrEncCert(new CMPCertificate(Certificate.getInstance(issued.getEncoded())))), null);
        PKIBody b = new PKIBody(PKIBody.TYPE_INIT_REP, new CertRepMessage(
                new CMPCertificate[] {new CMPCertificate(Certificate.getInstance(caCert.getEncoded()))},
                new CertResponse[] {resp}));

        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] key = Arrays.copyOf(sha1.digest(sha1.digest(("aaaaabbbbb" + macSecret).getBytes())), 8);
        Mac mac = Mac.getInstance("DESMAC", new BouncyCastleProvider());
        mac.init(new SecretKeySpec(key, "DES"));
        byte[] protection = mac.doFinal(new DERSequence(new ASN1Encodable[] {h, b}).getEncoded());
        return new PKIMessage(h, b, new DERBitString(protection)).getEncoded();
    }

    private static void assertRefused(int code, byte[] answer, CmpManager m, boolean finish) {
        try {
            if (finish) {
                m.finishCertIssue(answer);
            } else {
                m.requestCertIssue(answer);
            }
            fail("answer accepted");
        } catch (ApiException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    @Test
    public void issueRoundTripAndRefusals() throws Exception {
        KeyHolder holder = new KeyHolder();
        CmpManager m = new CmpManager();
        m.setSpassHandler(holder);
        m.init();

        PKIMessage genm = PKIMessage.getInstance(m.initCertIssue(" user01 ", SECRET));
        assertEquals(PKIBody.TYPE_GEN_MSG, genm.getBody().getType());
        assertArrayEquals("user01".getBytes(), genm.getHeader().getSenderKID().getOctets());

        byte[] genp = genp();
        assertRefused(13313, Arrays.copyOf(genp, genp.length - 5), m, false);

        PKIMessage ir = PKIMessage.getInstance(m.requestCertIssue(genp));
        assertEquals(PKIBody.TYPE_INIT_REQ, ir.getBody().getType());
        RSAPublicKey requested = (RSAPublicKey) holder.pair.getPublic();
        org.bouncycastle.asn1.pkcs.RSAPublicKey inTemplate = org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(
                CertReqMessages.getInstance(ir.getBody().getContent()).toCertReqMsgArray()[0]
                        .getCertReq().getCertTemplate().getPublicKey().parsePublicKey());
        assertEquals(requested.getModulus(), inTemplate.getModulus());
        byte[] clientNonce = ir.getHeader().getSenderNonce().getOctets();
        assertEquals(128, clientNonce.length);

        X509Certificate issued = cert("CN=user01,O=Test,C=KR", holder.pair.getPublic(), caKeys.getPrivate());
        assertRefused(13313, ip(clientNonce, issued, "654321"), m, true);
        assertRefused(13313, ip(new byte[128], issued, SECRET), m, true);

        PKIMessage conf = PKIMessage.getInstance(m.finishCertIssue(ip(clientNonce, issued, SECRET)));
        assertEquals(PKIBody.TYPE_CONFIRM, conf.getBody().getType());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, conf.getHeader().getRecipNonce().getOctets());
        assertArrayEquals(issued.getEncoded(), m.getCert().getEncoded());
    }
}
