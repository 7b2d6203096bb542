/*
 * Covers several ASN.1 string and time kinds, plus BOOLEAN and ENUMERATED, in one primitive class.
 * A type code fixed at construction picks the printed label and formatting. Codes 0 to 9 each have
 * a branch, code 2 is handled last, and any other code prints as VISIBLE STRING.
 */
package zenvetia.core.crypto.asn1;

import java.math.BigInteger;

public final class Asn1String extends Asn1Primitive {
    public final int type;

    public Asn1String(int type) {
        // Tag number and content are not set here, so they must be filled in before printing or
        // encoding.
        super();
        this.type = type;
    }

    @Override
    public final void printNode(int level) {
        int type = this.type;
        // BMP strings print as hex because their content has two bytes per character, which the
        // default String decoding used below would not read correctly.
        if (type == 0) {
            this.indent = level + 1;
            printIndent();
            System.out.print("BMPSTRING ");
            printHex(this.content);
            return;
        }
        if (type == 1) {
            this.indent = level + 1;
            printIndent();
            System.out.print("BOOLEAN ");
            // Needs at least one content byte; any nonzero value prints TRUE.
            System.out.println(this.content[0] != 0 ? "TRUE" : "FALSE");
            return;
        }
        if (type == 3) {
            this.indent = level + 1;
            printIndent();
            System.out.print("GENERAL STRING ");
            // new String(byte[]) decodes with the platform default charset, as do the other text
            // branches.
            System.out.println(new String(this.content));
            return;
        }
        if (type == 4) {
            this.indent = level + 1;
            printIndent();
            System.out.print("GENERALIZED TIME ");
            System.out.println(new String(this.content));
            return;
        }
        if (type == 5) {
            this.indent = level + 1;
            printIndent();
            System.out.print("IA5 STRING ");
            System.out.println(new String(this.content));
            return;
        }
        if (type == 6) {
            this.indent = level + 1;
            printIndent();
            System.out.print("PRINTABLE STRING ");
            System.out.println(new String(this.content));
            return;
        }
        if (type == 7) {
            this.indent = level + 1;
            printIndent();
            System.out.print("T61 STRING ");
            System.out.println(new String(this.content));
            return;
        }
        if (type == 8) {
            this.indent = level + 1;
            printIndent();
            System.out.print("UTC TIME ");
            System.out.println(new String(this.content));
            return;
        }
        if (type == 9) {
            this.indent = level + 1;
            printIndent();
            System.out.print("UTF8 STRING ");
            System.out.println(new String(this.content));
            return;
        }
        // Code 2 is the only one that reaches the end, so this test sends every unlisted code to
        // VISIBLE STRING.
        if (type != 2) {
            this.indent = level + 1;
            printIndent();
            System.out.print("VISIBLE STRING ");
            System.out.println(new String(this.content));
            return;
        }
        this.indent = level + 1;
        printIndent();
        System.out.print("ENUMERATED ");
        // The content is read as signed two's complement and printed in hex, so {0x0A} prints a
        // and {0xFF} prints -1.
        System.out.println(new BigInteger(this.content).toString(16));
    }
}
