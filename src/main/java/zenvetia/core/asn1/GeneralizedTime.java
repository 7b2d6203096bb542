/*
 * Represents a universal tag 24 (0x18) time element kept as raw octets; printWithIndent prints
 * them as text in the platform default charset, without parsing any date.
 */
package zenvetia.core.asn1;

public class GeneralizedTime extends PrimitiveElement {

	public GeneralizedTime() {
		tagNumber = 0x18;
	}

	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {
		PrimitiveElement el = new GeneralizedTime();
		el.parseContent(block, offset);;
		return el;
	}

	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		System.out.print("GENERALIZED TIME ");
		System.out.println(new String(content));
	}
}
