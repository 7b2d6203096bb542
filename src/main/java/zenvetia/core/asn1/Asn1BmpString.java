/*
 * ASN.1 BMPString element. The factory creates an instance tagged BMP_STRING and lets the
 * inherited parseContent fill it from buffer, with offset carrying positions between the caller
 * and the parser. The content stays raw bytes: getContent returns it directly, it is printed in
 * hex, and it is never converted to a Java String.
 */
package zenvetia.core.asn1;

/**
 * ASN.1 포멧 파싱 과정에서 필요한 클래스입니다. 이 클래스는 ZenveTia API 사용자라면 사용할 일이 없는 클래스입니다.<p> 이 클래스는
 * <code>Asn1Object</code> 클래스를 구현합니다.<br> TagNumber =
 * <code>BMP_STRING</code>인 디코딩된 인스턴스를 표현할 때 사용됩니다.
 */
public class Asn1BmpString
        extends PrimitiveElement
{
          public Asn1BmpString()
          {
          super();
          this.tagNumber = BMP_STRING;
          }

          /**
           * <code>Asn1Object</code>을 생성한다. BMP String을 <tt>Asn1Object</tt>로부터 encoding
           * 및 decoding에 사용되는 메소드 <p>
           * @param buffer ASN.1 encoding formatted BMP string
           * @param offset start and end offsets within <b>buffer</b>
           * @return a <tt>Asn1Object</tt> made from <b>buffer</b>
           * @see #getContent()
           */
          public static Asn1Object parseBmpString(byte[] buffer, int[] offset)
        	throws Asn1Exception
          {
          PrimitiveElement me = new Asn1BmpString();
          me.parseContent(buffer, offset);

          return me;
          }

          @Override
          public byte[] getContent()
          {
          // Returns the stored array itself, so changes made by the caller alter this element's
          // content.
          return this.content;
          }

          @Override
          public void printWithIndent(int indent)
          {
          this.indentLevel = indent + 1;
          printIndent();
          System.out.print("BMPSTRING ");
          this.printHex(this.content);
          }
}
