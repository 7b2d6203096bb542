/*
 * HMAC engine over a 64-byte block; subclasses supply digest and digestLength. init builds the
 * pads and feeds the inner pad at once, so init must come before update. Each doFinal computes
 * H(outerPad || H(innerPad || data)), then feeds the inner pad again so the next message can use
 * the same key.
 */
package zenvetia.core.provider.hmac;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import zenvetia.core.javax.crypto.ZenveTiaDigest;
import zenvetia.core.javax.crypto.NonCloneable;

public abstract class HMACwithAnyMD extends NonCloneable {
    protected int digestLength;
    protected byte innerPadByte = 0x36;
    protected byte outerPadByte = 0x5c;
    protected byte innerPad[];
    protected byte outerPad[];
    protected ZenveTiaDigest digest;
    protected int blockLength = 64;

    public void update(byte b) {
        digest.update(b);
    }

    public void init(Key key, AlgorithmParameterSpec params)
            throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        innerPad = new byte[blockLength];
        outerPad = new byte[blockLength];
        byte encoded[] = key.getEncoded();
        byte curkey[] = null;
        digest.reset();
        // Keys over 64 bytes are hashed down first; shorter keys are used as they are.
        if(encoded.length > 64) {
            digest.engineUpdate(encoded, 0, encoded.length);
            digest.state = 1;
            curkey = digest.digest();
            digest.reset();
        } else {
            curkey = key.getEncoded();
        }

        // New pad arrays start zeroed, so a 16-byte key leaves bytes 16–63 as 0x36 and 0x5c after
        // the XOR loop.
        System.arraycopy(curkey, 0, innerPad, 0, curkey.length);
        System.arraycopy(curkey, 0, outerPad, 0, curkey.length);

        for(int i = 0; i < blockLength; i++) {
            innerPad[i] ^= innerPadByte;
            outerPad[i] ^= outerPadByte;
        }
        digest.update(innerPad);
    }

    public void doFinal(byte[] out, int outOff) {
        try {
            byte[] digestResult = digest.digest();

            digest.reset();

            digest.update(outerPad);
            digest.update(digestResult);

            byte[] result = digest.digest();
            digest.update(innerPad);
            // Only the first digestLength bytes are copied, so out needs that many bytes starting
            // at outOff.
            System.arraycopy(result, 0, out, outOff, digestLength);
        } catch(Exception e) {
            // Failures are rethrown here, while the no-argument doFinal prints them and returns
            // null.
            throw new IllegalStateException(e);
        }
    }

    public void update(byte b[], int offset, int len) {
        digest.update(b, offset, len);
    }

    public byte[] doFinal() {
        try {
            byte[] digestResult = digest.digest();

            digest.reset();

            digest.update(outerPad);
            digest.update(digestResult);

            byte[] result = digest.digest();
            digest.update(innerPad);
            return result;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void resetHmac() {
        digest.reset();
        // Before init there is no pad yet, so only the reset happens.
        if(innerPad != null) {
            digest.update(innerPad);
        }
    }

    public int getDigestLength() {
        return digestLength;
    }
}
