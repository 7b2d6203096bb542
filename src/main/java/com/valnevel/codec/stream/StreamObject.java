package com.valnevel.codec.stream;

import com.valnevel.codec.ByteOutput;
import com.valnevel.codec.ByteReader;
import com.valnevel.codec.StreamId;
import com.valnevel.codec.error.ReadException;

public abstract class StreamObject
{
    private StreamId streamId;

    public StreamObject(StreamId streamId)
    {
        this.streamId = streamId;
    }

    abstract public void write(ByteOutput out);

    abstract public void read(ByteReader in) throws ReadException;

    public StreamId getStreamId()
    {
        return streamId;
    }
}
