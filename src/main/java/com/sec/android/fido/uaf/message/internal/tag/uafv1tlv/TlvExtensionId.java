/*
 * Carries an extension identifier as raw bytes under sTag and requires those bytes to be
 * well-formed UTF-8. The builder path enforces this through validate() in build(). The byte[]
 * constructor stores whatever payload it receives, and the check runs only when validate() is
 * called, for example from an enclosing extension's validate(). The id stays a byte array
 * throughout; the decode in validate() is used only to test it, and its result is discarded.
 */
package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import util.KeyUtil;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;
import com.sec.android.fido.uaf.message.internal.tag.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;

public final class TlvExtensionId extends Tlv {
    private static final short sTag = 0x2E13;       // Utf8String

    private final byte[] mId;

    public static final class Builder extends Tlv.Builder {
        private byte[] mId;

        private Builder(byte[] id) {
            mId = id;
        }

        @Override
        public TlvExtensionId build() {
            TlvExtensionId tlvExtension = new TlvExtensionId(this);
            tlvExtension.validate();
            return tlvExtension;
        }
    }

    private TlvExtensionId(Builder builder) {
        super(sTag);

        mId = builder.mId;
    }

    public TlvExtensionId(byte[] data) {
        super(sTag);

        TlvDecoder tlvDecoder = TlvDecoder.newDecoder(sTag, data);

        // No UTF-8 check happens during decoding; an id with malformed bytes is stored as is until
        // validate() runs.
        mId = tlvDecoder.getValue();
    }

    public static Builder newBuilder(byte[] id) {
        return new Builder(id);
    }

    @Override
    public byte[] encode() {
        return TlvEncoder.newEncoder(sTag)
                .putValue(mId)
                .encode();
    }

    public byte[] getId() {
        return mId;
    }

    @Override
    public String toString() {
        StringBuilder sbPrint = new StringBuilder();
        sbPrint.append("TlvCounters")
                .append(" { ")
                .append("sTag = ").append(sTag)
                .append(", mId = ");

        return KeyUtil.appendBytes(sbPrint, mId, " }");
    }


    @Override
    public void validate() {
        // The null check comes before ByteBuffer.wrap, which needs a non-null array.
        Checks.checkNotNull("mId is NULL", mId);

        // Strict decode so that invalid UTF-8 sequences are reported
        CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder();
        // The default decoder from newDecoder() already reports errors, but setting REPORT
        // explicitly makes the rejection independent of that default. Under REPLACE, bad bytes
        // would silently become replacement characters and pass.
        utf8Decoder.onMalformedInput(CodingErrorAction.REPORT);
        utf8Decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
        ByteBuffer byteBuffer = ByteBuffer.wrap(mId);
        try {
            // For example, the single byte 0xC3 is the start of a two-byte sequence with nothing
            // after it, so the decode throws and the id is rejected; an empty array decodes to an
            // empty string and passes.
            utf8Decoder.decode(byteBuffer);
        } catch (MalformedInputException e) {
            throw new IllegalArgumentException("MalformedInputException : mId is not UTF-8 character set");
        } catch (CharacterCodingException e) {
            throw new IllegalArgumentException("CharacterCodingException : mId is not UTF-8 character set");
        }
    }
}
