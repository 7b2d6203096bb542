/*
 * Represents a universal tag 4 OCTET STRING whose content is kept as raw bytes and printed as
 * indented hex.
 */
package zenvetia.core.asn1;

public class OctetString extends PrimitiveElement {

	public OctetString() {
		tagNumber = 0x04;
	}

	public OctetString(byte[] bostr) {
		tagNumber = 0x04;
		// Keeps the caller's array, not a copy; getOctets also returns that same array.
		content   = bostr;
	}

	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {

		PrimitiveElement el = new OctetString();
		el.parseContent(block, offset);;
		return el;
	}

	public byte[] getOctets() {
		return content;
	}

	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		System.out.print("OCTET STRING ");
		printHex(content);
	}
}
