package com.quaberex.sdk.util.codec;

/**
 * Byte and text helpers of the certificate readers: array comparison and cutting the Base64 body
 * out of PEM text.
 */
public final class HexEncoder {
    private HexEncoder() {
    }

    /** true when both are null, or both hold the same bytes. */
    public static boolean areEqual(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    /** The text without its line breaks (the markers keep their spaces). */
    public static String normalize(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\r' && c != '\n') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The text between the first begin marker and the end marker after it; without the begin
     * marker, from the start, and without the end marker, to the end.
     */
    public static String extractBetween(String text, String begin, String end) {
        int start = text.indexOf(begin);
        start = start < 0 ? 0 : start + begin.length();
        int stop = text.indexOf(end, start);
        return text.substring(start, stop < 0 ? text.length() : stop);
    }
}
