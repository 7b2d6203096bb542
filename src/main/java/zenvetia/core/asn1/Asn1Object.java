/*
 * Abstract base for ASN.1 elements that combines static parsing of definite and indefinite lengths
 * with definite-length encoding and a per-element cache of the encoded bytes. Parsing starts at
 * decode or parseObject, which branch on the constructed bit to Asn1Constructed or
 * PrimitiveElement. Subclasses call parseLength to find the content bounds and return positions
 * through a two-slot offset array. getEncoded builds tag, length and subclass content once and
 * caches the result until setTagClass or setTagNumber clears it. Errors are recorded in static
 * message and code fields shared by every instance, and status is pushed to ZenveTia.
 */
package zenvetia.core.asn1;

import java.io.IOException;

import zenvetia.core.provider.ZenveTia;

/**
 * ASN.1 인코딩/디코딩 클래스입니다.
 */
public abstract class Asn1Object
{

    /**
     * ASN.1 Universal 클래스의 클래스 특성
     */
    public static final byte UNIVERSAL_CLASS = 0;
    /**
     * ASN.1 Application 클래스의 클래스 특성
     */
    public static final byte APPLICATION_CLASS = 64;
    /**
     * ASN.1 Private 클래스의 클래스 특성
     */
    public static final byte PRIVATE_CLASS = (byte) 192;
    /**
     * ASN.1 Context-Specific 클래스의 클래스 특성
     */
    public static final byte CONTEXT_CLASS = (byte) 128;
    // Encoding 정보 관련 변수
    /**
     * ASN.1 Tag클래스 비트마스크
     */
    public static final byte PRIVATE_CLASS_MASK = (byte) 192;
    /**
     * This field is static, so getErrorMessage and getErrorCode on any instance report the last
     * failure from any parse.
     */
    private static String errorMessage = "";
    private static String errorCode = "";
    // ASN.1 tag number 정의부
    protected static final byte BOOLEAN = 1;
    protected static final byte INTEGER = 2;
    protected static final byte BIT_STRING = 3;
    protected static final byte OCTET_STRING = 4;
    protected static final byte NULL = 5;
    protected static final byte OBJECT_IDENTIFIER = 6;
    protected static final byte ENUMERATED = 10;
    protected static final byte UTF8_STRING = 12;
    protected static final byte PRINTABLE_STRING = 19;
    protected static final byte T61_STRING = 20;
    protected static final byte IA5_STRING = 22;
    protected static final byte UTC_TIME = 23;
    protected static final byte GENERALIZED_TIME = 24;
    protected static final byte VISIBLE_STRING = 26;
    protected static final byte GENERAL_STRING = 27;
    protected static final byte BMP_STRING = 30;
    protected static final byte END_OF_CONTENTS = 0;
    protected static final byte SEQUENCE = 16;
    protected static final byte SET = 17;
    protected static final byte CONSTRUCTED = 32;
    protected static final byte HIGH_TAG_NUMBER = 31;
    protected static final byte CONSTRUCTED_TAG = 32;
    /**
     * <code>Asn1Object</code>의 <code>Tag</code>값을 저장함
     *
     * @see #getTagNumber()
     */
    protected int tagNumber;
    /**
     * <code>print()</code> 메소드 사용시 들여쓰기(Indent) 표현을 하기 위해서 사용한다.
     *
     * @see #print()
     */
    protected int indentLevel = 0;
    /**
     * Holds one of the class constants above; Asn1Constructed ORs it into the tag byte when
     * encoding.
     */
    protected byte tagClass;
    // encoding이 그대로 저장된 byte array
    protected byte[] encoded;

    public Asn1Object()
    {
        tagClass = UNIVERSAL_CLASS;
        encoded = null;
    }

    /**
     * Reads length bytes as one big-endian unsigned number, so 01 2C gives 300. With more than
     * four bytes, the high ones are shifted out of the int.
     */
    protected static final int parseUnsignedInt(byte[] buffer, int offset, int length)
    {
        int result = 0;

        for (int i = 0; i < length; i++)
            result = (result << 8) | (buffer[i + offset] & 0xFF);

        return result;
    }

    // ASN.1 객체의 length를 계산하여 낸다
    protected static int parseLength(byte[] encoded, int[] offset)
    {
        int contentStart;

        // 0x80 as a signed byte is -128 and marks the indefinite form. The content then runs to an
        // end-of-contents marker, so offset[1] is set to the end of the buffer as an upper bound.
        if (encoded[offset[0] + 1] == -128)
        { // Indefinite form
            contentStart = offset[0] + 2;
            offset[1] = encoded.length;

            return contentStart;
        }

        if ((encoded[offset[0] + 1] & 0x80) == 0)
        { // Definite short form
            // A zero length returns -1 as a no-content signal, with offset[1] set just past the
            // tag and length bytes; callers must check for -1 before using the value.
            if (encoded[offset[0] + 1] == 0)
            {
                offset[1] = offset[0] + 2;

                return -1;
            }
            else
            {
                // Short form: for 04 05 at offset 0, the content starts at 2 and ends at 7.
                contentStart = offset[0] + 2;
                offset[1] = contentStart + encoded[offset[0] + 1];
            }
        }
        else
        { // Definite long form
            // Long form: the low seven bits count the length bytes. For 30 82 01 2C, the content
            // starts at 4 and ends at 4 + 300 = 304.
            contentStart = offset[0] + 2 + (encoded[offset[0] + 1] & 0x7F);
            offset[1] = contentStart + parseUnsignedInt(encoded,
                                                        offset[0] + 2,
                                                        encoded[offset[0] +
                                                                1] & 0x7F);
        }

        return contentStart;
    }

    /**
     * <code>buffer</code>에 저장된 ASN.1 포멧의 데이타로부터 <code>Asn1Object</code>를 생성한다.
     *
     * @param buffer : ASN.1 포멧으로 <code>Asn1Object</code>를 파싱하기 위한 데이타
     * @param offset : [0]에 시작 위치, 파싱 후 [1]에 데이타의 끝 위치가 저장됨
     * @return 파싱된 <code>Asn1Object</code>
     */
    public static Asn1Object parseObject(byte[] buffer, int[] offset)
            throws Asn1Exception
    {
        Asn1Object retObj;

        // Bit 0x20 of the identifier byte marks a constructed encoding; class and tag number are
        // resolved further down.
        if ((buffer[offset[0]] & CONSTRUCTED) == CONSTRUCTED)
        {
            try
            {
                retObj = Asn1Constructed.parseObject(buffer, offset);
            }
            catch (Asn1Exception e)
            {
                errorMessage = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
                errorCode = "Error_0011";
                ZenveTia.setStatus("Status_0005");
                throw new Asn1Exception();
            }

            finally
            {
                ZenveTia.setStatus("Status_0002");
            }
        }
        else
        {
            try
            {
                retObj = PrimitiveElement.parseElement(buffer, offset);
            }
            catch (Asn1Exception e)
            {
                errorMessage = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
                errorCode = "Error_0011";
                ZenveTia.setStatus("Status_0005");
                throw new Asn1Exception();
            }

            finally
            {
                ZenveTia.setStatus("Status_0002");
            }
        }

        return retObj;
    }

    private static final byte[] encodeLength(int length)
    {
        byte[] encodedLength;

        // Lengths below 128 use one byte. Larger ones become 0x80 | count followed by that many
        // bytes, so 300 encodes as 82 01 2C.
        if (length < 128)
        {
            encodedLength = new byte[] { (byte) length };
        }
        else
        {
            encodedLength = toMinimalBytes(length);
            byte[] temp = new byte[1 + encodedLength.length];
            System.arraycopy(encodedLength, 0, temp, 1, encodedLength.length);
            temp[0] = (byte) (0x80 | encodedLength.length);
            encodedLength = temp;
        }

        return encodedLength;
    }

    /**
     * 모든 <tt>Asn1Object</tt> 클래스의 상위 클래스인 Asn1Object 클래스를 polymorphism 하게 parsing을 위해 구현된 메소드
     */
    public static Asn1Object decode(byte[] fileContent)
            throws Asn1Exception
    {
        // Parsing always starts at index 0 of fileContent.
        int[] newOffset = new int[] {
          0, 0
        };

        Asn1Object retMe;

        try
        {
            retMe = parseObject(fileContent, newOffset);
        }
        catch (Asn1Exception e)
        {
            errorMessage = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
            errorCode = "Error_0011";
            ZenveTia.setStatus("Status_0005");
            throw new Asn1Exception();
        }

        finally
        {
            ZenveTia.setStatus("Status_0002");
        }
        // Only the bytes up to the end of the first object are kept as its cached encoding, so
        // getEncoded returns the input bytes unchanged and any trailing data is ignored.
        retMe.encoded = new byte[newOffset[1]];
        System.arraycopy(fileContent, 0, retMe.encoded, 0,
                         retMe.encoded.length);

        return retMe;
    }

    private static final byte[] toMinimalBytes(int n)
    {
        // Uses two hex digits per byte, rounded up: 300 is 12c, three digits, so it takes two
        // bytes, 01 2C. Negative values take four bytes.
        int size = (Integer.toHexString(n).length() + 1) / 2;
        byte[] result = new byte[size];

        for (int i = 0; i < size; i++)
            result[i] = (byte) ((n >>> (8 * (size - 1 - i))) & 0xff);

        return result;
    }

    protected final void printIndent()
    {
        for (int i = 0; i < this.indentLevel; i++)
            System.out.print("\t");
    }

    /**
     * 현재 <code>Asn1Object</code>의 <code>Tag Class</code>를 설정한다.
     *
     * @param tagClass : 설정하고자 하는 Tag의 Class값(UNIVERSAL_CLASS,
     *                 APPLICATION_CLASS, PRIVATE_CLASS, CONTEXT_CLASS)
     * @see #getTagClass()
     */
    public void setTagClass(byte tagClass)
    {
        // Clears the cached encoding so the next getEncoded call rebuilds it with the new class.
        this.tagClass = tagClass;
        this.encoded = null;
    }

    /**
     * 현재 <code>Asn1Object</code>의 <code>Tag Number</code>값을 설정한다.
     *
     * @param i : 설정하고자 하는 Tag의 Number값
     * @see #getTagNumber()
     */
    public void setTagNumber(int i)
    {
        this.tagNumber = i;
        this.encoded = null;
    }

    /**
     * Parses from a fresh offset pair starting at index 0, and the end position is discarded.
     */
    protected void parseFrom(byte[] buffer)
            throws Asn1Exception
    {
        parseContent(buffer, new int[] { 0, 0 });
    }

    /**
     * <code>Asn1Object</code>를 화면에 출력한다.
     *
     * @see #printWithIndent(int)
     * @see #printIndent()
     */
    public void print()
    {
        printWithIndent(0);
    }

    /**
     * <code>Asn1Object</code>를 화면에 들여쓰기하여 출력한다.
     * recursion이 필요한 메소드이다.<br> <b>주의:</b>일반 사용자가 직접 사용할 메소드가 아니다.
     *
     * @param indent : 출력시 들여쓰기를 해주기 위해 필요한 argument
     * @see Asn1Constructed#printWithIndent(int)
     */
    public abstract void printWithIndent(int indent);

    /**
     * 인코딩 버퍼의 첫 바이트에 <code>tag</code>를 기록한다.
     *
     * @see #setTagClass(byte)
     */
    protected abstract void encodeTag(byte[] buffer);

    /**
     * Asn1Object로부터 ASN.1 encoding 결과인 <code>byte array</code>를 반환한다.
     *
     * @return Asn1Object로부터 생성한 byte array
     * @see #encodeContent()
     */
    public byte[] getEncoded()
    {
        byte[] retBuffer = null;

        // Cached bytes from an earlier call or from decode are returned as they are, not rebuilt.
        // Content changed without a call to setTagClass or setTagNumber therefore does not reach
        // the encoding.
        if (this.encoded != null)
            return this.encoded;

        try
        {
            byte[] fieldEncoded = null;
            byte[] encodedLength;
            fieldEncoded = encodeContent();

            // Null content encodes as the tag plus a single 00 length byte, two bytes in all.
            if (fieldEncoded == null)
            {
                encodedLength = new byte[] { 0 };
                this.encoded = new byte[1 + encodedLength.length];
            }
            else
            {
                encodedLength = encodeLength(fieldEncoded.length);
                this.encoded = new byte[1 + encodedLength.length +
                                        fieldEncoded.length];

                System.arraycopy(fieldEncoded, 0, this.encoded,
                                 1 + encodedLength.length, fieldEncoded.length);
            }

            System.arraycopy(encodedLength, 0, this.encoded, 1,
                             encodedLength.length);
            // The tag is written last, into byte 0, once the length and content are in place.
            encodeTag(this.encoded);
            retBuffer = this.encoded;
        }
        catch (Exception e)
        {
            // On failure the stack trace is printed and null is returned instead of an exception.
            e.printStackTrace();
        }

        return retBuffer;
    }

    /**
     * ZenveTia 에러코드 반환
     */
    public String getErrorCode()
    {
        return errorCode;
    }

    /**
     * 반환된 Class의 Tag값을 반환한다.
     *
     * @return Tag의 Class값
     */
    public byte getTagClass()
    {
        return this.tagClass;
    }

    protected abstract void parseContent(byte[] buffer, int[] offset)
            throws Asn1Exception;

    /**
     * ZenveTia 에러메세지를 반환한다.
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * 파싱된 <code>Asn1Object</code>의 <code>tag number</code>값을 반환한다.
     *
     * @see #setTagNumber(int)
     */
    public int getTagNumber()
    {
        return this.tagNumber;
    }

    protected abstract byte[] encodeContent()
            throws IOException;
}
