/*
 * Represents a universal tag 12 (0x0c) string element; parse copies its value octets, and
 * printWithIndent decodes them with the platform default charset.
 */
package zenvetia.core.asn1;

public class Utf8String extends PrimitiveElement {
	public Utf8String() {
		tagNumber = 0x0c;
	}

	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {

		PrimitiveElement el = new Utf8String();
		el.parseContent(block, offset);;
		return el;
	}


	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		System.out.print("UTF8 STRING ");
		System.out.println(new String(content));
	}
}
