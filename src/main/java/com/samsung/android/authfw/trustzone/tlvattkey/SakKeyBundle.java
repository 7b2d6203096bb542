/*
 * Joins five attestation-key TLVs into one byte array, each TLV laid out one after another with no
 * outer tag or length. The bundle requires all five parts: newBuilder takes them together, and
 * build calls validate. Validate rejects a null part and then calls each part's own validate.
 * Encode asks each part to encode itself through TlvEncoder and copies out only the bytes that
 * were written.
 */
package com.samsung.android.authfw.trustzone.tlvattkey;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * SAK Key Bundle
 * <pre>
 * Payload structure:
 *  KeyType
 *  KeySpec
 *  SakServiceKeyhandle
 *  SakCertificate
 *  SakServiceCertificate
 * </pre>
 */
public class SakKeyBundle {

    /**
     * All five fields are final and set once from the Builder, and build validates them, so encode
     * can call them without null checks.
     */
    private final TlvKeyType tlvKeyType;
    private final TlvKeySpec tlvKeySpec;
    private final TlvSakServiceKeyhandle tlvSakServiceKeyhandle;
    private final TlvSakCertificate tlvSakCertificate;
    private final TlvSakServiceCertificate tlvSakServiceCertificate;

    private SakKeyBundle(Builder builder) {
        tlvKeyType = builder.tlvKeyType;
        tlvKeySpec = builder.tlvKeySpec;
        tlvSakServiceKeyhandle = builder.tlvSakServiceKeyhandle;
        tlvSakCertificate = builder.tlvSakCertificate;
        tlvSakServiceCertificate = builder.tlvSakServiceCertificate;
    }

    public static Builder newBuilder(TlvKeyType tlvKeyType,
                                     TlvKeySpec tlvKeySpec,
                                     TlvSakServiceKeyhandle tlvSakServiceKeyhandle,
                                     TlvSakCertificate tlvSakCertificate,
                                     TlvSakServiceCertificate tlvSakServiceCertificate) {

        return new Builder(tlvKeyType,
                tlvKeySpec,
                tlvSakServiceKeyhandle,
                tlvSakCertificate,
                tlvSakServiceCertificate);
    }

    /**
     * Encode this object.
     *
     * @return The encoded byte array from this object.
     */
    public byte[] encode() {
        // A fixed 10240-byte scratch buffer. If the five encodings together are larger,
        // ByteBuffer.put throws BufferOverflowException. The byte order has no effect here because
        // only byte arrays are put.
        ByteBuffer buffer = ByteBuffer.allocate(10240).order(ByteOrder.LITTLE_ENDIAN);

        // This order of puts is the output layout: key type, key spec, service keyhandle,
        // certificate, service certificate. Swapping two lines changes the bytes that are
        // produced.
        buffer.put(tlvKeyType.encode());
        buffer.put(tlvKeySpec.encode());
        buffer.put(tlvSakServiceKeyhandle.encode());
        buffer.put(tlvSakCertificate.encode());
        buffer.put(tlvSakServiceCertificate.encode());

        // Trims to the bytes actually written. Each part adds a 1-byte tag and a 2-byte length, so
        // the key type and key spec are 7 bytes each. With a 32-byte keyhandle and certificates of
        // 500 and 400 bytes, the result is 7+7+35+503+403 = 955 bytes.
        return Arrays.copyOfRange(buffer.array(), 0, buffer.position());
    }

    /**
     * Validate all the data.
     * <p>
     * If any data is invalid, IllegalArgumentException will be thrown.
     */
    public void validate() {
        // Checks run in field order and stop at the first failure, so the exception names only the
        // first missing or invalid part.
        if (tlvKeyType == null) {
            throw new IllegalArgumentException("tlvKeyType is null");
        } else {
            tlvKeyType.validate();
        }

        if (tlvKeySpec == null) {
            throw new IllegalArgumentException("tlvKeySpec is null");
        } else {
            tlvKeySpec.validate();
        }

        if (tlvSakServiceKeyhandle == null) {
            throw new IllegalArgumentException("tlvSakServiceKeyhandle is null");
        } else {
            tlvSakServiceKeyhandle.validate();
        }

        if (tlvSakCertificate == null) {
            throw new IllegalArgumentException("tlvSakCertificate is null");
        } else {
            tlvSakCertificate.validate();
        }

        if (tlvSakServiceCertificate == null) {
            throw new IllegalArgumentException("tlvSakServiceCertificate is null");
        } else {
            tlvSakServiceCertificate.validate();
        }
    }

    /**
     * Object builder class.
     */
    public static final class Builder {
        private final TlvKeyType tlvKeyType;
        private final TlvKeySpec tlvKeySpec;
        private final TlvSakServiceKeyhandle tlvSakServiceKeyhandle;
        private final TlvSakCertificate tlvSakCertificate;
        private final TlvSakServiceCertificate tlvSakServiceCertificate;

        private Builder(TlvKeyType tlvKeyType,
                        TlvKeySpec tlvKeySpec,
                        TlvSakServiceKeyhandle tlvSakServiceKeyhandle,
                        TlvSakCertificate tlvSakCertificate,
                        TlvSakServiceCertificate tlvSakServiceCertificate) {

            this.tlvKeyType = tlvKeyType;
            this.tlvKeySpec = tlvKeySpec;
            this.tlvSakServiceKeyhandle = tlvSakServiceKeyhandle;
            this.tlvSakCertificate = tlvSakCertificate;
            this.tlvSakServiceCertificate = tlvSakServiceCertificate;
        }

        /**
         * The only way to create a bundle, so every instance has passed validate before encode can
         * be called.
         */
        public SakKeyBundle build() {
            SakKeyBundle result = new SakKeyBundle(this);
            result.validate();
            return result;
        }
    }
}
