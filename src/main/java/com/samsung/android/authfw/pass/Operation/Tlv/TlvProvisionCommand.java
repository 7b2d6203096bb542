/*
 * Builds and parses the provision command under tag 0x3501: a pass code, a DRK key handle and a
 * TUI state, always in that order. Its layout matches the change-provision command except for the
 * outer tag and the key-handle type. newBuilder(...).build() runs validate(), which rejects any
 * null part and then calls each part's own validate(); the byte-array constructor only decodes.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvProvisionCommand implements Tlv {
    private static final short sTag = 0x3501;
    private final TlvPassCode tlvPassCode;
    private final TlvDrkKeyHandle tlvDrkKeyHandle;
    private final TlvTuiState tlvTuiState;

    private TlvProvisionCommand(Builder builder) {
        tlvPassCode = builder.tlvPassCode;
        tlvDrkKeyHandle = builder.tlvDrkKeyHandle;
        tlvTuiState = builder.tlvTuiState;
    }

    public TlvProvisionCommand(byte[] encoding) {
        // The three getTlv() calls consume nested values in sequence, so reordering them, or the
        // putValue calls in encode(), breaks round-tripping.
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoding);
        tlvPassCode = new TlvPassCode(decoder.getTlv());
        tlvDrkKeyHandle = new TlvDrkKeyHandle(decoder.getTlv());
        tlvTuiState = new TlvTuiState(decoder.getTlv());
    }

    public static Builder newBuilder(TlvPassCode tlvPassCode, TlvDrkKeyHandle tlvDrkKeyHandle, TlvTuiState tlvTuiState) {
        return new Builder(tlvPassCode, tlvDrkKeyHandle, tlvTuiState);
    }

    @Override
    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(tlvPassCode.encode());
        encoder.putValue(tlvDrkKeyHandle.encode());
        encoder.putValue(tlvTuiState.encode());
        return encoder.encode();
    }

    public TlvDrkKeyHandle getTlvDrkKeyHandle() {
        return tlvDrkKeyHandle;
    }

    public TlvPassCode getTlvPassCode() {
        return tlvPassCode;
    }

    public TlvTuiState getTlvTuiState() {
        return tlvTuiState;
    }

    @Override
    public String toString() {
        // Returns fixed text so that logging never exposes the pass code or key handle.
        return "hidden field";
    }

    @Override
    public void validate() {
        // Checks run in field order and stop at the first part that is null or invalid.
        if (tlvPassCode == null) {
            throw new IllegalArgumentException("tlvPassCode is null");
        }
        tlvPassCode.validate();
        if (tlvDrkKeyHandle == null) {
            throw new IllegalArgumentException("tlvDrkKeyHandle is null");
        }
        tlvDrkKeyHandle.validate();
        if (tlvTuiState == null) {
            throw new IllegalArgumentException("tlvTuiState is null");
        }
        tlvTuiState.validate();
    }

    static public final class Builder {
        private final TlvPassCode tlvPassCode;
        private final TlvDrkKeyHandle tlvDrkKeyHandle;
        private final TlvTuiState tlvTuiState;

        private Builder(TlvPassCode tlvPassCode, TlvDrkKeyHandle tlvDrkKeyHandle, TlvTuiState tlvTuiState) {
            this.tlvPassCode = tlvPassCode;
            this.tlvDrkKeyHandle = tlvDrkKeyHandle;
            this.tlvTuiState = tlvTuiState;
        }

        /**
         * Validation happens here, so a command obtained from the builder always has all three
         * parts.
         */
        public TlvProvisionCommand build() {
            TlvProvisionCommand tlvProvisionCommand = new TlvProvisionCommand(this);
            tlvProvisionCommand.validate();
            return tlvProvisionCommand;
        }
    }
}
