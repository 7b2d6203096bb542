package com.valnevel.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.valnevel.codec.error.ChecksumException;
import com.valnevel.stroke.packet.StrokeFlagData;
import org.junit.Test;

public class StreamTableTest {
    private static byte[] archive() throws Exception {
        StrokeFlagData flags = new StrokeFlagData(StreamId.StreamId_sd_StroData);
        flags.addFlagged(true, 3);
        flags.addFlagged(false, 3);
        flags.addFlagged(true, 7);
        StreamTable table = new StreamTable();
        table.addStream(flags);
        ByteOutput out = new ByteOutput();
        table.writeArchive(out);
        byte[] bytes = new byte[out.getItems().size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = out.getItems().get(i);
        }
        return bytes;
    }

    @Test
    public void readsBackTheStrokeFlagsItWrote() throws Exception {
        StreamTable table = new StreamTable();
        table.readArchive(new ArrayByteReader(archive()));
        StrokeFlagData read = table.getStream(StreamId.StreamId_sd_StroData, StrokeFlagData.class);
        assertTrue(read.isFlagged(0));
        assertFalse(read.isFlagged(1));
        assertEquals(3, read.getValue(1));
        assertEquals(7, read.getValue(2));
    }

    @Test
    public void refusesAnArchiveWhoseBodyWasChanged() throws Exception {
        byte[] bytes = archive();
        bytes[bytes.length - 1] ^= 0x10;
        assertThrows(ChecksumException.class, () -> new StreamTable().readArchive(new ArrayByteReader(bytes)));
    }

    @Test
    public void refusesAStreamLongerThanTheArchive() throws Exception {
        // one stream, id 3, claiming 100 bytes: the digest is remade so that only the length is wrong
        byte[] body = {1, 3, 100, 0};
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(body);
        byte[] forged = {'F', 'S', digest[6], digest[7], 1, 3, 100, 0};
        assertThrows(ChecksumException.class, () -> new StreamTable().readArchive(new ArrayByteReader(forged)));
    }
}
