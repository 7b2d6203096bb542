package com.quaberex.sdk.core.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Writes the bytes given to it as one PEM block: the header line, the Base64 body in lines of 64
 * characters, the footer line. The block goes out on flush (or close).
 */
public class PemOutputStream extends FilterOutputStream {
    private static final byte[] NEWLINE = {'\r', '\n'};

    private final String header;
    private final String footer;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public PemOutputStream(OutputStream out, String header, String footer) {
        super(out);
        this.header = header;
        this.footer = footer;
    }

    @Override
    public void write(int b) {
        pending.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        pending.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        if (pending.size() > 0) {
            out.write(header.getBytes("US-ASCII"));
            out.write(NEWLINE);
            out.write(Base64.getMimeEncoder(64, NEWLINE).encode(pending.toByteArray()));
            out.write(NEWLINE);
            out.write(footer.getBytes("US-ASCII"));
            out.write(NEWLINE);
            pending.reset();
        }
        out.flush();
    }
}
