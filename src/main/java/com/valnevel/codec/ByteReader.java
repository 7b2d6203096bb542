package com.valnevel.codec;

public abstract class ByteReader {
    public abstract boolean isEmpty();
    public abstract int remaining();
    public abstract byte readRaw();

    public class EmptyInputException extends RuntimeException {
        public EmptyInputException() {
            super("Importer empty");
        }
    }

    public class UnderflowException extends RuntimeException {
        public UnderflowException() {
            super("Importer underflow");
        }
    }

    public class IvUnderflowException extends RuntimeException {
        public IvUnderflowException() {
            super("Importer iv underflow");
        }
    }

    private void checkAvailable(long bytesRequired) {
        if (isEmpty()) {
            throw new EmptyInputException();
        } else if (bytesRequired > remaining()) {
            throw new UnderflowException();
        }
    }

    public void readBytes(int length, byte output[]) {
        checkAvailable(length);

        int index = 0;

        while (length-- > 0) {
            output[index++] = readByte();
        }
    }

    public byte readCheckedByte() {
        checkAvailable(1);
        return readByte();
    }

    public byte readByte() {
        return readRaw();
    }

    public int readVarint() {
        return readVarintFrom(0);
    }

    public int readVarintFrom(int value) {
        return decodeVarint(value);
    }

    private int decodeVarint(int value) {
        int result = value;
        int offset = 0;

        while (!isEmpty()) {
            short b = (short)readByte();

            result |= (b & 0x7f) << offset;

            if ((b & 0x80) == 0)
            {
                checkShift(b, offset);
                return result;
            }

            offset += 7;
        }

        throw new EmptyInputException();
    }

    void checkShift(int b, int offset) {
        if (offset > 28 || (offset == 28 && 0 != (b & 0xFFFFFFF0)))
        {
            throw new IvUnderflowException();
        }
    }

    public int readUInt16() {
        short value1 = (short) (readCheckedByte() & 0xFF);
        short value2 = (short) (readCheckedByte() & 0xFF);
        return value1 | (value2 << 8);
    }

    public int readInt32() {
        int low = readUInt16();
        int high = readUInt16();
        return low | (high << 16);
    }

    public long readVarLong() {
        long result = 0;
        long shift = 0;

        while (remaining() > 0) {
            long b = readCheckedByte();
            result |= (0x7F & b) << (int) shift;

            if ((b & 0x80) == 0)
                break;

            shift += 7;
        }

        return result;
    }
}
