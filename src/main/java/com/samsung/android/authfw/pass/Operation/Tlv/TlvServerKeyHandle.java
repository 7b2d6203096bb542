/*
 * Wraps a server key handle as raw bytes under a single tag: the byte constructor extracts the
 * value, and encode() writes it back under that tag.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

public class TlvServerKeyHandle implements Tlv {

    private static final short sTag = 10499;
    private final byte[] serverKeyHandle;

    private TlvServerKeyHandle(Builder builder) {
        this.serverKeyHandle = builder.serverKeyHandle;
    }

    public TlvServerKeyHandle(byte[] encoded) {
        TlvDecoder decoder = TlvDecoder.newDecoder(sTag, encoded);
        serverKeyHandle = decoder.getValue();
    }

    public static Builder newBuilder(byte[] serverKeyHandle) {
        return new Builder(serverKeyHandle);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag).putValue(serverKeyHandle).encode();
    }

    public byte[] getServerKeyHandle() {
        return serverKeyHandle;
    }

    @Override
    public String toString() {
        // The fixed text keeps the handle bytes out of string output.
        return "hidden field";
    }
    @Override
    public void validate() {
        // Null and zero-length handles share one message here. build() calls this check, but the
        // byte constructor does not.
        if (serverKeyHandle == null || serverKeyHandle.length == 0) {
            throw new IllegalArgumentException("serverKeyHandle is invalid");
        }
    }

    public static final class Builder {
        private final byte[] serverKeyHandle;

        /**
         * The constructor is private, so newBuilder is the entry point, and the array is held as
         * given until build().
         */
        private Builder(byte[] serverKeyHandle) {
            this.serverKeyHandle = serverKeyHandle;
        }

        public TlvServerKeyHandle build() {
            TlvServerKeyHandle tlv = new TlvServerKeyHandle(this);
            tlv.validate();
            return tlv;
        }
    }
}
