/*
 * Wraps assertion data bytes as a single TLV element under tag 0x2961, created through a
 * validating builder or decoded from bytes.
 */
package com.samsung.android.authfw.trustzone.tlv;

public class TlvProvisionAssertionDek implements Tlv {
    private final byte[] assertionData;

    private TlvProvisionAssertionDek(Builder builder) {
        // List Data
        assertionData = builder.assertionData;
    }

    public TlvProvisionAssertionDek(byte[] tlv) {
        // Decoding stores whatever value the decoder returns without checking it; call validate to
        // apply the non-empty rule.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, tlv);
        // List data Decoding
        assertionData = decoder.getValue();
    }

    public static Builder newBuilder(
            byte[] assertionData
    ) {
        return new Builder(
                assertionData
        );
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // List data Encoding
        encoder.putValue(assertionData);
        return encoder.encode();
    }

    public byte[] getAssertionData() {
        return assertionData;
    }

    @Override
    public void validate() {
        // Null and zero-length arrays are rejected with the same message, so "null" here can also
        // mean empty; any positive length is accepted.
        if (assertionData == null || assertionData.length == 0) {
            throw new IllegalArgumentException("assertionData is null");
        }
    }

    public static final class Builder {
        private final byte[] assertionData;

        private Builder(
                byte[] assertionData
        ) {
            this.assertionData = assertionData;
        }

        public TlvProvisionAssertionDek build() {
            TlvProvisionAssertionDek object = new TlvProvisionAssertionDek(this);
            object.validate();
            return object;
        }
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    private static final short sTag = 0x2961;
}
