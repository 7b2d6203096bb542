/*
 * Raw HMAC key that keeps the caller's array without copying it; getEncoded hands out clones.
 */
package zenvetia.core.provider.hmac;

import zenvetia.core.javax.crypto.ZenveTiaSecretKey;

public class HMACSecretKey implements ZenveTiaSecretKey {
    private byte[] keyBytes;

    /**
     * The array is shared, so this also zeroes the array that was passed to the constructor.
     */
    public void doFinal() {
        int len = keyBytes.length;
        for(int i = 0; i < len; i++)
            keyBytes[i] = 0;
    }

    public HMACSecretKey(byte key[]) {
        keyBytes = key;
    }

    @Override
    public String getAlgorithm() {
        return new String("HMAC");
    }

    @Override
    public byte[] getEncoded() {
        return keyBytes.clone();
    }

    @Override
    public String getFormat() {
        return new String("RAW");
    }
}
