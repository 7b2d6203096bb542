/*
 * Wraps an access-control-list key handle as raw bytes in one TLV under sTag 10568, the same tag
 * the command and response parsers peek for before decoding it. Bytes come in through newBuilder
 * or a full encoded TLV, and go out through encode or the getter.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvClientAccessControlListKeyHandle implements Tlv {
    private static final short sTag = (short) 10568;
    private final byte[] clientAccessControlListKeyHandle;

    public static final class Builder {
        private final byte[] clientAccessControlListKeyHandle;

        private Builder(byte[] clientAccessControlListKeyHandle) {
            this.clientAccessControlListKeyHandle = clientAccessControlListKeyHandle;
        }

        public TlvClientAccessControlListKeyHandle build() {
            TlvClientAccessControlListKeyHandle instance = new TlvClientAccessControlListKeyHandle(this);
            instance.validate();
            return instance;
        }
    }

    private TlvClientAccessControlListKeyHandle(Builder builder) {
        this.clientAccessControlListKeyHandle = builder.clientAccessControlListKeyHandle;
    }

    public TlvClientAccessControlListKeyHandle(byte[] value) {
        // TlvDecoder rejects the input unless it begins with sTag and its 2-byte length equals the
        // input size minus 4; for example, a 20-byte input must declare a length of 16.
        this.clientAccessControlListKeyHandle = TlvDecoder.newDecoder(sTag, value).getValue();
    }

    public static Builder newBuilder(byte[] clientAccessControlListKeyHandle) {
        return new Builder(clientAccessControlListKeyHandle);
    }

    public byte[] encode() {
        TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        encoder.putValue(this.clientAccessControlListKeyHandle);
        return encoder.encode();
    }

    public byte[] getClientAccessControlListKeyHandle() {
        return this.clientAccessControlListKeyHandle;
    }

    public String toString() {
        return "hidden field";
    }

    public void validate() {
        // Null and zero-length handles are both rejected with one message. This runs on build and
        // when a command or response that contains the handle runs its own validate.
        if (this.clientAccessControlListKeyHandle == null || this.clientAccessControlListKeyHandle.length == 0) {
            throw new IllegalArgumentException("clientAccessControlListKeyHandle is invalid");
        }
    }
}
