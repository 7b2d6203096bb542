package com.zenbevex.fido.jce.provider;

import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.ASN1Set;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The zenbevex JCA provider. Its RSA keys are the JCERSA* classes, "RSA" ciphers use PKCS#1 v1.5
 * padding and "DESMAC/Zero" is the DES CBC-MAC with zero padding; every other algorithm is
 * BouncyCastle's.
 */
public final class zenbevexProvider
    extends Provider
{
    private static final long serialVersionUID = 1L;

    public static final String PROVIDER = "zenbevex";

    private static final Provider BC = new BouncyCastleProvider();

    public zenbevexProvider()
    {
        super(PROVIDER, "1.0", "zenbevex security provider");
        putService(new Service(this, "KeyFactory", "RSA", RSAKeyFactory.class.getName(), null, null));
        putService(new Service(this, "KeyPairGenerator", "RSA", RSAKeyPairGenerator.class.getName(), null, null));
        putService(new Service(this, "Cipher", "RSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.CipherSpi$PKCS1v1_5Padding",
                java.util.Collections.singletonList("1.2.840.113549.1.1.1"), null));
        putService(new Service(this, "Mac", "DESMAC/Zero", "org.bouncycastle.jcajce.provider.symmetric.DES$CBCMAC", null, null));
    }

    public synchronized Service getService(String type, String algorithm)
    {
        Service s = super.getService(type, algorithm);
        return s != null ? s : BC.getService(type, algorithm);
    }

    public static void addZenbevexProvider()
    {
        addZenbevexProvider(false);
    }

    /**
     * Registers the provider once. isAsync registers it from a new thread, so the caller does not
     * wait for the provider's set-up.
     */
    public static void addZenbevexProvider(boolean isAsync)
    {
        Runnable add = new Runnable() {
            public void run()
            {
                synchronized (zenbevexProvider.class) {
                    if (Security.getProvider(PROVIDER) == null) {
                        Security.addProvider(new zenbevexProvider());
                    }
                }
            }
        };
        if (isAsync) {
            new Thread(add).start();
        } else {
            add.run();
        }
    }

    static JCERSAPrivateCrtKey toPrivateKey(byte[] pkcs8)
        throws InvalidKeySpecException
    {
        try {
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(pkcs8);
            ASN1Set attributes = info.getAttributes() == null ? null
                    : (ASN1Set)DERObject.fromPrimitive(info.getAttributes().toASN1Primitive());
            return new JCERSAPrivateCrtKey(RSAPrivateKey.getInstance(info.parsePrivateKey()), attributes);
        } catch (Exception e) {
            throw new InvalidKeySpecException("invalid RSA private key: " + e.getMessage());
        }
    }

    public static class RSAKeyFactory
        extends KeyFactorySpi
    {
        protected PublicKey engineGeneratePublic(KeySpec keySpec)
            throws InvalidKeySpecException
        {
            if (keySpec instanceof RSAPublicKeySpec) {
                RSAPublicKeySpec spec = (RSAPublicKeySpec)keySpec;
                return new JCERSAPublicKey(spec.getModulus(), spec.getPublicExponent());
            }
            if (keySpec instanceof X509EncodedKeySpec) {
                try {
                    org.bouncycastle.asn1.pkcs.RSAPublicKey key = org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(
                            SubjectPublicKeyInfo.getInstance(((X509EncodedKeySpec)keySpec).getEncoded()).parsePublicKey());
                    return new JCERSAPublicKey(key.getModulus(), key.getPublicExponent());
                } catch (Exception e) {
                    throw new InvalidKeySpecException("invalid RSA public key: " + e.getMessage());
                }
            }
            throw new InvalidKeySpecException("unknown KeySpec type: " + keySpec.getClass().getName());
        }

        protected PrivateKey engineGeneratePrivate(KeySpec keySpec)
            throws InvalidKeySpecException
        {
            if (keySpec instanceof PKCS8EncodedKeySpec) {
                return toPrivateKey(((PKCS8EncodedKeySpec)keySpec).getEncoded());
            }
            if (keySpec instanceof RSAPrivateCrtKeySpec) {
                RSAPrivateCrtKeySpec s = (RSAPrivateCrtKeySpec)keySpec;
                return new JCERSAPrivateCrtKey(new RSAPrivateKey(s.getModulus(), s.getPublicExponent(),
                        s.getPrivateExponent(), s.getPrimeP(), s.getPrimeQ(), s.getPrimeExponentP(),
                        s.getPrimeExponentQ(), s.getCrtCoefficient()), null);
            }
            throw new InvalidKeySpecException("unknown KeySpec type: " + keySpec.getClass().getName());
        }

        @SuppressWarnings("unchecked")
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> spec)
            throws InvalidKeySpecException
        {
            if (spec.isAssignableFrom(RSAPublicKeySpec.class) && key instanceof RSAPublicKey) {
                RSAPublicKey k = (RSAPublicKey)key;
                return (T)new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent());
            }
            if (spec.isAssignableFrom(RSAPrivateCrtKeySpec.class) && key instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey k = (RSAPrivateCrtKey)key;
                return (T)new RSAPrivateCrtKeySpec(k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(),
                        k.getPrimeP(), k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient());
            }
            if (spec.isAssignableFrom(X509EncodedKeySpec.class) && key instanceof PublicKey) {
                return (T)new X509EncodedKeySpec(key.getEncoded());
            }
            if (spec.isAssignableFrom(PKCS8EncodedKeySpec.class) && key instanceof PrivateKey) {
                return (T)new PKCS8EncodedKeySpec(key.getEncoded());
            }
            throw new InvalidKeySpecException("not implemented yet " + key + " " + spec);
        }

        protected Key engineTranslateKey(Key key)
            throws InvalidKeyException
        {
            if (key instanceof JCERSAPublicKey || key instanceof JCERSAPrivateCrtKey) {
                return key;
            }
            if (key instanceof RSAPublicKey) {
                return new JCERSAPublicKey(((RSAPublicKey)key).getModulus(), ((RSAPublicKey)key).getPublicExponent());
            }
            if (key instanceof RSAPrivateCrtKey) {
                return new JCERSAPrivateCrtKey((RSAPrivateCrtKey)key);
            }
            throw new InvalidKeyException("key type unknown");
        }
    }

    public static class RSAKeyPairGenerator
        extends KeyPairGeneratorSpi
    {
        private final KeyPairGenerator gen;

        public RSAKeyPairGenerator()
        {
            try {
                gen = KeyPairGenerator.getInstance("RSA", BC);
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        public void initialize(int keysize, SecureRandom random)
        {
            gen.initialize(keysize, random);
        }

        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
            throws InvalidAlgorithmParameterException
        {
            gen.initialize(params, random);
        }

        public KeyPair generateKeyPair()
        {
            KeyPair pair = gen.generateKeyPair();
            RSAPublicKey pub = (RSAPublicKey)pair.getPublic();
            return new KeyPair(new JCERSAPublicKey(pub.getModulus(), pub.getPublicExponent()),
                    new JCERSAPrivateCrtKey((RSAPrivateCrtKey)pair.getPrivate()));
        }
    }
}
