/*
 * Carries the encryption result: a status code and, when that code is zero, the encrypted data.
 * The builder path validates but treats the encrypted data as optional even on success. The byte[]
 * path reads the data only after a zero status and does not validate. encode follows the same
 * zero-status rule.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvKey32Iv16EncryptResponse implements Tlv {
    private static final short sTag = 14113;
    private final TlvStatusCode tlvStatusCode;
    private TlvEncryptedData tlvEncryptedData;

    public TlvEncryptedData getTlvEncryptedData() {
        return tlvEncryptedData;
    }
    public TlvStatusCode getTlvStatusCode() {
        return tlvStatusCode;
    }
    public static Builder newBuilder(TlvStatusCode tlvStatusCode) {
        return new Builder(tlvStatusCode);
    }

    private TlvKey32Iv16EncryptResponse(Builder builder) {
        this.tlvStatusCode = builder.tlvStatusCode;
        this.tlvEncryptedData = builder.tlvEncryptedData;
    }

    /**
     * The encrypted data is read only on a zero status. Otherwise tlvEncryptedData stays null.
     */
    public TlvKey32Iv16EncryptResponse(byte[] raw) {
        TlvDecoder d = TlvDecoder.newDecoder(sTag, raw);

        tlvStatusCode = new TlvStatusCode(d.getTlv());
        if (tlvStatusCode.getStatusCode() == 0) {
            this.tlvEncryptedData = new TlvEncryptedData(d.getTlv());

        }
    }

    @Override
    public byte[] encode() {
        TlvEncoder t = TlvEncoder.newEncoder(sTag);
        t.putValue(tlvStatusCode.encode());
        // On a non-zero status only the status element is written, matching the constructor's read
        // path.
        if (tlvStatusCode.getStatusCode() == 0) {
            t.putValue(tlvEncryptedData.encode());
        }
        return t.encode();
    }

    @Override
    public String toString() {
        return "hidden field";
    }

    @Override
    public void validate() {
        if (tlvStatusCode == null)
            throw new IllegalArgumentException("tlvStatusCode is null");
        tlvStatusCode.validate();
        if (tlvStatusCode.getStatusCode() == 0) {
            if(tlvEncryptedData != null) tlvEncryptedData.validate();
        }
    }

    public static final class Builder {
        private final TlvStatusCode tlvStatusCode;
        private TlvEncryptedData tlvEncryptedData;

        private Builder(TlvStatusCode tlvStatusCode) {
            this.tlvStatusCode = tlvStatusCode;
        }

        public Builder setTlvEncryptedData(TlvEncryptedData tlvEncryptedData) {
            this.tlvEncryptedData = tlvEncryptedData;
            return this;
        }

        public TlvKey32Iv16EncryptResponse build() {
            TlvKey32Iv16EncryptResponse t = new TlvKey32Iv16EncryptResponse(this);
            t.validate();
            return t;
        }

    }

}
