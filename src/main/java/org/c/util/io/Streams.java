/*
 * Blocking stream helpers built on InputStream.read. readFully loops until a range is full or the
 * stream ends, copy pumps data through a buffer until the end of the stream, and readAll combines
 * copy with an in-memory sink. None of them closes or flushes the streams passed in.
 */
package org.c.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: filling buffers from an input stream and copying streams.
 */
public final class Streams {
        private static int bufferSize = 4096;

        /**
         * Fill the buffer from the input stream.
         *
         * @param inStr  input stream to read encoded data from.
         * @param buf    buffer to fill.
         * @return amount of data read.
         * @throws java.io.IOException if an exception occurs during reading.
         */
        public static int readFully(
                InputStream inStr,
                byte[] buf)
                throws IOException {
            return readFully(inStr, buf, 0, buf.length);
        }

        /**
         * Fill the buffer from the input stream.
         *
         * @param inStr  input stream to read encoded data from.
         * @param buf    buffer to fill.
         * @param off    offset to start filling the buffer
         * @param len    length of data to fill.
         * @return amount of data read.
         * @throws java.io.IOException if an exception occurs during reading.
         */
        public static int readFully(
                InputStream inStr,
                byte[] buf,
                int off,
                int len)
                throws IOException {
            int totalRead = 0;
            // A single read may return fewer bytes than asked for, so it repeats. At end of stream
            // it stops early, so the returned count can be less than len and callers must check
            // it.
            while (totalRead < len) {
                int read = inStr.read(buf, off + totalRead, len - totalRead);
                if (read < 0) {
                    break;
                }
                totalRead += read;
            }
            return totalRead;
        }

        /**
         * Pump data from an input stream to an output stream until no more data.
         *
         * @param inStr  input stream to read encoded data from.
         * @param outStr output stream to write text data to.
         * @throws java.io.IOException if an exception occurs during encoding or output writing.
         */
        public static void copy(
                InputStream inStr,
                OutputStream outStr)
                throws IOException {
            // Each call allocates its own buffer, sized by the static bufferSize (4096), so
            // concurrent copies never share storage.
            byte[] buffer = new byte[bufferSize];

            int length;
            // Loops until read returns -1; a read of zero bytes writes nothing and the loop
            // continues.
            while ((length = inStr.read(buffer, 0, buffer.length)) >= 0) {
                outStr.write(buffer, 0, length);
            }
        }

        public static byte[] readAll(
                InputStream input)
                throws IOException {
            // The whole stream is held in memory, so the input must reach its end and must fit.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            copy(input, output);
            return output.toByteArray();
        }

}
