/*
 * Wraps a key policy value as a tagged TLV element that holds an unsigned 32-bit integer. The
 * builder takes a primitive int, and validate requires that PolicyScheme.contains accepts the
 * value. The byte[] constructor reads the integer without that check.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import com.samsung.android.authfw.pass.common.PolicyScheme;

public class TlvKeyPolicy implements Tlv {
    private static final short sTag = 10562;
    /**
     * Stored boxed so that validate can test for null. The builder always supplies a value, so
     * null can only arise outside the builder.
     */
    private final Integer keyPolicy;

    /**
     * Unboxes the stored Integer into an int.
     */
    public int getKeyPolicy() {
        return keyPolicy;
    }
    public static Builder newBuilder(int keyPolicy) {
        return new Builder(keyPolicy);
    }

    private TlvKeyPolicy(Builder builder) {
        this.keyPolicy = builder.keyPolicy;
    }

    /**
     * Reads the integer with getUint32 and does not call validate, so the value has not yet been
     * checked against PolicyScheme.
     */
    public TlvKeyPolicy(byte[] raw) {
        TlvDecoder t = TlvDecoder.newDecoder(sTag, raw);
        this.keyPolicy = t.getUint32();
    }

    @Override
    public byte[] encode() {
        TlvEncoder t = TlvEncoder.newEncoder(sTag);
        // Written with putUint32, the same width the byte[] constructor reads.
        t.putUint32(keyPolicy);
        return t.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (keyPolicy == null)
            throw new IllegalArgumentException("keyPolicy is null");
        // Any value that PolicyScheme.contains rejects makes build throw "keyPolicy is invalid".
        if (!PolicyScheme.contains(keyPolicy))
            throw new IllegalArgumentException("keyPolicy is invalid");
    }

    public static final class Builder {
        private final Integer keyPolicy;

        private Builder(int keyPolicy) {
            this.keyPolicy = keyPolicy;
        }

        public TlvKeyPolicy build() {
            TlvKeyPolicy t = new TlvKeyPolicy(this);
            t.validate();
            return t;
        }
    }

}
