/*
 * ASN.1 BOOLEAN element created here and filled by the inherited parseContent; only printing is
 * overridden. The factory fixes the tag before parsing, and offset carries start and end positions
 * back to the caller.
 */
package zenvetia.core.asn1;

/**
 * <p>ASN.1 포멧 파싱 과정에서 필요한 클래스</p>
 * <p>이 클래스는 ZenveTia API 사용자라면 사용할 일이 없는
 * 클래스입니다.</p>
 * <p>
 * 이 클래스는 {@link Asn1Object} 클래스를 구현하며 ASN.1 <b>Boolean Type</b>을 인코딩/디코딩하기 위해서
 * 사용됩니다. 일반적으로 사용되지 않습니다.
 */
public class Asn1Boolean
        extends PrimitiveElement
{
          public Asn1Boolean()
          {
          super();
          this.tagNumber = BOOLEAN;
          }

          /**
           * <code>Asn1Object</code>을 생성한다.<p>
           * @param buffer ASN.1 encoding formatted boolean
           * @param offset start and end offsets within <b>buffer</b>
           * @return a <tt>Asn1Object</tt> made from <b>buffer</b>
           */
          public static Asn1Object parseBoolean(byte[] buffer, int[] offset)
        	throws Asn1Exception
          {
          PrimitiveElement me = new Asn1Boolean();
          me.parseContent(buffer, offset);

          return me;
          }

          @Override
          public void printWithIndent(int indent)
          {
          this.indentLevel = indent + 1;
          printIndent();
          System.out.print("BOOLEAN ");

          // Only the first content byte is read, and any nonzero value prints TRUE, so 0x01 and
          // 0xFF both count as true. Empty content throws ArrayIndexOutOfBoundsException.
          if (this.content[0] != 0)
                System.out.println("TRUE");
          else
                System.out.println("FALSE");
          }
}
