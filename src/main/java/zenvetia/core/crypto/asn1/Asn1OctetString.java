/*
 * OCTET STRING node: tag 4 with the given array as content, printed as hex.
 */
package zenvetia.core.crypto.asn1;

public final class Asn1OctetString extends Asn1Primitive {
    public Asn1OctetString(byte[] content) {
        this.tagNumber = 4;
        // Stores the caller's array reference, so later changes to that array show in this node.
        this.content = content;
    }

    public Asn1OctetString() {
    }

    @Override // zenvetia.core.crypto.asn1.Asn1Node
    public final void printNode(int level) {
        this.indent = level + 1;
        printIndent();
        System.out.print("OCTET STRING ");
        printHex(this.content);
    }
}
