/*
 * Carries a hash digest as the raw value of a tag 0x2954 element. Instances come from the Builder,
 * whose build() rejects a null or empty array through validate(), or from the byte-array
 * constructor, which takes the decoded value as is without validating.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvHash implements Tlv {
    static private final short sTag = (short) 0x2954;

    // required item
    private final byte[] hash;

    // constructor
    private TlvHash(Builder builder) {
        this.hash = builder.getHash();
    }

    public TlvHash(byte[] message) {
        final TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, message);
        hash = tlvDecoder.getValue();
    }


    static public Builder newBuilder(byte[] hash) {
        return new Builder(hash);
    }

    @Override
    public byte[] encode() {
        final TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        // The bytes are written unchanged; nothing here checks the length against any particular
        // digest size.
        tlvEncoder.putValue(hash);
        return tlvEncoder.encode();
    }

    public byte[] getHash() {
        return hash;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (hash == null) {
            throw new IllegalArgumentException("hash is null");
        }
        // A zero-length array gets its own message, so an empty digest is told apart from a
        // missing one.
        if (hash.length == 0) {
            throw new IllegalArgumentException("hash is invalid");
        }
    }

    static public final class Builder {
        // required item
        private final byte[] hash;

        // constructor
        private Builder(byte[] hash) {
            this.hash = hash;
        }

        public TlvHash build() {
            TlvHash tlvHash = new TlvHash(this);
            tlvHash.validate();
            return tlvHash;
        }

        private byte[] getHash() {
            return hash;
        }
    }
}
