/*
 * Wraps raw DES key bytes: getEncoded hands out a copy, and doFinal zeroes the held array.
 */
package zenvetia.core.provider.cipher;

import zenvetia.core.javax.crypto.ZenveTiaSecretKey;

public class DESSecretKey implements ZenveTiaSecretKey {

    private byte key[];

    protected DESSecretKey(byte[] data) {

        // The array is kept by reference, so doFinal also clears the caller's array.
        key = data;
    }

    public void doFinal() {

        for (int i = 0, len = key.length; i < len; i++)
            key[i] = (byte) 0x00;
    }

    @Override
    public String getAlgorithm() {

        return new String("DES");
    }

    @Override
    public byte[] getEncoded() {

        return key.clone();
    }

    @Override
    public String getFormat() {

        return new String("RAW");
    }
}
