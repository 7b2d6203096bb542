/*
 * Wraps a universal tag 2 INTEGER whose content holds the two's-complement big-endian bytes from
 * BigInteger.toByteArray, so 128 becomes 00 80 and -1 becomes ff.
 */
package zenvetia.core.asn1;

import java.math.BigInteger;

public class IntegerElement extends PrimitiveElement {
	/**
	 * default Constructor
	 */
	public IntegerElement() {
		tagNumber = 2;
	}

	public IntegerElement(int num) {
		tagNumber = 0x02;
		content =  BigInteger.valueOf(num).toByteArray();
	}

	public IntegerElement(BigInteger num) {
		tagNumber = 0x02;
		content =  num.toByteArray();
	}

	public static Asn1Object parse(byte[] block, int[] offset) throws Asn1Exception {
		PrimitiveElement el = new IntegerElement();
		el.parseContent(block, offset);;
		return el;
	}

	/**
	 * Reads content as signed two's complement; an empty content array makes the BigInteger
	 * constructor throw NumberFormatException.
	 */
	public BigInteger toBigInteger() {
		return new BigInteger(content);

	}

	@Override
	public void printWithIndent(int indent) {
		indentLevel = indent + 1;
		printIndent();
		System.out.print("INTEGER ");

		// Passing through BigInteger trims redundant leading bytes, so content 00 00 01 prints as
		// 01.
		printHex(new BigInteger(content).toByteArray());
	}
}
