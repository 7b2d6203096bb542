/*
 * Generic constructed ASN.1 node: parse picks which constructed type an identifier byte starts,
 * and decodeContent fills the children by calling Asn1Node.parse for each element until the
 * definite end or an end-of-contents pair. Encoding concatenates each child's full encoding, and
 * printing walks the children one indent level deeper. A parse failure stores a fixed message and
 * code in static fields shared by every instance and thread and sets a failure status, then a
 * fresh Asn1Exception is thrown.
 */
package zenvetia.core.crypto.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import zenvetia.core.provider.ZenveTia;

public class Asn1Container extends Asn1Node {
    /**
     * Heading that printNode prints; it stays empty unless set, as parse does for SET.
     */
    protected String label = "";
    protected Vector children = new Vector();
    /**
     * Static, so each failed parse overwrites these for all containers; they are separate from
     * Asn1Node's private error fields.
     */
    protected static String lastErrorMessage = "";
    protected static String lastErrorCode = "";

    public static Asn1Node parse(byte[] data, int[] positions) {
        try {
            // Only the low five bits are read, so a high-tag-number identifier keeps 31 as its
            // number.
            int tag = data[positions[0]] & 31;
            // Universal class has both top bits clear: tag 16 goes to the sequence parser, tag 17
            // to a SET, and any other tag to a plain container; every other class falls to the
            // tagged node below.
            if (((byte) (data[positions[0]] & CLASS_MASK)) == 0) {
                if (tag == 16) {
                    try {
                        return Asn1Sequence.parseSequence(data, positions);
                    } catch (Asn1Exception e) {
                        lastErrorMessage = "\uc798\ubabb\ub41c ASN.1 \ud3ec\ub9f7 \ud615\uc2dd\uc73c\ub85c \ud30c\uc2f1 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
                        lastErrorCode = "Error_0011";
                        ZenveTia.setStatus("Status_0005");
                        throw new Asn1Exception();
                    } finally {
                        // Runs on every exit, success or failure, after any failure status the
                        // catch has set.
                        ZenveTia.setStatus("Status_0002");
                    }
                }
                if (tag != 17) {
                    try {
                        Asn1Container asn1Container = new Asn1Container();
                        asn1Container.decodeContent(data, positions);
                        return asn1Container;
                    } catch (Asn1Exception e) {
                        lastErrorMessage = "\uc798\ubabb\ub41c ASN.1 \ud3ec\ub9f7 \ud615\uc2dd\uc73c\ub85c \ud30c\uc2f1 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
                        lastErrorCode = "Error_0011";
                        ZenveTia.setStatus("Status_0005");
                        throw new Asn1Exception();
                    } finally {
                        ZenveTia.setStatus("Status_0002");
                    }
                }
                try {
                    // Asn1Tagged.decodeContent throws Asn1Exception without declaring it
                    if (false) {
                        throw (Asn1Exception) null;
                    }
                    // Mode 1 makes the tagged node print like a container under its SET label.
                    Asn1Tagged asn1Tagged = new Asn1Tagged(1);
                    asn1Tagged.tagNumber = 17;
                    asn1Tagged.label = "SET";
                    asn1Tagged.decodeContent(data, positions);
                    return asn1Tagged;
                } catch (Asn1Exception e) {
                    lastErrorMessage = "\uc798\ubabb\ub41c ASN.1 \ud3ec\ub9f7 \ud615\uc2dd\uc73c\ub85c \ud30c\uc2f1 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
                    lastErrorCode = "Error_0011";
                    ZenveTia.setStatus("Status_0005");
                    throw new Asn1Exception();
                } finally {
                    ZenveTia.setStatus("Status_0002");
                }
            }
            try {
                // Asn1Tagged.decodeContent throws Asn1Exception without declaring it
                if (false) {
                    throw (Asn1Exception) null;
                }
                // Mode 0 prints a bracketed class and number, both copied from the identifier byte
                // after decoding.
                Asn1Tagged asn1Tagged2 = new Asn1Tagged(0);
                asn1Tagged2.decodeContent(data, positions);
                asn1Tagged2.tagNumber = data[positions[0]] & 31;
                asn1Tagged2.tagClass = (byte) (data[positions[0]] & CLASS_MASK);
                return asn1Tagged2;
            } catch (Asn1Exception e) {
                lastErrorMessage = "\uc798\ubabb\ub41c ASN.1 \ud3ec\ub9f7 \ud615\uc2dd\uc73c\ub85c \ud30c\uc2f1 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
                lastErrorCode = "Error_0011";
                ZenveTia.setStatus("Status_0005");
                throw new Asn1Exception();
            } finally {
                ZenveTia.setStatus("Status_0002");
            }
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    public void addChild(Asn1Node asn1Node) {
        this.children.addElement(asn1Node);
    }

    @Override // zenvetia.core.crypto.asn1.Asn1Node
    public void decodeContent(byte[] data, int[] positions) throws Asn1Exception {
        // Holds each child's start and, once that child is parsed, its end; positions[0] is never
        // changed here.
        int[] childPositions = new int[2];
        int contentStart = parseLength(data, positions);
        childPositions[0] = contentStart;
        // parseLength returns -1 for a zero length, so no children are added.
        if (contentStart < 0) {
            return;
        }
        int next;
        do {
            // Appends to any existing children, so decoding the same node twice duplicates them.
            this.children.addElement(Asn1Node.parse(data, childPositions));
            next = childPositions[1];
            childPositions[0] = next;
            // A definite length stops once the next child would start at or past the end that
            // parseLength set.
            if (next >= positions[1]) {
                return;
            }
            // With indefinite length the end is the data's end, so the loop stops only on a 00 00
            // pair; for 30 80 02 01 05 00 00 the INTEGER ends at 5, bytes 5 and 6 are zero, and
            // positions[1] becomes 7.
            if (next + 1 >= data.length) {
                throw new Asn1Exception();
            }
        } while (!(data[next] == 0 & data[next + 1] == 0));
        // two zero bytes end an indefinite-length content
        positions[1] = next + 2;
    }

    public Vector getChildren() {
        return this.children;
    }

    @Override // zenvetia.core.crypto.asn1.Asn1Node
    public byte[] encodeContent() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (int i = 0; i < this.children.size(); i++) {
            // Each child's encode() already carries its own tag and length, so the result is this
            // node's content without its own header.
            byteArrayOutputStream.write(((Asn1Node) this.children.elementAt(i)).encode());
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override // zenvetia.core.crypto.asn1.Asn1Node
    public void printNode(int level) {
        this.indent = level + 1;
        printIndent();
        System.out.println(((Object) this.label) + " {");
        // Children print at this node's indent, which was just raised by one, so they nest one tab
        // deeper.
        for (int i = 0; i < this.children.size(); i++) {
            ((Asn1Node) this.children.elementAt(i)).printNode(this.indent);
        }
        printIndent();
        System.out.println("}");
    }

    @Override // zenvetia.core.crypto.asn1.Asn1Node
    public void writeTag(byte[] encoded) {
        // Sets the constructed bit 0x20 together with the class bits; tagNumber must fit in the
        // low five bits or it overlaps them.
        encoded[0] = (byte) (this.tagNumber | 32 | this.tagClass);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
