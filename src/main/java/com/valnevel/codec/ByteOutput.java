package com.valnevel.codec;

import java.util.ArrayList;
import java.util.List;

public class ByteOutput {
    public List<Byte> items;

    public ByteOutput() {
        items = new ArrayList<Byte>();
    }

    public List<Byte> getItems() {
        return items;
    }

    private void insertByte(byte value, int at) {
        if (at < 0)
            items.add((Byte)value);
        else
            items.add(at, (Byte)value);
    }

    private <T extends Number> void appendByte(T value) {
        insertByte(value.byteValue(), -1);
    }

    // writes only the low byte of the value
    public void writeShort(short value) {
        appendByte(value);
    }

    // writes the two low bytes, little endian
    public void writeInt(int value) {
        appendByte(value);
        appendByte(value >> 8);
    }

    // writes the four low bytes, little endian
    public void writeLong(long value) {
        appendByte(value);
        appendByte(value >> 8);
        appendByte(value >> 16);
        appendByte(value >> 24);
    }

    public void writeVarint(int input) {
        writeVarint((Number) Integer.valueOf(input));
    }

    public void writeVarint(long input) {
        writeVarint((Number) Long.valueOf(input));
    }

    private  <T extends Number> void writeVarint(T input) {
        long value = input.longValue();

        while (value > 0x7F) {
            appendByte((value & 0x7F) | 0x80);
            value = value >> 7;
        }

        appendByte(value);
    }

    public void appendStream(ByteOutput stream) {
        for (int i = 0; i < stream.items.size(); ++i)
            items.add(stream.items.get(i));
    }

    private <T extends Number> void appendBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; ++i)
            items.add(bytes[i]);
    }

    public <T extends Number> void writeBytes(byte[] bytes) {
        appendBytes(bytes);
    }

    public static int bitWidth(int m) {
        int width = 1;

        if (m < 0)
            m = -m;

        if (m != 0) {
            while ((m >>>= 1) != 0) {
                width++;
            }
            width++;

        }

        return width;
    }
}
