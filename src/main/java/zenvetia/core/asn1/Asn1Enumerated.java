/*
 * ASN.1 ENUMERATED element filled by the inherited parseContent and printed as a signed
 * hexadecimal number.
 */
package zenvetia.core.asn1;

import java.math.BigInteger;

/**
 * ASN.1 포멧 파싱 과정에서 필요한 클래스입니다. 이 클래스는 ZenveTia API 사용자라면 사용할 일이 없는 클래스입니다.<p> 이 클래스는
 * <code>Asn1Object</code> 클래스를 구현하며 ASN.1 <b>ENUMERATED Type</b>을 인코딩/디코딩하기 위해서
 * 사용됩니다. 일반적으로 사용되지 않습니다.
 */
public class Asn1Enumerated
        extends PrimitiveElement
{
          public Asn1Enumerated()
          {
          super();
          this.tagNumber = ENUMERATED;
          }


          /**
           * <code>Asn1Object</code>을 생성한다. <p>
           *
           * @return a <tt>Asn1Object</tt> made from <b>buffer</b>
           */
          public static Asn1Object parseEnumerated(byte[] buffer, int[] offset)
        	throws Asn1Exception
          {
          // The factory only fixes the tag before parseContent runs; the parse position travels in
          // offset, which is shared with the caller.
          PrimitiveElement me = new Asn1Enumerated();
          me.parseContent(buffer, offset);

          return me;
          }

          /**
           * 현재 <code>Asn1Object</code>를 들여쓰기하여 16진수 값으로 화면에 출력한다.<p>
           *
           * @param indent a value added to for the new <tt>Asn1Object</tt>
           * @see #print()
           * @see #printIndent()
           */
          @Override
          public void printWithIndent(int indent)
          {
          this.indentLevel = indent + 1;
          printIndent();
          System.out.print("ENUMERATED ");

          // BigInteger reads the content as big-endian two's complement, so {0xFF} prints -1 and
          // {0x00, 0xFF} prints ff. Empty content throws NumberFormatException.
          BigInteger bigInt = new BigInteger(this.content);
          System.out.println(bigInt.toString(16));
          }
}
