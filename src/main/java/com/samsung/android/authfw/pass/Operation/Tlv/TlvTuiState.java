/*
 * Carries a 16-bit TUI-state value as a TLV element, read and written as an unsigned 16-bit
 * number.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvTuiState implements Tlv {
    private static final short sTag = (short) 0x2926;

    /**
     * No allowed set is enforced; validate only checks presence, so any 16-bit value is accepted.
     */
    private final Short useTui;

    private TlvTuiState(Builder builder) {
        this.useTui = builder.useTui;
    }

    public TlvTuiState(byte[] stream) {
        // Decoded values are stored without running validate.
        this.useTui = TlvDecoder.newDecoder(sTag, stream).getUint16();
    }

    public static Builder newBuilder(short useTui) {
        return new Builder(useTui);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putUint16(this.useTui).encode();
    }

    public short getUseTui() {
        return useTui;
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (this.useTui == null) {
            throw new IllegalArgumentException("useTui is null");
        }
    }

    public static final class Builder {
        private final Short useTui;

        /**
         * Autoboxed from a primitive, so a built instance always passes the null check.
         */
        private Builder(short useTui) {
            this.useTui = useTui;
        }

        public TlvTuiState build() {
            TlvTuiState tlvTuiState = new TlvTuiState(this);
            tlvTuiState.validate();
            return tlvTuiState;
        }
    }
}
