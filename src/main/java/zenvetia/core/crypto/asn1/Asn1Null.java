/*
 * NULL node: tag 5 with empty content, printed as the bare word NULL.
 */
package zenvetia.core.crypto.asn1;

public final class Asn1Null extends Asn1Primitive {
    public Asn1Null() {
        this.tagNumber = 5;
        this.content = new byte[0];
    }

    @Override
    public final void printNode(int level) {
        this.indent = level + 1;
        printIndent();
        System.out.println("NULL");
    }
}
