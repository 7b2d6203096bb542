/*
 * Holds a verify-passcode command as a tag 0x3503 element. A passcode and a TUI state are always
 * present, followed by any of three optional elements: a provision assertion, a server key handle
 * and a device key handle. The builder fixes the two required parts at creation and validates on
 * build. The byte constructor reads the required pair and then each optional element in a fixed
 * order. encode writes in that same order, and the decoder depends on it, because each optional
 * element is recognised only by checking the next tag.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvVerifyPassCodeCommand implements Tlv {

    private static final short sTag = (short) 0x3503;

    private final TlvPassCode tlvPassCode;
    private TlvProvisionAssertion tlvProvisionAssertion;
    private TlvServerKeyHandle tlvServerKeyHandle;
    private TlvDeviceKeyHandle tlvDeviceKeyHandle;
    private final TlvTuiState tlvTuiState;

    /**
     * The three optional setters may be called in any order, and each overwrites any earlier
     * value. build requires at least one of them to be set.
     */
    public static final class Builder {

        private final TlvPassCode tlvPassCode;
        private final TlvTuiState tlvTuiState;
        private TlvProvisionAssertion tlvProvisionAssertion;
        private TlvServerKeyHandle tlvServerKeyHandle;
        private TlvDeviceKeyHandle tlvDeviceKeyHandle;

        private Builder(TlvPassCode tlvPassCode, TlvTuiState tlvTuiState) {
            this.tlvPassCode = tlvPassCode;
            this.tlvTuiState = tlvTuiState;
        }

        public TlvVerifyPassCodeCommand build() {
            TlvVerifyPassCodeCommand that = new TlvVerifyPassCodeCommand(this);
            that.validate();
            return that;
        }

        public Builder setTlvDeviceKeyHandle(TlvDeviceKeyHandle tlvDeviceKeyHandle) {
            this.tlvDeviceKeyHandle = tlvDeviceKeyHandle;
            return this;
        }

        public Builder setTlvProvisionAssertion(TlvProvisionAssertion tlvProvisionAssertion) {
            this.tlvProvisionAssertion = tlvProvisionAssertion;
            return this;
        }

        public Builder setTlvServerKeyHandle(TlvServerKeyHandle tlvServerKeyHandle) {
            this.tlvServerKeyHandle = tlvServerKeyHandle;
            return this;
        }
    }

    private TlvVerifyPassCodeCommand(Builder builder) {
        this.tlvPassCode = builder.tlvPassCode;
        this.tlvProvisionAssertion = builder.tlvProvisionAssertion;
        this.tlvServerKeyHandle = builder.tlvServerKeyHandle;
        this.tlvDeviceKeyHandle = builder.tlvDeviceKeyHandle;
        this.tlvTuiState = builder.tlvTuiState;
    }

    /**
     * Each optional element is tested against the next tag in turn: 14598, then 10499, then 10500.
     * An element placed out of that order is missed by its check; for example, a device key handle
     * placed before a server key handle leaves the server handle null.
     */
    public TlvVerifyPassCodeCommand(byte[] value) {
        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, value);
        this.tlvPassCode = new TlvPassCode(tlvDecoder.getTlv());
        this.tlvTuiState = new TlvTuiState(tlvDecoder.getTlv());
        if (tlvDecoder.isTag((short) 14598)) {
            this.tlvProvisionAssertion = new TlvProvisionAssertion(tlvDecoder.getTlv());
        }
        if (tlvDecoder.isTag((short) 10499)) {
            this.tlvServerKeyHandle = new TlvServerKeyHandle(tlvDecoder.getTlv());
        }
        if (tlvDecoder.isTag((short) 10500)) {
            this.tlvDeviceKeyHandle = new TlvDeviceKeyHandle(tlvDecoder.getTlv());
        }
    }

    public static Builder newBuilder(TlvPassCode tlvPassCode, TlvTuiState tlvTuiState) {
        return new Builder(tlvPassCode, tlvTuiState);
    }

    /**
     * Optional elements are appended only when non-null, after the passcode and TUI state, in the
     * order the byte constructor tests for them.
     */
    @Override
    public byte[] encode() {
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tlvPassCode.encode());
        tlvEncoder.putValue(tlvTuiState.encode());

        if (tlvProvisionAssertion != null) {
            tlvEncoder.putValue(tlvProvisionAssertion.encode());
        }

        if (tlvServerKeyHandle != null) {
            tlvEncoder.putValue(tlvServerKeyHandle.encode());
        }

        if (tlvDeviceKeyHandle != null) {
            tlvEncoder.putValue(tlvDeviceKeyHandle.encode());
        }

        return tlvEncoder.encode();
    }

    public TlvDeviceKeyHandle getTlvDeviceKeyHandle() {
        return tlvDeviceKeyHandle;
    }

    public TlvPassCode getTlvPassCode() {
        return tlvPassCode;
    }

    public TlvProvisionAssertion getTlvProvisionAssertion() {
        return tlvProvisionAssertion;
    }

    public TlvServerKeyHandle getTlvServerKeyHandle() {
        return  tlvServerKeyHandle;
    }

    public TlvTuiState getTlvTuiState() {
        return tlvTuiState;
    }

    @Override
    public String toString() {
        // Returns fixed text so that the passcode never appears in string form.
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvPassCode == null) {
            throw new IllegalArgumentException("tlvPassCode is null");
        }
        tlvPassCode.validate();
        if (tlvTuiState == null) {
            throw new IllegalArgumentException("tlvTuiState is null");
        }
        tlvTuiState.validate();
        // Each present optional element is validated before the presence check below, so its own
        // error is reported first.
        if (tlvProvisionAssertion != null) {
            tlvProvisionAssertion.validate();
        }
        if (tlvServerKeyHandle != null) {
            tlvServerKeyHandle.validate();
        }
        if (tlvDeviceKeyHandle != null) {
            tlvDeviceKeyHandle.validate();
        }
        // At least one of the three optional elements must be present. A command with only a
        // passcode and TUI state is rejected with a generic message.
        if (tlvProvisionAssertion == null
                && tlvServerKeyHandle == null
                && tlvDeviceKeyHandle == null) {
            throw new IllegalArgumentException("argument is invalid");
        }
    }
}
