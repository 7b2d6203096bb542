/*
 * Wraps three nested TLV values (a pass code, a device key handle and a TUI state) under the outer
 * tag 0x3502, always in that order. Instances come either from newBuilder(...).build(), which
 * validates all three parts, or from the byte-array constructor, which only decodes them and does
 * not call validate(). encode() writes the parts in the same order the decoding constructor reads
 * them, so an encoded command decodes back to the same three parts.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvChangeProvisionCommand implements Tlv {
    private static final short sTag = 0x3502;
    private final TlvPassCode tlvPassCode;
    private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
    private final TlvTuiState tlvTuiState;

    private TlvChangeProvisionCommand(Builder builder) {
        tlvPassCode = builder.tlvPassCode;
        tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
        tlvTuiState = builder.tlvTuiState;
    }

    public TlvChangeProvisionCommand(byte[] encoding) {
        // The decoder is opened for this class's own tag, and the three getTlv() calls below take
        // the nested values in sequence, so their order must stay the same as the putValue calls
        // in encode().
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoding);
        tlvPassCode = new TlvPassCode(decoder.getTlv());
        tlvDeviceKeyHandle = new TlvDeviceKeyHandle(decoder.getTlv());
        tlvTuiState = new TlvTuiState(decoder.getTlv());
    }

    public static Builder newBuilder(TlvPassCode tlvPassCode, TlvDeviceKeyHandle tlvDeviceKeyHandle, TlvTuiState tlvTuiState) {
        return new Builder(tlvPassCode, tlvDeviceKeyHandle, tlvTuiState);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvPassCode.encode());
        encoder.putValue(tlvDeviceKeyHandle.encode());
        encoder.putValue(tlvTuiState.encode());
        return encoder.encode();
    }

    public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
        return tlvDeviceKeyHandle;
    }

    public TlvPassCode getTlvPassCode() {
        return tlvPassCode;
    }

    public TlvTuiState getTlvTuiState() {
        return tlvTuiState;
    }

    @Override
    public String toString() {
        // Returns fixed text so that logging an instance never shows the pass code or key handle.
        return "hidden field";
    }

    @Override
    public void validate() {
        // Each part is null-checked before its own validate() runs; the first missing or invalid
        // part throws, and later parts are not checked.
        if (tlvPassCode == null) {
            throw new IllegalArgumentException("tlvPassCode is null");
        }
        tlvPassCode.validate();
        if (tlvDeviceKeyHandle == null) {
            throw new IllegalArgumentException("tlvDeviceKeyHandle is null");
        }
        tlvDeviceKeyHandle.validate();
        if (tlvTuiState == null) {
            throw new IllegalArgumentException("tlvTuiState is null");
        }
        tlvTuiState.validate();
    }

    static public final class Builder {
        private final TlvPassCode tlvPassCode;
        private final TlvDeviceKeyHandle tlvDeviceKeyHandle;
        private final TlvTuiState tlvTuiState;

        private Builder(TlvPassCode tlvPassCode, TlvDeviceKeyHandle tlvDeviceKeyHandle, TlvTuiState tlvTuiState) {
            this.tlvPassCode = tlvPassCode;
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            this.tlvTuiState = tlvTuiState;
        }

        /**
         * Validation runs here before the command is returned, so a command from the builder never
         * has a null part.
         */
        public TlvChangeProvisionCommand build() {
            TlvChangeProvisionCommand tlvChangeProvisionCommand = new TlvChangeProvisionCommand(this);
            tlvChangeProvisionCommand.validate();
            return tlvChangeProvisionCommand;
        }
    }
}
