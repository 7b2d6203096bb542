package com.d.a.a.cert.impl;

import static org.junit.Assert.assertArrayEquals;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;

import org.junit.Test;

public class RawPrivateKeyTest {

    @Test
    public void encodesTheKeyItWasGiven() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PrivateKey key = generator.generateKeyPair().getPrivate();

        assertArrayEquals(key.getEncoded(), new RawPrivateKey(key).getEncoded());
    }
}
