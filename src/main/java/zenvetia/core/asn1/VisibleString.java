/*
 * Represents a universal tag 26 (0x1a) string element; parse copies its value octets, and
 * printWithIndent prints them as text in the platform default charset.
 */
package zenvetia.core.asn1;

public class VisibleString extends PrimitiveElement {

	public VisibleString() {
		tagNumber = 0x1a;
	}

	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {
		PrimitiveElement el = new VisibleString();
		el.parseContent(block, offset);;
		return el;

	}

	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		System.out.print("VISIBLE STRING ");
		System.out.println(new String(content));
	}
}
