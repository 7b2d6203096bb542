package com.samsung.android.authfw.kpm.skpm.tlv;

import com.samsung.android.authfw.crosscuttingconcern.tlv.Tlv;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvDecoder;
import com.samsung.android.authfw.crosscuttingconcern.tlv.TlvEncoder;

/**
 * SkpmProvisiong TLV object.
 */
public class TlvSkpmProvisioningCommand implements Tlv {
    private static final short sTag = 0x3202;
    private final TlvKeyhandle tlvKeyhandle;

    private TlvSkpmProvisioningCommand(Builder builder) {
        // The builder accepts null here; build() rejects it through validate().
        this.tlvKeyhandle = Builder.extractTlvKeyhandle(builder);
    }

    /**
     * Creates a new instance of TlvSkpmProvisioningCommand using parameter bytes.
     *
     * @param bytes bytes to build the TlvSkpmProvisioningCommand object
     */
    public TlvSkpmProvisioningCommand(byte[] bytes) {
        // The payload is one nested key-handle TLV with its own tag.
        TlvDecoder decoder = TlvDecoder
                .newDecoder(sTag, bytes);
        // getTlv() hands over the nested TLV's full encoding, which TlvKeyhandle decodes again
        // against its own tag. No validate() runs on this path.
        this.tlvKeyhandle
                = new TlvKeyhandle(decoder.getTlv());
    }

    /**
     * Creates a new Builder object.
     * 
     * @param tlvKeyhandle Tlv KeyHandle object
     * @return newly created builder object
     */
    public static Builder newBuilder(TlvKeyhandle tlvKeyhandle) {
        return new Builder(tlvKeyhandle);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // The nested TLV's whole encoding goes in as this TLV's value, mirroring the getTlv() step
        // when decoding. A null tlvKeyhandle throws NullPointerException here.
        encoder.putValue(this.tlvKeyhandle.encode());
        return encoder.encode();
    }

    /**
     * Getter method.
     * 
     * @return tlvKeyHandle
     */
    public TlvKeyhandle getTlvKeyhandle() {
        return tlvKeyhandle;
    }

    @Override
    public String toString() {
        // The object contains hidden field.
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.tlvKeyhandle == null) {
            throw new IllegalArgumentException("tlvKeyhandle is null");
        }
        // Validation is passed on to the nested TLV, so build() also rejects a null or empty key
        // handle inside it.
        this.tlvKeyhandle.validate();
    }

    /**
     * Builder object.
     */
    public static final class Builder {
        private final TlvKeyhandle tlvKeyhandle;

        private Builder(TlvKeyhandle tlvKeyhandle) {
            this.tlvKeyhandle = tlvKeyhandle;
        }

        private static TlvKeyhandle extractTlvKeyhandle(Builder builder) {
            return builder.tlvKeyhandle;
        }

        /**
         * Creates a TlvSkpmProvisioningCommand object.
         * 
         * @return newly created TlvSkpmProvisioningCommand object
         */
        public TlvSkpmProvisioningCommand build() {
            TlvSkpmProvisioningCommand skpmProvisionintCommand
                    = new TlvSkpmProvisioningCommand(this);
            skpmProvisionintCommand.validate();
            return skpmProvisionintCommand;
        }
    }
}
