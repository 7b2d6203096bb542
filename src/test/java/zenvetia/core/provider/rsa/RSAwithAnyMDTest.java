package zenvetia.core.provider.rsa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;

import zenvetia.core.javax.crypto.SignatureBase;
import zenvetia.core.provider.ZenveTia;

public class RSAwithAnyMDTest {

    @Test
    public void signsAndVerifiesThroughTheProvider() throws Exception {
        KeyPair pair = providerKeyPair();
        byte[] data = "message to sign".getBytes("UTF-8");

        byte[] signature = sign(pair, data);

        SignatureBase verifier = SignatureBase.getInstance("SHA256withRSA", ZenveTia.PROVIDER_NAME);
        verifier.initVerify(pair.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(signature));

        verifier.initVerify(pair.getPublic());
        verifier.update("another message".getBytes("UTF-8"));
        assertFalse(verifier.verify(signature));
    }

    @Test
    public void signatureVerifiesWithThePlatform() throws Exception {
        KeyPair pair = providerKeyPair();
        byte[] data = "message to sign".getBytes("UTF-8");

        byte[] signature = sign(pair, data);

        Signature platform = Signature.getInstance("SHA256withRSA", "SunRsaSign");
        platform.initVerify(pair.getPublic());
        platform.update(data);
        assertTrue(platform.verify(signature));
    }

    @Test
    public void signsWithThePlatformsPrivateKey() throws Exception {
        ZenveTia.addProvider();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        byte[] data = "message to sign".getBytes("UTF-8");

        byte[] signature = sign(pair, data);

        SignatureBase verifier = SignatureBase.getInstance("SHA256withRSA", ZenveTia.PROVIDER_NAME);
        verifier.initVerify(pair.getPublic());
        verifier.update(data);
        assertTrue(verifier.verify(signature));
    }

    private static KeyPair providerKeyPair() {
        ZenveTia.addProvider();
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static byte[] sign(KeyPair pair, byte[] data) throws Exception {
        SignatureBase signer = SignatureBase.getInstance("SHA256withRSA", ZenveTia.PROVIDER_NAME);
        signer.initSign(pair.getPrivate());
        signer.update(data);
        return signer.sign();
    }
}
