package com.valnevel.codec;

import com.valnevel.codec.error.ChecksumException;
import com.valnevel.codec.error.DigestException;
import com.valnevel.codec.error.DuplicateStreamException;
import com.valnevel.codec.stream.StreamObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

public class StreamTable
{
    public class StreamEntry
    {
        int streamId;
        StreamObject stream;
        byte[] data;

        StreamEntry()
        {
        }

        StreamEntry(int len, ByteReader reader)
        {
            data = new byte[len];
            reader.readBytes(len, data);
        }
    }

    private Map<Integer, StreamEntry> streams;

    public StreamTable()
    {
        streams = new LinkedHashMap<Integer, StreamEntry>();
    }

    public int writeArchive(ByteOutput out) throws DigestException
    {
        out.writeVarint(streams.size());

        for (int streamId: streams.keySet())
        {
            StreamEntry entry = streams.get(streamId);

            if (entry.data == null)
            {
                ByteOutput output = new ByteOutput();
                entry.stream.write(output);
                entry.data = new byte[output.getItems().size()];
                for (int i = 0; i < output.getItems().size(); ++i)
                {
                    entry.data[i] = output.getItems().get(i).byteValue();
                }
            }

            int len = entry.data.length;

            out.writeVarint(streamId);
            out.writeVarint(len);
            out.writeBytes(entry.data);
        }

        /* Prefix the output with 'F', 'S' and two bytes of its MD5 digest */
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] outputData = new byte[out.getItems().size()];

            /* Make array from output */
            for (int i = 0; i < out.getItems().size(); ++i)
            {
                outputData[i] = out.getItems().get(i).byteValue();
            }

            byte[] digest = md.digest(outputData);

            out.getItems().add(0, new Byte(digest[7]));
            out.getItems().add(0, new Byte(digest[6]));

            out.getItems().add(0, new Byte((byte) 'S'));
            out.getItems().add(0, new Byte((byte) 'F'));
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new DigestException(ex);
        }

        return 0;
    }

    public int readArchive(ByteReader in) throws ChecksumException
    {
        clear();

        short firstCheck = 0, secondCheck = 0;
        if ((char) in.readCheckedByte() == 'F' && (char) in.readCheckedByte() == 'S')
        {
            firstCheck = (short) in.readCheckedByte();
            secondCheck = (short) in.readCheckedByte();
        }

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte data[] = new byte[((ArrayByteReader) in).data.length - 4];

            for (int i = 4; i < ((ArrayByteReader) in).data.length; ++i)
            {
                data[i - 4] = ((ArrayByteReader) in).data[i];
            }

            byte[] digest = md.digest(data);

            if ((firstCheck != digest[6]) || (secondCheck != digest[7]))
            {
                throw new ChecksumException("Checksum not matched");
            }
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new ChecksumException(ex);
        }

        int numberOfStreams = in.readVarint();

        while (numberOfStreams-- > 0)
        {
            int streamId = in.readVarint();
            int len = in.readVarint();

            if (len < 0 || len > in.remaining())
            {
                throw new ChecksumException("Stream length out of range");
            }

            StreamEntry entry = new StreamEntry(len, in);
            streams.put(streamId, entry);
        }

        return 0;
    }

    public <T extends StreamObject> T getStream(StreamId streamId, Class<T> type)
    {
        return getStream(streamId, true, type);
    }
    
    public <T extends StreamObject> T getStream(StreamId streamId, boolean alwaysDecompress, Class<T> type)
    {
        StreamObject stream = null;
        
        if (streams.containsKey(streamId.getValue()))
        {
            StreamEntry entry = streams.get(streamId.getValue());

            if (entry.stream == null)
            {
                try
                {
                    stream = (StreamObject)type.getDeclaredConstructor(StreamId.class).newInstance(streamId);

                    stream.read(ArrayByteReader.wrap(entry.data));

                    entry.stream = stream;
                    
                    if (!alwaysDecompress)
                    {
                        entry.data = null;
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            else
            {
                stream = entry.stream;
                
                if (!alwaysDecompress)
                {
                    entry.data = null;
                }
            }
        }
        
        return (T)stream;
    }

    public void clear()
    {
        streams.clear();
    }

    public void addStream(StreamObject stream) throws DuplicateStreamException
    {
        if (streams.containsKey(stream.getStreamId().getValue()))
        {
            throw new DuplicateStreamException("Duplicate stream id found");
        }

        StreamEntry entry = new StreamEntry();
        entry.streamId = stream.getStreamId().getValue();
        entry.stream = stream;

        streams.put(stream.getStreamId().getValue(), entry);
    }

    public boolean hasStreamId(int streamId)
    {
        return streams.containsKey(streamId);
    }

    public boolean hasStream(StreamId streamId)
    {
        return hasStreamId(streamId.getValue());
    }
    
    public <T extends StreamObject> T peekStream(StreamId streamId, Class<T> type)
    {
        return getStream(streamId, false, type);
    }
    
    public void removeStream(StreamId streamId)
    {
        streams.remove(streamId.getValue());
    }
}
