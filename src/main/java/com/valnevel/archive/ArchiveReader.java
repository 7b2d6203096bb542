package com.valnevel.archive;

import com.valnevel.codec.ArrayByteReader;
import com.valnevel.codec.StreamTable;
import com.valnevel.codec.error.ChecksumException;

/**
 * Reads a signature archive (as StreamTable writes it) into a stream table, from its bytes or from
 * their hexadecimal text, which starts "4653" for the leading 'F' 'S'.
 */
public final class ArchiveReader {
    private ArchiveReader() {
    }

    public static void read(byte[] data, StreamTable table) throws ChecksumException {
        if (data == null || data.length < 4) {
            throw new ChecksumException("Archive too short");
        }
        table.readArchive(new ArrayByteReader(data));
    }

    // An odd length or a character that is no hex digit cannot be an archive.
    public static byte[] decodeText(String text) throws ChecksumException {
        if (text.length() % 2 != 0) {
            throw new ChecksumException("Odd length of archive text");
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new ChecksumException("Archive text is not hexadecimal");
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }
}
