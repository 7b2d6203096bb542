package com.valnevel.codec;

public class BitStream {
    ByteReader input;
    ByteOutput output;
    int bitsLeft = 32;
    long buffer;

    public BitStream(ByteOutput stream) {
        output = stream;
    }

    public BitStream(ByteReader stream) {
        input = stream;
    }

    private void writeBuffer() {
        output.writeShort((short)((buffer >> 24) & 0xFF));
        output.writeShort((short)((buffer >> 16) & 0xFF));
        output.writeShort((short)((buffer >> 8) & 0xFF));
        output.writeShort((short)(buffer & 0xFF));
    }

    private void fillBuffer(int bits) {
        int remaining = (int) this.buffer;
        int remainder = bits - (bitsLeft & 7);

        if (bitsLeft >= 32 && remainder > 0) {
            remaining |= (this.input.readCheckedByte() & 0xff) << 24;
            remainder -= 8;
        }

        if (bitsLeft >= 24 && remainder > 0) {
            remaining |= (this.input.readCheckedByte() & 0xff) << 16;
            remainder -= 8;
        }

        if (bitsLeft >= 16 && remainder > 0) {
            remaining |= (this.input.readCheckedByte() & 0xff) << 8;
            remainder -= 8;
        }

        if (bitsLeft >= 8 && remainder > 0) {
            remaining |= (this.input.readCheckedByte() & 0xff);
        }

        this.buffer = remaining & 0xFFFFFFFFL;
    }

    public long readBits(int bits) {
        long spill = 0;
        long mask = 0xFFFFFFFFL >> (32 - bits);

        if (bits > this.bitsLeft) {
            fillBuffer(bits);
            bits -= this.bitsLeft;

            spill = (this.buffer << bits) & mask;
            this.buffer = 0;
            this.bitsLeft = 32;
        }

        fillBuffer(bits);
        this.bitsLeft -= bits;

        final long result = spill | (mask & (this.buffer >> this.bitsLeft));

        if (this.bitsLeft == 0) {
            buffer = 0;
            bitsLeft = 32;
        }

        return result;

    }

    public void reset() {
        buffer = 0;
        bitsLeft = 32;
    }

    public void writeBits(int value, int bitsWide) {
        assert(bitsWide >= 1 && bitsWide <= 32);

        final long tmp = value;

        if (bitsLeft < bitsWide) {
            buffer |= (tmp >> (bitsWide - bitsLeft)) & (0xFFFFFFFFL >> (32 - bitsLeft));
            writeBuffer();
            buffer = 0;
            bitsLeft -= bitsWide - 32;
            buffer |= tmp << bitsLeft;
        } else {
            bitsLeft -= bitsWide;
            buffer |= ((tmp & (0xFFFFFFFFL >> (32 - bitsWide))) << bitsLeft);
            
            if (bitsLeft == 0) {
                writeBuffer();
                buffer = 0;
                bitsLeft = 32;
            }
        }
    }

    public int readSignedBits(int bitsWide) {
        final long mask = 0xFFFFFFFFL >> (32 - bitsWide);
        final long unsignedValue = readBits(bitsWide);
        final long hasSign = unsignedValue >> (bitsWide - 1);

        return (int)(hasSign != 0 ? unsignedValue | ~mask : unsignedValue);
    }

    public void flush() {
        if (bitsLeft < 32)
            output.writeShort((short)(buffer >> 24));
        if (bitsLeft < 24)
            output.writeShort((short)((buffer >> 16) & 0xFF));
        if (bitsLeft < 16)
            output.writeShort((short)((buffer >> 8) & 0xFF));
        if (bitsLeft < 8)
            output.writeShort((short)(buffer & 0xFF));

        reset();
    }
}
