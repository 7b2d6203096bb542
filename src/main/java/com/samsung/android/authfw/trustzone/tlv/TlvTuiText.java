/*
 * Packs four text byte arrays into one composite TLV element. Each text is first encoded as its
 * own child element with its own fixed tag. The four child encodings are then written, in a fixed
 * order, as the value of the outer element. Objects can only be built, not parsed, because the
 * byte-array constructor always throws. Both newBuilder and build log an info line before
 * continuing.
 */
package com.samsung.android.authfw.trustzone.tlv;

import com.samsung.android.authfw.trustzone.util.Log;

public class TlvTuiText implements Tlv {
    private static final short sTag = 16641;

    private final byte[] tuiPurposeTxt;
    private final byte[] tuiTitleTxt;
    private final byte[] tuiGuideTxt;
    private final byte[] tuiErrorTxt;

    private TlvTuiText(Builder builder) {
        this.tuiPurposeTxt = builder.tuiPurposeTxt;
        this.tuiTitleTxt = builder.tuiTitleTxt;
        this.tuiGuideTxt = builder.tuiGuideTxt;
        this.tuiErrorTxt = builder.tuiErrorTxt;
    }

    public TlvTuiText(byte[] value) {
        // Always throws, so any attempt to parse this element from bytes fails with
        // IllegalArgumentException.
        throw new IllegalArgumentException("not supported");
    }

    public static Builder newBuilder(byte[] tuiPurposeTxt, byte[] tuiTitleTxt, byte[] tuiGuideTxt, byte[] tuiErrorTxt) {
        Log.i("auth-tlvTui", "newBuilder ");
        return new Builder(tuiPurposeTxt, tuiTitleTxt, tuiGuideTxt, tuiErrorTxt);
    }

    @Override
    public byte[] encode() {
        // The children go into the outer value in the order purpose, title, guide, error. Anything
        // that reads the outer element must expect that sequence.
        final TlvEncoder encoderPurpose = TlvEncoder.newEncoder((short) 17154);
        encoderPurpose.putValue(tuiPurposeTxt);

        final TlvEncoder encoderTitile = TlvEncoder.newEncoder((short) 17158);
        encoderTitile.putValue(tuiTitleTxt);

        final TlvEncoder encoderGuide = TlvEncoder.newEncoder((short) 17159);
        encoderGuide.putValue(tuiGuideTxt);

        final TlvEncoder encoderError = TlvEncoder.newEncoder((short) 17160);
        encoderError.putValue(tuiErrorTxt);

        final TlvEncoder encoder = TlvEncoder.newEncoder(sTag);
        // Each child is encoded in full at this point, so the outer value carries complete child
        // elements rather than raw text.
        encoder.putValue(encoderPurpose.encode());
        encoder.putValue(encoderTitile.encode());
        encoder.putValue(encoderGuide.encode());
        encoder.putValue(encoderError.encode());
        return encoder.encode();
    }

    @Override
    public void validate() {
        // Only the purpose text is checked. The title, guide and error arrays pass validate even
        // when they are null.
        if (tuiPurposeTxt == null) {
            throw new IllegalArgumentException("tuiPurposeTxt is invalid");
        }
    }

    public byte[] getTuiText() {
        // Returns the purpose text array itself, not any of the other three texts.
        return tuiPurposeTxt;
    }

    public static final class Builder {
        private final byte[] tuiPurposeTxt;
        private final byte[] tuiTitleTxt;
        private final byte[] tuiGuideTxt;
        private final byte[] tuiErrorTxt;

        private Builder(byte[] tuiPurposeTxt, byte[] tuiTitleTxt, byte[] tuiGuideTxt, byte[] tuiErrorTxt) {
            this.tuiPurposeTxt = tuiPurposeTxt;
            this.tuiTitleTxt = tuiTitleTxt;
            this.tuiGuideTxt = tuiGuideTxt;
            this.tuiErrorTxt = tuiErrorTxt;
        }

        public TlvTuiText build() {
            Log.i("auth-tlvTui", "build ");
            final TlvTuiText object = new TlvTuiText(this);
            object.validate();
            return object;
        }
    }
}
