/*
 * INTEGER node holding the value as BigInteger's minimal big-endian two's-complement bytes.
 */
package zenvetia.core.crypto.asn1;

import java.math.BigInteger;

public final class Asn1Integer extends Asn1Primitive {
    public Asn1Integer(int value) {
        this.tagNumber = 2;
        // For example 128 becomes {0x00, 0x80} and -1 becomes {0xFF}.
        this.content = BigInteger.valueOf(value).toByteArray();
    }

    public Asn1Integer(BigInteger bigInteger) {
        this.tagNumber = 2;
        this.content = bigInteger.toByteArray();
    }

    public Asn1Integer() {
    }

    public final BigInteger toBigInteger() {
        return new BigInteger(this.content);
    }

    @Override
    public final void printNode(int level) {
        this.indent = level + 1;
        printIndent();
        System.out.print("INTEGER ");
        // Rebuilding through BigInteger drops redundant leading bytes; empty content makes the
        // BigInteger constructor throw NumberFormatException.
        printHex(new BigInteger(this.content).toByteArray());
    }
}
