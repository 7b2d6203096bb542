/*
 * Represents a universal tag 23 (0x17) time element kept as raw octets and printed as text in the
 * platform default charset.
 */
package zenvetia.core.asn1;

public class UtcTime extends PrimitiveElement {

	public UtcTime() {
		tagNumber = 0x17;
	}

	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {
		PrimitiveElement el = new UtcTime();
		el.parseContent(block, offset);;
		return el;
	}

	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		System.out.print("UTC TIME ");
		System.out.println(new String(content));
	}
}
