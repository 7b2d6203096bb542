package com.valnevel.codec;

public class ArrayByteReader extends ByteReader {
    public byte[] data;
    private int position;

    public ArrayByteReader(byte[] buffer) {
       data = buffer;
    }

    public static ByteReader wrap(byte[] buffer) {
        return new ArrayByteReader(buffer);
    }

    @Override
    public boolean isEmpty() {
        return data.length == 0;
    }

    @Override
    public int remaining() {
        return data.length - position;
    }

    @Override
    public byte readRaw() {
        return data[position++];
    }
}
