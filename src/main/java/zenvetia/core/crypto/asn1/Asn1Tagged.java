/*
 * Container that either acts as a plain container under its label (any nonzero mode, used for SET)
 * or, in mode 0, stands for an application, context-specific or universal tagged element whose
 * class and number come from the parsed identifier byte.
 */
package zenvetia.core.crypto.asn1;

public final class Asn1Tagged extends Asn1Container {
    public final int mode;

    public Asn1Tagged(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public void printNode(int level) {
        // A nonzero mode prints exactly as Asn1Container does, under its label.
        if (this.mode != 0) {
            super.printNode(level);
            return;
        }
        this.indent = level + 1;
        printIndent();
        if (this.tagClass == CLASS_APPLICATION) {
            System.out.println("[APPLICATION " + this.tagNumber + "] {");
        } else if (this.tagClass == -128) {
            System.out.println("[CONTEXT-SPECIFIC " + this.tagNumber + "] {");
        } else if (this.tagClass == 0) {
            System.out.println("[" + this.tagNumber + "] {");
        }
        for (int i = 0; i < this.children.size(); i++) {
            ((Asn1Node) this.children.elementAt(i)).printNode(this.indent);
        }
        printIndent();
        System.out.println("}");
    }

    @Override // zenvetia.core.crypto.asn1.Asn1Container, zenvetia.core.crypto.asn1.Asn1Node
    public void decodeContent(byte[] data, int[] positions) {
        try {
            int mode = this.mode;
            if (mode != 0) {
                super.decodeContent(data, positions);
                return;
            }
            super.decodeContent(data, positions);
            // positions[0] still points at this element's identifier byte, since the container
            // decode only writes positions[1].
            this.tagClass = (byte) (data[positions[0]] & CLASS_MASK);
            this.tagNumber = data[positions[0]] & 31;
        } catch (Throwable error) {
            throw rethrowUnchecked(error);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
