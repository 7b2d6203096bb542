package com.zenbevex.fido.crypto.params;

import java.math.BigInteger;

/**
 * KCDSA domain parameters: p = 2 * q * w + 1 with w the subgroup order, g a generator of order w,
 * and the seed and counter that let the generation be checked.
 */
public class KCDSAParameters
{
    private final BigInteger p;
    private final BigInteger w;
    private final BigInteger g;
    private final BigInteger q;
    private final KCDSAValidationParameters validation;

    public KCDSAParameters(BigInteger p, BigInteger w, BigInteger g, BigInteger q,
            KCDSAValidationParameters validation)
    {
        this.p = p;
        this.w = w;
        this.g = g;
        this.q = q;
        this.validation = validation;
    }

    public BigInteger getP()
    {
        return p;
    }

    public BigInteger getW()
    {
        return w;
    }

    public BigInteger getG()
    {
        return g;
    }

    public BigInteger getQ()
    {
        return q;
    }

    public KCDSAValidationParameters getValidationParameters()
    {
        return validation;
    }
}
