/*
 * Contract for a hex codec that writes to a stream. The String overload decodes hex text into
 * bytes and the array overload encodes a byte range as hex. Both return how many bytes they wrote
 * to out and pass stream failures through as IOException.
 */
package org.c.util.hex;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {

    /**
     * Decode the hex String input and write the decoded bytes to out.
     * @param input hex String to decode
     * @param out  out output stream to write the decoded bytes to.
     * @return the number of bytes produced.
     * @throws java.io.IOException in case output fails.
     */
    int encode(String input, OutputStream out)
            throws IOException;

    /**
     * Encode the given range of the byte array and write the encoding to out.
     * @param in input data in byte format.
     * @param off index to start at.
     * @param length of data to encode.
     * @param out output stream to write encoding to.
     * @return the number of bytes produced.
     * @throws java.io.IOException
     */
    int encode(byte[] in, int off, int length, OutputStream out)
            throws IOException;
}
