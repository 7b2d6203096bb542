package zenvetia.core.provider.cipher;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Single DES block cipher (8-byte blocks and keys), computed by BouncyCastle's DES engine.
 */
final class DES extends BlockCipher {

    private final DESEngine engine = new DESEngine();

    DES() {
        super(8);
    }

    @Override
    protected void initKey(Key key, boolean decrypt) throws InvalidKeyException {
        byte[] keyData = key.getEncoded();
        if (keyData == null || keyData.length != 8) {
            throw new InvalidKeyException("Invalid DES key length");
        }
        engine.init(!decrypt, new KeyParameter(keyData));
    }

    @Override
    protected void processBlock(byte[] source, int srcIdx, byte[] dest, int destIdx) {
        engine.processBlock(source, srcIdx, dest, destIdx);
    }
}
