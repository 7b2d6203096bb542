package com.valnevel.codec.stream;

import com.valnevel.codec.ByteOutput;
import com.valnevel.codec.ByteReader;
import com.valnevel.codec.StreamId;
import com.valnevel.codec.StringCodec;

public class StringStream extends StreamObject
{
    private String text;

    public StringStream(StreamId streamId)
    {
        super(streamId);
    }

    @Override
    public void write(ByteOutput out)
    {
        StringCodec.writeString(this.text, out);
    }

    @Override
    public void read(ByteReader in)
    {
        this.text = StringCodec.readString(in);
    }

    public void setText(String text)
    {
        this.text = text;
    }    
}
