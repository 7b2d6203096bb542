/*
 * Packs four TUI text byte arrays (purpose, title, guide and error) into one nested TLV element
 * for sending. It cannot be parsed back, because the stream constructor always throws. encode
 * wraps each text in its own inner tag, then places the four inner elements in fixed order inside
 * the outer tag. validate requires only the purpose text.
 */
package com.samsung.android.authfw.pass.Operation.Tlv;

import com.samsung.android.authfw.common.PSLog;

public class TlvTuiText implements Tlv {
    private static final short sTag = (short) 0x4101;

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

    /**
     * Always throws IllegalArgumentException, so instances come only from the builder and the type
     * works in the encode direction alone.
     */
    public TlvTuiText(byte[] stream) {
        throw new IllegalArgumentException("not supported");
    }

    public static Builder newBuilder(byte[] tuiPurposeTxt, byte[] tuiTitleTxt,
                                     byte[] tuiGuideTxt, byte[] tuiErrorTxt) {
        // Logs only a fixed tag and message, never the text contents.
        PSLog.i("auth-tlvTui", "newBuilder ");
        return new Builder(tuiPurposeTxt, tuiTitleTxt, tuiGuideTxt, tuiErrorTxt);
    }

    @Override
    public byte[] encode() {
        // The four inner tags are literals here rather than class constants; any change must match
        // the side that decodes this element.
        TlvEncoder tuiPurposeTextEncoder= TlvEncoder.newEncoder((short) 0x4302);
        tuiPurposeTextEncoder.putValue(this.tuiPurposeTxt);
        TlvEncoder tuiTitleTextEncoder= TlvEncoder.newEncoder((short) 0x4306);
        tuiTitleTextEncoder.putValue(this.tuiTitleTxt);
        TlvEncoder tuiGuideTextEncoder= TlvEncoder.newEncoder((short) 0x4307);
        tuiGuideTextEncoder.putValue(this.tuiGuideTxt);
        TlvEncoder tuiErrorTextEncoder= TlvEncoder.newEncoder((short) 0x4308);
        tuiErrorTextEncoder.putValue(this.tuiErrorTxt);

        // The outer value is purpose, title, guide, error in that order, each as a complete inner
        // TLV.
        TlvEncoder tlvEncoder = TlvEncoder.newEncoder(sTag);
        tlvEncoder.putValue(tuiPurposeTextEncoder.encode());
        tlvEncoder.putValue(tuiTitleTextEncoder.encode());
        tlvEncoder.putValue(tuiGuideTextEncoder.encode());
        tlvEncoder.putValue(tuiErrorTextEncoder.encode());
        return tlvEncoder.encode();
    }


    /**
     * Returns only the purpose text; the other three are reachable only through encode.
     */
    public byte[] getTuiText() {
        return tuiPurposeTxt;
    }

    @Override
    public void validate() {
        // Title, guide and error are not checked, so they may be null after build.
        if (this.tuiPurposeTxt == null){
            throw new IllegalArgumentException("tuiPurposeTxt is invalid");
        }
    }

    public static final class Builder {
        private final byte[] tuiPurposeTxt;
        private final byte[] tuiTitleTxt;
        private final byte[] tuiGuideTxt;
        private final byte[] tuiErrorTxt;

        private Builder(byte[] tuiPurposeTxt, byte[] tuiTitleTxt,
                        byte[] tuiGuideTxt, byte[] tuiErrorTxt) {
            this.tuiPurposeTxt = tuiPurposeTxt;
            this.tuiTitleTxt = tuiTitleTxt;
            this.tuiGuideTxt = tuiGuideTxt;
            this.tuiErrorTxt = tuiErrorTxt;
        }

        public TlvTuiText build() {
            PSLog.i("auth-tlvTui","build ");
            TlvTuiText tlvTuiText = new TlvTuiText(this);
            tlvTuiText.validate();
            return tlvTuiText;
        }
    }
}
