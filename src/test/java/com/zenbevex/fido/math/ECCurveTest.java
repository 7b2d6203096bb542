package com.zenbevex.fido.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;

import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.junit.Test;

/**
 * Point decoding over GF(p): a compressed point must give back the y of the uncompressed one.
 */
public class ECCurveTest {

    private static void roundTrip(String name) {
        X9ECParameters params = CustomNamedCurves.getByName(name);
        org.bouncycastle.math.ec.ECPoint g = params.getG().multiply(BigInteger.valueOf(12345)).normalize();
        ECCurve.Fp curve = new ECCurve.Fp(params.getCurve().getField().getCharacteristic(),
                params.getCurve().getA().toBigInteger(), params.getCurve().getB().toBigInteger());

        ECPoint full = curve.decodePoint(g.getEncoded(false));
        ECPoint compressed = curve.decodePoint(g.getEncoded(true));
        assertEquals(g.getAffineXCoord().toBigInteger(), compressed.getX().toBigInteger());
        assertEquals(g.getAffineYCoord().toBigInteger(), compressed.getY().toBigInteger());
        assertEquals(full.getY().toBigInteger(), compressed.getY().toBigInteger());
    }

    @Test
    public void compressedPointsDecodeAndBadPrefixIsRefused() {
        roundTrip("secp256r1"); // p = 3 mod 4
        roundTrip("secp224r1"); // p = 1 mod 4

        X9ECParameters params = CustomNamedCurves.getByName("secp256r1");
        byte[] encoded = params.getG().getEncoded(false);
        encoded[0] = 5;
        try {
            new ECCurve.Fp(params.getCurve().getField().getCharacteristic(),
                    params.getCurve().getA().toBigInteger(), params.getCurve().getB().toBigInteger()).decodePoint(encoded);
            fail("prefix 5 accepted");
        } catch (RuntimeException expected) {
        }
    }
}
