/*
 * Static hex front end that sends every call through one shared HexEncoder and collects its output
 * in a fresh ByteArrayOutputStream. Any exception from the encoder, checked or not, is rethrown
 * unchecked as DecodeException or EncodeException with the original exception attached as the
 * cause.
 */
package org.c.util.hex;

import java.io.ByteArrayOutputStream;

public class Hex {

    private static final Encoder encoder = new HexEncoder();

    /**
     * Hex decode the hex String data and return a byte array.
     *
     * @param data the hex String to be decoded.
     * @return a byte array representing the decoded hex String.
     */
    public static byte[] decode(String data) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        try {
            // The String overload of encode is the decoding direction of the Encoder contract.
            encoder.encode(data, bOut);
        } catch (Exception e) {
            throw new DecodeException("exception decoding Hex string: " + e.getMessage(), e);
        }

        return bOut.toByteArray();
    }

    /**
     * Hex encode the byte data.
     *
     * @param data the byte array data to encode.
     * @return the encoded output.
     */
    public static byte[] encode(byte[] data) {
        // A null array throws NullPointerException here, before the encoder is reached, and that
        // exception is not wrapped.
        return encode(data, 0, data.length);
    }

    /**
     * Hex encode the given range of the byte data.
     *
     * @param data the byte array data to encode.
     * @param off  offset for encoding operation
     * @param len  length of encoding operation.
     * @return the hex encoded output.
     */
    public static byte[] encode(byte[] data, int off, int len) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();

        try {
            encoder.encode(data, off, len, bOut);
        } catch (Exception e) {
            throw new EncodeException("exception encoding Hex string: " + e.getMessage(), e);
        }

        return bOut.toByteArray();
    }
}
