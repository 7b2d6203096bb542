/*
 * Builds a universal SEQUENCE node (tag 0x10, label "SEQUENCE") and fills it by running its
 * content decoding at the given index.
 */
package zenvetia.core.crypto.asn1;

public class Asn1Sequence extends Asn1Container
{
    public Asn1Sequence()
    {
        tagNumber = (byte)0x10;
        label = "SEQUENCE";
    }

    public static Asn1Node parseSequence ( byte[] buffer, int[] index) throws Asn1Exception
    {
        Asn1Node node = new Asn1Sequence();
        node.decodeContent( buffer, index );
        return node;
    }
}
