package com.valnevel.codec;

public class StringCodec
{
    static public String readUtf8(ByteReader reader)
    {
        String result = null;

        StringBuilder stringBuilder = new StringBuilder(reader.remaining());

        while (reader.remaining() > 0)
        {
            char c = (char)(reader.readCheckedByte() & 0xFF);
            int d, e;

            if (c < 0x80)
            {
                stringBuilder.append(c);
            }
            else if ((c & 0xe0) == 0xC0) // 110xxxxx
            {
                d = (c & 0x1f) << 6;

                if (reader.remaining() == 0)
                {
                    return result;
                }

                d |= (reader.readCheckedByte() & 0x3f);
                stringBuilder.append((char)(d));
            }
            else if ((c & 0xf0) == 0xE0) // 1110xxxx
            {
                d = (c & 0x0f) << 12;

                if (reader.remaining() == 0)
                {
                    return result;
                }

                d |= (reader.readCheckedByte() & 0x3f) << 6;

                if (reader.remaining() == 0)
                {
                    return result;
                }

                d |= (reader.readCheckedByte() & 0x3f);
                stringBuilder.append((char)(d));
            }
        }

        result = stringBuilder.toString();

        return result;
    }

    static public void writeUtf8(String text, ByteOutput out)
    {
        for (char c : text.toCharArray())
        {
            if (c < 0x80)
            {
                out.writeShort((short)c);
            }
            else if (c < 0x800)
            {
                out.writeShort((short)(0b11000000 | c >> 6));
                out.writeShort((short)(0b10000000 | c & 0x3f));
            }
            else if (c < 0x10000)
            {
                out.writeShort((short)(0b11100000 | c >> 12));
                out.writeShort((short)(0b10000000 | c >> 6 & 0x3f));
                out.writeShort((short)(0b10000000 | c & 0x3f));
            }
        }
    }

    static public String readString(ByteReader reader)
    {
        String string = null;

        int len = reader.readVarint();

        if (len > 0 && len <= reader.remaining())
        {
            byte array[] = new byte[len];
            reader.readBytes(len, array);
            string = readUtf8(new ArrayByteReader(array));
        }

        return string;
    }

    static public void writeString(String text, ByteOutput out)
    {
        if (text.length() > 0)
        {
            ByteOutput memoryOutput = new ByteOutput();
            writeUtf8(text, memoryOutput);
            out.writeVarint(memoryOutput.getItems().size());
            out.appendStream(memoryOutput);
        }
        else
        {
            out.writeVarint(0);
        }
    }
}
