/*
 * Holds a 16-bit version in a tagged element, written with putUint16 and read back with getUint16;
 * the builder path rejects a null version.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvVersion implements Tlv {
    private static final short sTag = 10504;

    /**
     * Boxed so validate can test for null; getVersion unboxes it.
     */
    private final Short version;

    private TlvVersion(Builder builder) {
        version = builder.version;
    }

    public static Builder newBuilder(short version) {
        return new Builder(version);
    }

    /**
     * Decoding does not call validate, so the value is kept exactly as getUint16 returns it.
     */
    public TlvVersion(byte[] data) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, data);
        version = decoder.getUint16();
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putUint16(version);
        return encoder.encode();
    }

    @Override
    public void validate() {
        if (version == null) {
            throw new IllegalArgumentException("version is null");
        }
    }

    public short getVersion() {
        return version;
    }

    public static final class Builder {
        private final Short version;

        private Builder(short version) {
            this.version = version;
        }

        /**
         * The builder stores a value boxed from a primitive short, so validate always passes on
         * this path.
         */
        public TlvVersion build() {
            final TlvVersion obj = new TlvVersion(this);
            obj.validate();
            return obj;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }
}
