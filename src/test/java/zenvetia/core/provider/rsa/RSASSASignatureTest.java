package zenvetia.core.provider.rsa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import org.junit.Test;

/** The module's PKCS#1 signatures against the platform's. */
public class RSASSASignatureTest {

    private static final byte[] DATA = "pkcs#1 signature".getBytes();

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    @Test
    public void pkcs1v15MatchesThePlatform() throws Exception {
        KeyPair pair = keyPair();
        RSASSA_PKCS1_V1_5withSHA2 signer = new RSASSA_PKCS1_V1_5withSHA2();
        signer.initSign(pair.getPrivate());
        signer.update(DATA, 0, DATA.length);
        byte[] signature = signer.sign();

        Signature platform = Signature.getInstance("SHA256withRSA");
        platform.initVerify(pair.getPublic());
        platform.update(DATA);
        assertTrue(platform.verify(signature));

        RSASSA_PKCS1_V1_5withSHA2 verifier = new RSASSA_PKCS1_V1_5withSHA2();
        verifier.initVerify(pair.getPublic());
        verifier.update(DATA, 0, DATA.length - 1);
        assertFalse(verifier.verify(signature));
    }

    @Test
    public void pssMatchesThePlatform() throws Exception {
        KeyPair pair = keyPair();
        PSSParameterSpec spec = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);

        RSASSAwithSHA2 signer = new RSASSAwithSHA2();
        signer.initSign(pair.getPrivate());
        signer.update(DATA, 0, DATA.length);
        byte[] signature = signer.sign();
        Signature platform = Signature.getInstance("RSASSA-PSS");
        platform.setParameter(spec);
        platform.initVerify(pair.getPublic());
        platform.update(DATA);
        assertTrue(platform.verify(signature));

        platform.initSign(pair.getPrivate());
        platform.update(DATA);
        byte[] platformSignature = platform.sign();
        RSASSAwithSHA2 verifier = new RSASSAwithSHA2();
        verifier.initVerify(pair.getPublic());
        verifier.update(DATA, 0, DATA.length);
        assertTrue(verifier.verify(platformSignature));

        platformSignature[10] ^= 1;
        verifier.initVerify(pair.getPublic());
        verifier.update(DATA, 0, DATA.length);
        assertFalse(verifier.verify(platformSignature));
    }
}
