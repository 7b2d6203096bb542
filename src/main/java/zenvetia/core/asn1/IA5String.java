/*
 * Represents a universal tag 22 (0x16) string element; parse copies its value octets into content,
 * and printWithIndent prints them as text in the platform default charset.
 */
package zenvetia.core.asn1;

public class IA5String extends PrimitiveElement {
	public IA5String() {
		tagNumber = 0x16;
	}

	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {
		PrimitiveElement el = new IA5String();
		el.parseContent(block, offset);;
		return el;
	}

	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		System.out.print("IA5 STRING ");
		System.out.println(new String(content));
	}
}
