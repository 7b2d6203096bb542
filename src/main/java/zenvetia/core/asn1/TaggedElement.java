/*
 * Represents a tagged constructed element. It parses its body through the inherited constructed
 * parsing, records the tag class and number from the identifier byte, and prints its children
 * inside a bracketed header.
 */
package zenvetia.core.asn1;

public class TaggedElement extends Asn1Constructed {
	public static Asn1Object parse(byte[] block, int[] offset)
		throws Asn1Exception
	{
		TaggedElement el = new TaggedElement();
		el.parseContent(block, offset);
		el.tagNumber = 0x1f & block[offset[0]];
		el.tagClass = (byte)(block[offset[0]] & ~0x3f);
		return el;
	}

	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		// As signed bytes, 64 is APPLICATION and -128 CONTEXT-SPECIFIC; for class -64 no header
		// line is printed, though the closing brace still is.
		if(tagClass == 64)
			System.out.println("[APPLICATION " + tagNumber + "] {");
		else if(tagClass == -128)
			System.out.println("[CONTEXT-SPECIFIC " + tagNumber + "] {");
		else if(tagClass == 0)
			System.out.println("[" + tagNumber + "] {");

		// Children print one level deeper because indentLevel already includes this element's
		// extra step.
		for (int i = 0; i < elements.size(); i++) {
			((Asn1Object)elements.elementAt(i)).printWithIndent(indentLevel);
		}
		printIndent();
		System.out.println("}");
	}
	/*from Asn1Object*/

	@Override
	protected void parseContent(byte[] block, int[] offset) throws Asn1Exception {
		super.parseContent(block, offset);
		// Reads the identifier byte at offset[0] as it stands after super.parseContent returns; a3
		// gives class -128 and number 3.
		tagClass  = (byte)(block[offset[0]] & ~0x3f);
		tagNumber = 0x1f & block[offset[0]];
	}
}
