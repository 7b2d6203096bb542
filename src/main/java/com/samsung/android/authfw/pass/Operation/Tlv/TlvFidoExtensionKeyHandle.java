/*
 * Wraps one opaque, non-empty byte array as a TLV element with a fixed tag.
 * TlvFidoMakeDeregisterExtensionCommand matches the same tag value to detect this element as an
 * optional field, so the two must change together. The Builder validates on build, while decoding
 * does not.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

/**
 * fidoExtensionKeyHandle
 */
public class TlvFidoExtensionKeyHandle implements Tlv {
    // Attributes
    private final byte[] fidoExtensionKeyHandle;

    // TLV Fields
    private final static short sTag = 0x2937;

    // Constructors
    private TlvFidoExtensionKeyHandle(Builder builder) {
        this.fidoExtensionKeyHandle = builder.fidoExtensionKeyHandle;
    }

    public TlvFidoExtensionKeyHandle(byte[] tlv) {
        // No validation runs on decode, so the non-empty rule is enforced only if validate is
        // called later.
        this.fidoExtensionKeyHandle = TlvDecoder.newDecoder(sTag, tlv).getValue();
    }

    public static Builder newBuilder(byte[] fidoExtensionKeyHandle) {
        return new Builder(fidoExtensionKeyHandle);
    }

    // Overridden Methods
    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(fidoExtensionKeyHandle)
                .encode();
    }

    // Getters
    public byte[] getFidoExtensionKeyHandle() {
        // The internal array is returned as it is, so changes made by a caller reach encode.
        return fidoExtensionKeyHandle;
    }

    // Object Methods
    @Override
    public String toString() {
        return "hidden field";
    }

    // Validation Methods
    @Override
    public void validate() {
        // Null and empty arrays are rejected, and a length of one or more is accepted.
        if (fidoExtensionKeyHandle == null) {
            throw new IllegalArgumentException("fidoExtensionKeyHandle is null");
        } else if (fidoExtensionKeyHandle.length == 0) {
            throw new IllegalArgumentException("fidoExtensionKeyHandle is invalid");
        }
    }

    // Builder
    public final static class Builder {
        private final byte[] fidoExtensionKeyHandle;

        private Builder(byte[] fidoExtensionKeyHandle) {
            this.fidoExtensionKeyHandle = fidoExtensionKeyHandle;
        }

        /**
         * This method is the only caller of the private constructor, and it validates before
         * returning.
         */
        public TlvFidoExtensionKeyHandle build() {
            TlvFidoExtensionKeyHandle object = new TlvFidoExtensionKeyHandle(this);
            object.validate();
            return object;
        }
    }

}
