/*
 * Represents a universal tag 20 (0x14) string element; parse copies its value octets, and
 * printWithIndent prints them as text in the platform default charset.
 */
package zenvetia.core.asn1;

public class T61String extends PrimitiveElement {
	public T61String() {
		tagNumber = 0x14;
	}


	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {

		PrimitiveElement el = new T61String();
		el.parseContent(block, offset);;
		return el;
	}

	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		System.out.print("T61 STRING ");
		System.out.println(new String(content));
	}
}
