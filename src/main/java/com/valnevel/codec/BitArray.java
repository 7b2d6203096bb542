package com.valnevel.codec;

public class BitArray {
    private byte[] bits;
    private int size;

    public BitArray() {

    }

    public BitArray(int size) {
        this.size = size;
        this.bits = new byte[this.byteLength()];
    }

    public int getSize() {
        return this.size;
    }

    public void setBit(int index) {
        this.bits[index >> 3] |= 1 << (index & 7);
    }

    public int byteLength() {
        return (this.size + 7) >> 3;
    }

    public boolean getBit(int index) {
        return (bits[index >> 3] & (1 << (index & 7))) != 0;
    }
}
