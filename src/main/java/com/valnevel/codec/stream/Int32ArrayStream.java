package com.valnevel.codec.stream;

import com.valnevel.codec.ByteOutput;
import com.valnevel.codec.ByteReader;
import com.valnevel.codec.DeltaCodec;
import com.valnevel.codec.StreamId;

import java.util.ArrayList;
import java.util.List;

public class Int32ArrayStream extends StreamObject
{
    static public enum Encoding2
    {
        Encoding_i32(0),
        Encoding_i32v(1),
        Encoding_delta(2),;

        private int code;

        Encoding2(int code)
        {
            this.code = code;
        }

        static public Encoding2 fromCode(int code)
        {
            Encoding2 result = null;

            switch (code)
            {
                case 0:
                    result = Encoding_i32;
                    break;
                case 1:
                    result = Encoding_i32v;
                    break;
                case 2:
                    result = Encoding_delta;
                    break;
            }

            return result;
        }
    }

    private Encoding2 encoding;
    public List<Integer> values;

    public Int32ArrayStream(StreamId streamId)
    {
        this(streamId, Encoding2.Encoding_i32);
    }

    public Int32ArrayStream(StreamId streamId, Encoding2 encoding)
    {
        this(streamId, encoding, 0);
    }

    public Int32ArrayStream(StreamId streamId, Encoding2 encoding, int numberOfValues)
    {
        super(streamId);

        this.encoding = encoding;

        if (numberOfValues > 0)
        {
            values = new ArrayList<Integer>();
        }
        else
        {
            values = new ArrayList<Integer>(numberOfValues);
        }
    }

    public void insert(int index, int value)
    {
        values.add(index, value);
    }

    @Override
    public void write(ByteOutput out)
    {
        out.writeVarint(encoding.code);

        switch (encoding)
        {
            case Encoding_i32:
            {
                out.writeVarint(values.size());
                for (int i = 0; i < values.size(); ++i)
                {
                    out.writeLong((long) values.get(i).intValue());
                }
            }
            break;
            case Encoding_i32v:
            {
                out.writeVarint(values.size());
                for (int i = 0; i < values.size(); ++i)
                {
                    out.writeVarint(values.get(i));
                }
            }
            break;
            case Encoding_delta:
            {
                DeltaCodec.encodeDeltas(values, values.size(), out);
            }
            break;
            default:
            {
                throw new RuntimeException("invalid value for encoding in Stream_i32array::archive(Exporter)");
            }
        }
    }

    @Override
    public void read(ByteReader in)
    {
        values.clear();

        encoding = Encoding2.fromCode(in.readVarint());

        switch (this.encoding)
        {
            case Encoding_i32:
            {
                int numberOfValues = in.readVarint();
                for (int i = 0; i < numberOfValues; ++i)
                {
                    values.add(in.readInt32());
                }
            }
            break;
            case Encoding_i32v:
            {
                int numberOfValues = in.readVarint();
                for (int i = 0; i < numberOfValues; ++i)
                {
                    values.add(in.readVarint());
                }
            }
            break;
            case Encoding_delta:
            {
                DeltaCodec.decodeDeltas(in, values);
            }
            break;
            default:
            {
                throw new RuntimeException("invalid value for encoding in Stream_i32array::archive(Importer)");
            }
        }
    }

    public int getValue(int index)
    {
        return values.get(index);
    }

    public void addValue(int value)
    {
        values.add(value);
    }

    public void pushValue(int value)
    {
        values.add(value);
    }
}
