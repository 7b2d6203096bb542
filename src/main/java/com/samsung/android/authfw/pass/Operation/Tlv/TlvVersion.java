/*
 * Holds a single 16-bit version number as a TLV element tagged 10504. The value is written with
 * putUint16 and read back with getUint16.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvVersion implements Tlv {
    private static final short sTag = (short) 10504;

    private final Short version;

    private TlvVersion(Builder builder) {
        version = builder.version;
    }

    public TlvVersion(byte[] rawBytes) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, rawBytes);
        // The value is stored in a signed Short, so a wire value above 32767 can only be held as
        // its bit pattern. For example, 65535 is held as -1.
        version = decoder.getUint16();
    }

    public static Builder newBuilder(short version) {
        return new Builder(version);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putUint16(version)
                .encode();
    }

    /**
     * Unboxes the stored Short.
     */
    public short getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Fixed text keeps the version value out of string output.
        return "hidden field";
    }

    @Override
    public void validate() {
        if (null == version)
            throw new IllegalArgumentException("version is null");
    }

    public static final class Builder {
        private final Short version;

        private Builder(short version) {
            this.version = version;
        }

        public TlvVersion build() {
            TlvVersion returnValue = new TlvVersion(this);
            returnValue.validate();
            return returnValue;
        }
    }

}
