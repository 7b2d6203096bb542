/*
 * Base of the ASN.1 tree: parse reads one element at positions[0] and dispatches on the
 * constructed bit, parseLength decodes the length header and records where the element ends, and
 * encode builds tag, length and content and caches the result in encodedBytes. The positions pair
 * is the shared cursor, with the element start in index 0 and the exclusive end in index 1, that
 * every decodeContent reads and writes. Subclasses supply content decoding, content encoding, tag
 * writing and printing, and print starts the indented dump at level 0.
 */
package zenvetia.core.crypto.asn1;

import java.io.IOException;

import zenvetia.core.provider.ZenveTia;

public abstract class Asn1Node {
    /**
     * The class bits are the top two of the identifier byte; CLASS_MASK selects them, and
     * CLASS_CONTEXT and CLASS_PRIVATE are negative only because byte is signed.
     */
    public static final byte CLASS_APPLICATION = 64;
    public static final byte CLASS_CONTEXT = -128;
    public static final byte CLASS_MASK = -64;
    public static final byte CLASS_PRIVATE = -64;
    public static final byte CLASS_UNIVERSAL = 0;
    protected static final byte CONSTRUCTED_BIT = 32;
    protected static final byte CONSTRUCTED_FLAG = 32;
    protected static final byte TAG_EOC = 0;
    protected static final byte TAG_BOOLEAN = 1;
    protected static final byte TAG_INTEGER = 2;
    protected static final byte TAG_BIT_STRING = 3;
    protected static final byte TAG_OCTET_STRING = 4;
    protected static final byte TAG_NULL = 5;
    protected static final byte TAG_OBJECT_IDENTIFIER = 6;
    protected static final byte TAG_ENUMERATED = 10;
    protected static final byte TAG_UTF8_STRING = 12;
    protected static final byte TAG_SEQUENCE = 16;
    protected static final byte TAG_SET = 17;
    protected static final byte TAG_PRINTABLE_STRING = 19;
    protected static final byte TAG_T61_STRING = 20;
    protected static final byte TAG_IA5_STRING = 22;
    protected static final byte TAG_UTC_TIME = 23;
    protected static final byte TAG_GENERALIZED_TIME = 24;
    protected static final byte TAG_VISIBLE_STRING = 26;
    protected static final byte TAG_GENERAL_STRING = 27;
    protected static final byte TAG_BMP_STRING = 30;
    protected static final byte TAG_MASK = 31;

    /**
     * Static and shared by all nodes; each failed parse in this class overwrites them, and the
     * instance getters return them.
     */
    private static String errorCode = "";
    private static String errorMessage = "";
    /**
     * Cached full encoding; encode returns it unchanged until setTagClass or setTagNumber clears
     * it.
     */
    protected byte[] encodedBytes = null;
    protected int indent = 0;
    protected byte tagClass = 0;
    protected int tagNumber;

    public abstract void decodeContent(byte[] data, int[] positions) throws Asn1Exception;

    public abstract byte[] encodeContent() throws IOException;

    public abstract void printNode(int level);

    public abstract void writeTag(byte[] encoded);

    /**
     * Reads count bytes big-endian as unsigned, so {0x01, 0x02} gives 258; with a count above 4
     * the high bytes shift out.
     */
    public static final int readUnsigned(byte[] data, int offset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (data[i + offset] & 255);
        }
        return value;
    }

    public static Asn1Node parse(byte[] data, int[] positions) {
        try {
            // Constructed elements go to the container parser and primitive ones to the primitive
            // parser, both getting the same positions cursor.
            if ((data[positions[0]] & CONSTRUCTED_BIT) == CONSTRUCTED_BIT) {
                try {
                    // Asn1Container.parse throws Asn1Exception without declaring it
                    if (false) {
                        throw (Asn1Exception) null;
                    }
                    return Asn1Container.parse(data, positions);
                } catch (Asn1Exception e) {
                    errorMessage = "\uc798\ubabb\ub41c ASN.1 \ud3ec\ub9f7 \ud615\uc2dd\uc73c\ub85c \ud30c\uc2f1 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
                    errorCode = "Error_0011";
                    ZenveTia.setStatus("Status_0005");
                    throw new Asn1Exception();
                } finally {
                    ZenveTia.setStatus("Status_0002");
                }
            }
            try {
                return Asn1Primitive.parse2(data, positions);
            } catch (Asn1Exception e) {
                errorMessage = "\uc798\ubabb\ub41c ASN.1 \ud3ec\ub9f7 \ud615\uc2dd\uc73c\ub85c \ud30c\uc2f1 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
                errorCode = "Error_0011";
                ZenveTia.setStatus("Status_0005");
                throw new Asn1Exception();
            } finally {
                ZenveTia.setStatus("Status_0002");
            }
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    /**
     * Returns where the content starts and sets positions[1] to the exclusive end; for 30 82 01 00
     * at offset 0, the long form has two length bytes, so content starts at 4, the length is 256
     * and the end is 260.
     */
    public static int parseLength(byte[] data, int[] positions) {
        int start = positions[0];
        if (start < 0 || start + 1 >= data.length) {
            throw rethrowUnchecked(new Asn1Exception());
        }
        byte lengthByte = data[start + 1];
        // indefinite length: content runs to the end of the data
        if (lengthByte == -128) {
            positions[1] = data.length;
            return start + 2;
        }
        if ((lengthByte & 128) == 0) {
            int contentStart = start + 2;
            // A zero length returns -1 instead of an offset, which Asn1Container.decodeContent
            // treats as no children.
            if (lengthByte == 0) {
                positions[1] = contentStart;
                return -1;
            }
            if (lengthByte > data.length - contentStart) {
                throw rethrowUnchecked(new Asn1Exception());
            }
            positions[1] = lengthByte + contentStart;
            return contentStart;
        }
        // Long form: the low seven bits count the length bytes that follow.
        int lengthSize = lengthByte & Byte.MAX_VALUE;
        if (lengthSize > data.length - start - 2) {
            throw rethrowUnchecked(new Asn1Exception());
        }
        int contentStart = start + 2 + lengthSize;
        long length = 0;
        for (int i = 0; i < lengthSize; i++) {
            length = (length << 8) | (data[start + 2 + i] & 255);
            // Checked after each byte, so the length never exceeds the remaining data and the int
            // cast below cannot overflow.
            if (length > data.length - contentStart) {
                throw rethrowUnchecked(new Asn1Exception());
            }
        }
        positions[1] = ((int) length) + contentStart;
        return contentStart;
    }

    public void decode(byte[] data) throws Asn1Exception {
        // Expects the identifier byte at offset 0 and decodes only this node's content.
        decodeContent(data, new int[2]);
    }

    public byte[] encode() {
        byte[] cached = this.encodedBytes;
        if (cached != null) {
            return cached;
        }
        try {
            byte[] content = encodeContent();
            byte[] lengthBytes;
            // Null content encodes as two bytes: the tag and a zero length.
            if (content == null) {
                lengthBytes = new byte[]{0};
                this.encodedBytes = new byte[2];
            } else {
                int length = content.length;
                if (length >= 128) {
                    // Counts the bytes the length needs from its hex digits, rounded up: 300 is
                    // 0x12c, three digits, so two bytes and a header of 0x82 0x01 0x2C.
                    int lengthSize = (Integer.toHexString(length).length() + 1) / 2;
                    byte[] sizeBytes = new byte[lengthSize];
                    for (int i = 0; i < lengthSize; i++) {
                        sizeBytes[i] = (byte) ((length >>> (((lengthSize - 1) - i) * 8)) & 255);
                    }
                    lengthBytes = new byte[lengthSize + 1];
                    System.arraycopy(sizeBytes, 0, lengthBytes, 1, lengthSize);
                    lengthBytes[0] = (byte) (lengthSize | 128);
                } else {
                    lengthBytes = new byte[]{(byte) length};
                }
                // The layout is tag byte, then length bytes, then content; writeTag fills byte 0
                // last.
                this.encodedBytes = new byte[lengthBytes.length + 1 + content.length];
                System.arraycopy(content, 0, this.encodedBytes, lengthBytes.length + 1, content.length);
            }
            System.arraycopy(lengthBytes, 0, this.encodedBytes, 1, lengthBytes.length);
            writeTag(this.encodedBytes);
            return this.encodedBytes;
        } catch (Exception e) {
            // Any exception prints a stack trace and returns null instead of propagating.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the static code from the last failure recorded by Asn1Node.parse or parseDocument,
     * not one tied to this node.
     */
    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public byte getTagClass() {
        return this.tagClass;
    }

    public int getTagNumber() {
        return this.tagNumber;
    }

    public void print() {
        printNode(0);
    }

    public final void printIndent() {
        // Each printNode sets indent to its level plus one, so the root prints one tab in.
        for (int i = 0; i < this.indent; i++) {
            System.out.print("\t");
        }
    }

    public void setTagClass(byte tagClass) {
        this.tagClass = tagClass;
        // Clearing the cache makes the next encode rebuild the header with the new value.
        this.encodedBytes = null;
    }

    public void setTagNumber(int tagNumber) {
        this.tagNumber = tagNumber;
        this.encodedBytes = null;
    }

    public static Asn1Node parseDocument(byte[] data) throws Asn1Exception {
        int[] positions = new int[2];
        Asn1Node node;
        try {
            // parse throws Asn1Exception without declaring it
            if (false) {
                throw (Asn1Exception) null;
            }
            node = parse(data, positions);
        } catch (Asn1Exception e) {
            errorMessage = "\uc798\ubabb\ub41c ASN.1 \ud3ec\ub9f7 \ud615\uc2dd\uc73c\ub85c \ud30c\uc2f1 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
            errorCode = "Error_0011";
            ZenveTia.setStatus("Status_0005");
            throw new Asn1Exception();
        } finally {
            ZenveTia.setStatus("Status_0002");
        }
        // Caches exactly the bytes the root consumed, so encode returns the input encoding,
        // indefinite form included, and bytes after positions[1] are ignored.
        byte[] encoded = new byte[positions[1]];
        node.encodedBytes = encoded;
        System.arraycopy(data, 0, encoded, 0, encoded.length);
        return node;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
