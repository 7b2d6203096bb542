/*
 * Represents a universal tag 27 (0x1b) string element; parse fills content from the block, and
 * printWithIndent prints it decoded with the platform default charset.
 */
package zenvetia.core.asn1;

public class GeneralString extends PrimitiveElement {
	public GeneralString() {
		tagNumber = 0x1b;
	}

	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {
		PrimitiveElement el = new GeneralString();
		el.parseContent(block, offset);;
		return el;
	}

	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		System.out.print("GENERAL STRING ");
		System.out.println(new String(content));
	}
}
