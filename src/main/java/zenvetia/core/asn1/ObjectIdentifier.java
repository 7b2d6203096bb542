package zenvetia.core.asn1;

import java.util.StringTokenizer;

public class ObjectIdentifier extends PrimitiveElement {

	/**
	 * create an empty Object Identifier
	 */
	public ObjectIdentifier() {
		tagNumber = 0x06;
	}

	public ObjectIdentifier(String dottedString) {
		tagNumber = 0x06;
		content = encodeOid(dottedString);

	}
	/**
	 * Needs at least two arcs; the first two share one byte by cast. The other arcs go into a
	 * 50-byte scratch buffer, so longer encodings throw ArrayIndexOutOfBoundsException.
	 */
	private static final byte[] encodeOid(String oidString) {
		StringTokenizer nums = new StringTokenizer(oidString, ".", false);
		int[] oid  = new int[nums.countTokens()];
		for (int i = 0; i < oid.length; i++)
		{
			oid[i]=Integer.parseInt(nums.nextToken());
		}
		int temp;
		boolean first;
		byte[] buf = new byte[50];
		int b = 0;

		// Walks arcs from the last down to the third, emitting 7 bits at a time, least significant
		// first. The first group of each arc has 0x80 cleared, so after reversal it is that arc's
		// final byte: 840 gives 48 then 86.
		for (int i = oid.length - 1; i > 1; i--)
		{
			first = true;
			temp = oid[i];
			do
			{
				buf[b] = (byte) (0x80 | (0x7f & temp));
				if (first)
				{
					buf[b] &= (byte) 0x7f;
					first = false;
				}
				temp >>>=7;
				b++;
			} while (temp != 0);
		}
		// the arcs were written last digit first, so copy them back in reverse order
		byte[] enc = new byte[b + 1];
		for (int i = 1; i < b + 1; i++)
		{
			enc[i] = buf[b - i];
		}
		// For 1.2.840 this is 40*1+2 = 42 = 0x2a, giving 2a 86 48 overall.
		enc[0] = (byte) (40 * oid[0] + oid[1]);
		return enc;
	}

	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {

		PrimitiveElement el = new ObjectIdentifier();
		el.parseContent(block, offset);;
		return el;
	}

	/**
	 * convert oid octets to a String in dotted notation.
	 */
	public String toDotted() {
		int nums, base;
		StringBuffer buf = new StringBuffer();

		// Splits the first octet back into two arcs: 0x2a = 42 gives 42/40 = 1 and 42%40 = 2.
		buf.append(content[0]/40);
		buf.append("." + content[0]%40);

		nums = base = 0;

		// Octets with bit 0x80 set add 7 bits to base; a clear octet ends the arc. For 86 48, base
		// becomes 6, then (6<<7)|0x48 = 840.
		for (int i = 1; i < content.length; i++)
		{
			if ((content[i] & 0x80) != 0)
			{ // There are more octets in this number.
				base = base << 7;
				base |= content[i] & 0x7f;
				continue;
			}
			nums = base << 7;
			nums |= content[i];
			buf.append("." + nums);
			nums = base = 0;
		}
		return buf.toString();
	}

	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		System.out.print("OBJECT IDENTIFIER ");
		System.out.println(toDotted());
	}
}
