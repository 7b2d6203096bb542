/*
 * Represents a universal tag 17 (0x11) SET; parse builds one and reads its body through the
 * inherited parseContent.
 */
package zenvetia.core.asn1;

public class SetElement extends Asn1Constructed {
	public SetElement() {
		tagNumber = 0x11;
		label="SET";
	}

	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {

		Asn1Constructed el  = new SetElement();
		el.parseContent(block, offset);;

		return el;
	}
}
