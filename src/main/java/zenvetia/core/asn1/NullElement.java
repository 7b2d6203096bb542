/*
 * Represents the universal tag 5 NULL element; the constructor presets empty content so an
 * unparsed instance has zero value octets, and printing shows only NULL.
 */
package zenvetia.core.asn1;

public class NullElement extends PrimitiveElement {

	public NullElement() {
		tagNumber = 5;
		content   = new byte[0];
	}

	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {

		PrimitiveElement el = new NullElement();
		el.parseContent(block, offset);;
		return el;
	}

	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		System.out.println("NULL");
	}
}
