/*
 * BIT STRING node whose content keeps the unused-bits count byte in front of the bits.
 */
package zenvetia.core.crypto.asn1;

public final class Asn1BitString extends Asn1Primitive {
    public Asn1BitString(byte[] bits) {
        this.tagNumber = 3;
        // The content is the bits behind a leading 0, meaning no unused bits in the last octet;
        // for example {0xAB} becomes {0x00, 0xAB}.
        byte[] content = new byte[bits.length + 1];
        this.content = content;
        System.arraycopy(bits, 0, content, 1, bits.length);
        this.content[0] = 0;
    }

    public Asn1BitString() {
    }

    @Override
    public final void printNode(int level) {
        this.indent = level + 1;
        printIndent();
        System.out.print("BIT STRING ");
        byte[] content = this.content;
        // Strips that leading byte before hex printing, so the content must hold at least one
        // byte.
        byte[] bits = new byte[content.length - 1];
        System.arraycopy(content, 1, bits, 0, content.length - 1);
        printHex(bits);
    }
}
