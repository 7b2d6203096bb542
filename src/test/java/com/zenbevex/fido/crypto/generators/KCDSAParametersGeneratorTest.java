package com.zenbevex.fido.crypto.generators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenbevex.fido.crypto.params.KCDSAParameters;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.junit.Test;

public class KCDSAParametersGeneratorTest {

    @Test
    public void generatedParametersHoldTheirRelations() {
        KCDSAParametersGenerator generator = new KCDSAParametersGenerator();
        generator.init(1024, 160, new SecureRandom());
        KCDSAParameters params = generator.generateParameters();

        BigInteger p = params.getP();
        BigInteger w = params.getW();
        assertEquals(1024, p.bitLength());
        assertEquals(160, w.bitLength());
        assertEquals(p, params.getQ().multiply(w).shiftLeft(1).add(BigInteger.ONE));
        assertTrue(p.isProbablePrime(40) && w.isProbablePrime(40));
        assertEquals(BigInteger.ONE, params.getG().modPow(w, p));
        assertTrue(!params.getG().equals(BigInteger.ONE));
    }

    @Test
    public void unsupportedSizesGiveNoParameters() {
        KCDSAParametersGenerator generator = new KCDSAParametersGenerator();
        generator.init(1000, 160, new SecureRandom());
        assertNull(generator.generateParameters());
    }
}
