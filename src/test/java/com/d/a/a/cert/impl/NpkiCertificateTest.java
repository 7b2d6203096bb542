package com.d.a.a.cert.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.d.a.a.exception.CertDecodeException;
import com.quaberex.client.core.ProviderInstaller;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class NpkiCertificateTest {

    @Test
    public void decodesACertificateAndRefusesGarbage() throws Exception {
        ProviderInstaller.install();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=npki test,O=test,C=KR");
        byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(4660), new Date(0L),
                new Date(4102444800000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();

        NpkiCertificate certificate = new NpkiCertificate(der);
        assertArrayEquals(der, certificate.getEncoded());
        assertEquals(pair.getPublic(), certificate.getPublicKey());
        assertEquals("NPKI", certificate.getProviderType());

        try {
            new NpkiCertificate(new byte[] {0x30, 0x03, 0x02, 0x01});
            fail("decoded a truncated certificate");
        } catch (CertDecodeException expected) {
            // refused
        }
    }
}
