/*
 * Represents a universal tag 16 (0x10) SEQUENCE; parseObject builds one and reads its body through
 * the inherited parseContent.
 */
package zenvetia.core.asn1;

public class SequenceElement extends Asn1Constructed {
	public SequenceElement() {
		tagNumber = 0x10;
		label = "SEQUENCE";
	}

	public static Asn1Object parseObject(byte[] block, int[] offset) throws Asn1Exception {
		Asn1Constructed el = new SequenceElement();
		el.parseContent(block, offset);
		return el;
	}
}
