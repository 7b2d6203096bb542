package com.samsung.android.authfw.pass.Operation.Cmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class P7VerifyTest {

    private static final byte[] CONTENT = "pass p7 content".getBytes(StandardCharsets.UTF_8);

    private static byte[] signed() throws Exception {
        return signed(true);
    }

    private static byte[] signed(boolean withCertificate) throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        X500Name name = new X500Name("CN=signer,O=zenbevex");
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate());
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000),
                name, kp.getPublic()).build(signer);
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()), cert));
        if (withCertificate) {
            gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        }
        return gen.generate(new CMSProcessableByteArray(CONTENT), true).getEncoded();
    }

    @Test
    public void givesTheSignedContentWhenTheSignatureHolds() throws Exception {
        P7Verify verify = new P7Verify(signed(), null);
        assertArrayEquals(CONTENT, verify.getPlainData());
        assertEquals(BigInteger.ONE, verify.getX509Certificate().getSerialNumber());
    }

    @Test
    public void givesNothingForABrokenSignatureOrNoSignedData() throws Exception {
        byte[] p7 = signed();
        p7[p7.length - 1] ^= 0x01; // last byte of the signature value
        assertEquals(0, new P7Verify(p7, null).getPlainData().length);
        assertEquals(0, new P7Verify(new byte[] {0x30, 0x03, 0x02, 0x01, 0x01}, null).getPlainData().length);
        assertEquals(0, new P7Verify(new byte[0], null).getPlainData().length);
    }

    @Test
    public void givesNothingWhenTheSignerCertificateIsNotEmbedded() throws Exception {
        assertEquals(0, new P7Verify(signed(false), null).getPlainData().length);
    }
}
