package com.renreria.signature.sdk;

/**
 * The image formats a signature renders to, with their MIME types.
 */
public enum ImageType {
    PNG("image/png"),
    JPEG("image/jpeg");

    private final String mimeType;

    ImageType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
