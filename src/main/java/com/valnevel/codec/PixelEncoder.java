package com.valnevel.codec;

public class PixelEncoder {
    public static enum PixelFormat {
        ARGB, BGRA, RGBA, ABGR
    }

    public static class PixelImage {
         int[] pixels;
         int width;
         int height;
         int stride;

        public PixelImage(int width, int height, int stride, int[] pixelsArgb32) {
            this.width = width;
            this.height = height;
            this.stride = stride;
            this.pixels = pixelsArgb32;
        }
    }

    public class PixelBuffer {
        private int[] pixels;
        private int height;
        private int width;

        public PixelBuffer(int[] data) {
            pixels = data;
        }
    }

    private PixelFormat format;
    private PixelBuffer buffer;
    private int position = 0;

    public PixelEncoder(PixelFormat paramFormat) {
        format = paramFormat;
    }

    private void writeStartMarker() {
        writeByte((byte)'f');
        writeByte((byte)'s');
    }

    private void writeArgb(byte byteToWrite) {
        buffer.pixels[position] &= ~0x10103;
        buffer.pixels[position] |= (byteToWrite & 0x80) << 9 | (byteToWrite & 0x40) << 2 | (byteToWrite & 48) >> 4;

        buffer.pixels[position + 1] &= ~0x10103;
        buffer.pixels[position + 1] |= (byteToWrite & 8) << 13 | (byteToWrite & 4) << 6 | (byteToWrite & 3) >> 0;
        position += 2;
    }

    private void writeAbgr(byte byteToWrite) {
        buffer.pixels[position] &= ~0x30101;
        buffer.pixels[position] |= (byteToWrite & 0x80) >> 7 | (byteToWrite & 0x40) << 2 | (byteToWrite & 0x30) << 12;
        buffer.pixels[position+1] &= ~0x30101;
        buffer.pixels[position+1] |= (byteToWrite & 8) >> 3 | (byteToWrite & 4) << 6 | (byteToWrite & 3) << 16;
        position += 2;
    }

    private void writeBgra(byte byteToWrite) {

        buffer.pixels[position] &= 0xFCFEFEFF;
        buffer.pixels[position] |= (byteToWrite & 0x80) << 1 | (byteToWrite & 0x40) << 10 | (byteToWrite & 0x30) << 20;

        buffer.pixels[position + 1] &= 0xFCFEFEFF;
        buffer.pixels[position + 1] |= (byteToWrite & 8) << 5 | (byteToWrite & 4) << 14 | (byteToWrite & 3) << 24;
        position += 2;
    }

    private void writeRgba(byte byteToWrite) {

        buffer.pixels[position] &= 0xFEFEFCFF;
        buffer.pixels[position] |= (byteToWrite & 0x80) << 17 | (byteToWrite & 0x40) << 10 | (byteToWrite & 0x30) << 4;

        buffer.pixels[position+1] &= 0xFEFEFCFF;
        buffer.pixels[position+1] |= (byteToWrite & 8) << 21 | (byteToWrite & 4) << 14 | (byteToWrite & 3) << 8;
        position += 2;
    }

    private void writeByte(byte byteToWrite) {
        switch (this.format) {
            case ARGB:
                writeArgb(byteToWrite);
                break;
            case BGRA:
                writeBgra(byteToWrite);
                break;
            case RGBA:
                writeRgba(byteToWrite);
                break;
            case ABGR:
                writeAbgr(byteToWrite);
                break;
        }

    }

    private void writeWord(short word) {
        writeByte((byte)(word & 0xFF));
        writeByte((byte)((word >> 8) & 0xFF));
    }

    private void writeHeader(short checkSum, short width, short height) {
        writeByte((byte)'F');
        writeByte((byte)'S');

        writeWord((short)1);
        writeWord(checkSum);
        writeWord(width);
        writeWord(height);
    }

    private boolean validate(int length, PixelImage image) {
        if (length > 65535)
            throw new RuntimeException("too_much_data");

        if (image.width * image.height < 2 * (length + 10 + 2) || image.width < 20)
            throw new RuntimeException("bitmap_too_small");

        if (image.width > 65535 || image.height > 65535)
            throw new RuntimeException("bitmap_too_small");

        if ((image.width % 2) != 0)
            throw new RuntimeException("bad_width");
        
        return true;
    }

    public int[] encode(PixelImage image, byte[] content) {
        int writeIndex = 0;

        validate(content.length, image);

        this.buffer = new PixelBuffer(image.pixels);
        buffer.height = image.height;
        buffer.width = image.width;
        position = 0;

        // allocate bitarray
        BitArray bitset = new BitArray(image.width * image.height / 2);

        // random generator picking free slots
        SubtractiveRandom rand = new SubtractiveRandom(bitset.getSize());

        // write header
        writeHeader((short)content.length, (short)image.width, (short)image.height);

        for (int i = 0; i < 10; i++)
            bitset.setBit(i);

        writeIndex = buffer.pixels.length - 4; 
        position = writeIndex;

        writeStartMarker();

        for (int i = bitset.getSize() - 2; i < bitset.getSize(); i++)
            bitset.setBit(i);


        for (int i = 0; i < content.length; i++) {
            int index1 = 0;
            do {
                index1 = rand.nextInt(bitset.getSize());
            } while (bitset.getBit(index1));

            bitset.setBit(index1);


            int remainder = index1 / (image.width / 2);
            int current = index1 % (image.width / 2);


            position = (current * 2) + (remainder * image.stride);

            writeByte(content[i]);

        }

        return buffer.pixels;
    }
}
