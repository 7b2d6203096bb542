package com.renreria.signature.sdk.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int inkWidth=0x7f0100f7;
        public static final int inkColor=0x7f0100f8;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a SignatureCaptureView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #SignatureCaptureView_inkColor inkColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #SignatureCaptureView_inkWidth inkWidth}</code></td><td></td></tr>
         * </table>
         * @see #SignatureCaptureView_inkColor
         * @see #SignatureCaptureView_inkWidth
         */
        public static final int[] SignatureCaptureView = {
            0x7f0100f7, 0x7f0100f8
        };
        /**
          * <p>This symbol is the offset where the {@link R.attr#inkColor}
          * attribute's value can be found in the {@link #SignatureCaptureView} array.
          */
        public static final int SignatureCaptureView_inkColor = 1;
        /**
          * <p>This symbol is the offset where the {@link R.attr#inkWidth}
          * attribute's value can be found in the {@link #SignatureCaptureView} array.
          */
        public static final int SignatureCaptureView_inkWidth = 0;
    };
}
