/*
 * Serves as the base for ASN.1 primitive elements that hold raw value octets, and dispatches
 * parsing by tag. parseElement reads the identifier byte at offset[0] and routes universal tags to
 * each type's static parse, which creates the subclass and calls parseContent to copy the value
 * octets. Context-specific tags become a plain PrimitiveElement. Failures record an error text and
 * code in shared static fields and set a status through ZenveTia.setStatus; encodeTag and
 * encodeContent supply the identifier byte and value octets.
 */
package zenvetia.core.asn1;

import java.io.IOException;

import zenvetia.core.provider.ZenveTia;

public class PrimitiveElement extends Asn1Object {
	//에러 관리 변수 선언
	protected static String errorText = "";
	protected static String errorCode2 = "";

	/**
	 * Value octets only, without identifier or length bytes; null until a constructor or
	 * parseContent sets it.
	 */
	protected byte[] content;

	/**
	 * convert a byte to a 2-digit hex string padded with leading zero.
	 */
	private static final String toHex(byte bt) {
		char[] hex = new char[2];
		char base;

		// The mask after the shift drops sign extension, so (byte) 0xaf yields nibbles 0x0a and
		// 0x0f and the string "af"; values above 9 map to lowercase letters.
		base = (char) ((bt >> 4) & 0x0f);
		if (base > 9)
		{
			hex[0] = (char) (base - 10 + 'a');
		}
		else
		{
			hex[0] = (char) (base + '0');
		}

		base = (char) (bt & 0x0f);
		if (base > 9)
		{
			hex[1] = (char) (base - 10 + 'a');
		}
		else
		{
			hex[1] = (char) (base + '0');
		}

		return new String(hex);
	}

	/**
	 * Returns the element built by the parser that matches the identifier byte at offset[0]; that
	 * parser reads the rest through offset.
	 */
	public static Asn1Object parseElement(byte[] block, int[] offset)
		throws Asn1Exception {

		// Keeps the top two bits as a signed class and the low five as the number, dropping the
		// constructed bit 0x20: 0x02 gives class 0, number 2, and 0xa3 gives class -128, number 3.
		byte tagClass  = (byte)(block[offset[0]] & ~0x3f);
		byte tagNumber = (byte)(0x1f & block[offset[0]]);
		PrimitiveElement el;
		Asn1Object el2;
		// Universal class: each known tag goes to its own type's parser. A failure records the
		// error text, code Error_0011 and status Status_0005, then throws a new Asn1Exception
		// without the original message.
		if (tagClass == 0)
		{
			switch (tagNumber) {

				// BOOLEAN is the only case that stores its result in el2 and breaks to the return
				// after the switch; every other case returns directly.
				case 1: // BOOLEAN
				try {
					el2	= Asn1Boolean.parseBoolean(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					// This finally block, like each other case's, runs last on every path, success
					// or failure, so the status ends as Status_0002.
					ZenveTia.setStatus("Status_0002");
				}
				break;
				case 2: // INTEGER
				try {
					return IntegerElement.parse(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 3: // BIT STRING
				try {
					return Asn1BitString.parseBitString(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 4: // OCTET STRING
				try {
					return OctetString.parse(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 5: // NULL
				try {
					return NullElement.parse(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 6: // OBJECT IDENTIFIER
				try {
					return ObjectIdentifier.parse(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 10: // ENUMERATED
				try {
					return Asn1Enumerated.parseEnumerated(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 12: // UTF8 STRING
				try {
					return Utf8String.parse(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 19: // PRINTABLE STRING
				try {
					return PrintableString.parse(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 20: // T61 STRING
				try {
					return T61String.parse(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 22: // IA5 STRING
				try {
					return IA5String.parse(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 23: // UTC TIME
				try {
					return UtcTime.parse(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 24: // GENERALIZED TIME
				try {
					return GeneralizedTime.parse(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 26: // VISIBLE STRING
				try {
					return VisibleString.parse(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 27: // GENERAL STRING
				try {
					return GeneralString.parse(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				case 30: // BMP STRING
				try {
					return Asn1BmpString.parseBmpString(block, offset);
				}catch(Asn1Exception ae){
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception();
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}

				// Tags with no case, such as 7, land here. The thrown exception is caught and
				// rethrown with the same "Unknown universal tag" message.
				default:
				try {
					errorText = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
					errorCode2 = "Error_0011";
					ZenveTia.setStatus("Status_0005");
					throw new Asn1Exception("Unknown universal tag " + tagNumber);
				}catch(Asn1Exception ae){
					throw new Asn1Exception("Unknown universal tag " + tagNumber);
				}
				finally{
					ZenveTia.setStatus("Status_0002");
				}
			}

			return el2;
		}
		else if (tagClass == -128)
		{
			// Context-specific tags become a plain PrimitiveElement holding the raw value octets,
			// with class and number copied from the identifier so encodeTag can write them back.
			el = new PrimitiveElement();
			el.parseContent(block, offset);
			el.tagClass  = -128;
			el.tagNumber = tagNumber;
		}

		else {
			// APPLICATION (64) and private (-64) classes are rejected here; this path sets no
			// error fields or status.
			throw new Asn1Exception("unknown tag " + tagNumber);
		}
		return el;
	}

	/**
	 * print the octets as lowercase hex, 32 per line.
	 */

	protected void printHex(byte[] block) {
		// Builds the whole dump first and prints it with one println; a null block prints an empty
		// line.
		StringBuffer buf = new StringBuffer();

		if (block != null) {
			for (int i = 0; i < block.length ; i++) {
				// Before every 32nd byte, starting with the first, a newline and one tab per
				// indentLevel start a new row, so 40 bytes print as rows of 32 and 8.
				if ((i%32) == 0) {
					buf.append("\n ");
					for (int j = 0; j < indentLevel; j++) {
						buf.append("\t");
					}
				}
				buf.append(toHex(block[i]) + " ");
			}
		}
		System.out.println(buf.toString());
	}

	public byte[] getContent() {
		return this.content;
	}

	@Override
	public void printWithIndent(int indent) {
		// Used for the context-specific elements built by parseElement, which carry no
		// type-specific label.
		indentLevel = indent + 1;
		printIndent();
		System.out.print("IMPLICIT ");
		printHex(content);
	}

	/*from Asn1Object*/
	@Override
	protected void encodeTag(byte[] block) {
		// Writes a single identifier byte at block[0] by OR-ing number and class; a number above
		// 31 would spill into the constructed and class bits.
		block[0] = (byte)(tagNumber | tagClass);
	}

	@Override
	protected void parseContent(byte[] block, int[] offset) {
		// The value spans block from mark up to offset[1], exclusive; parseLength sets both. A
		// negative mark leaves content untouched. With mark 2 and offset[1] 5, content gets
		// block[2..4], three bytes.
		int mark = parseLength(block, offset);
		if (mark >= 0) {
			// Checked before allocating, so an end before the start or past the block throws
			// IndexOutOfBoundsException instead of making a negative-size array or over-reading.
			if (offset[1] < mark || offset[1] > block.length) {
				throw new IndexOutOfBoundsException("content length exceeds input");
			}
			content = new byte[(offset[1] - mark)];
			System.arraycopy(block, mark, content, 0, content.length);
		}
	}

	@Override
	protected byte[] encodeContent() throws IOException
	{
		// Returns the content array itself, so a caller that changes it changes this element.
		return this.content;
	}
}
