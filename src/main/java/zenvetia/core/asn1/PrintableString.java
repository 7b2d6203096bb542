/*
 * Represents a universal tag 19 (0x13) string element; parse copies its value octets, and
 * printWithIndent prints them as text in the platform default charset.
 */
package zenvetia.core.asn1;

public class PrintableString extends PrimitiveElement {
	public PrintableString() {
		tagNumber = 0x13;
	}

	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {

		PrimitiveElement el = new PrintableString();
		el.parseContent(block, offset);;
		return el;
	}

	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		System.out.print("PRINTABLE STRING ");
		System.out.println(new String(content));
	}
}
