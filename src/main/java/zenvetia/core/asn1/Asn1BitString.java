/*
 * ASN.1 BIT STRING element whose stored content always begins with the unused-bits byte of the
 * encoding. The encoding constructor puts a zero there, while getContent and the printer strip it
 * off, so callers see only the data bytes. Parsing is left to the inherited parseContent.
 */
package zenvetia.core.asn1;

/**
 * ASN.1 포멧 파싱 과정에서 필요한 클래스입니다. 이 클래스는 ZenveTia API 사용자라면 사용할 일이 없는 클래스입니다.<p> <code>Asn1Object</code>
 * 클래스를 구현하며 ASN.1 <b>BIT STRING</b>을 인코딩/디코딩하기 위해서 사용됩니다.
 * <p>
 * 일반적으로 사용되지 않습니다.<br>
 */
public class Asn1BitString
      extends PrimitiveElement
{
          public Asn1BitString()
          {
          super();
          this.tagNumber = BIT_STRING;
          }

          /**
           * ASN.1 인코딩 과정을 위한 생성자
           * <p>
           *
           * @param buffer : <code>Asn1BitString</code> 이 담고 있을 데이타
           *
           */
          public Asn1BitString(byte[] buffer)
          {
          super();
          this.tagNumber = BIT_STRING;
          // Content is one byte longer than buffer, and byte 0 = 0 says there are no padding bits,
          // so {0xAB} is stored as {0x00, 0xAB}.
          this.content = new byte[buffer.length + 1];
          System.arraycopy(buffer, 0, this.content, 1, buffer.length);
          this.content[0] = 0;
          }

          /**
           * <code>buffer</code>에 저장된 ASN.1 포멧의 데이타로부터 <code>Asn1Object</code>를 생성한다.
           *
           * @param buffer : ASN.1 포멧으로 <code>Asn1Object</code>를 파싱하기 위한 데이타
           * @param offset : [0]에 시작 위치, 파싱 후 [1]에 데이타의 끝 위치가 저장됨
           * @return 파싱된 <code>Asn1Object</code>
           *
           */
          public static Asn1Object parseBitString(byte[] buffer, int[] offset)
        	throws Asn1Exception
          {
          PrimitiveElement me = new Asn1BitString();
          me.parseContent(buffer, offset);

          return me;
          }

          @Override
          public byte[] getContent()
          {
                // Returns a copy, so edits to the result do not touch the stored content. The
                // content must hold at least the padding byte, or the array size here goes
                // negative.
                byte[] retVal = new byte[this.content.length - 1];
                // 첫번째 바이트는 패딩 정보이므로 제외한다
          System.arraycopy(this.content, 1, retVal, 0, retVal.length);

          return retVal;
          }

          @Override
          public void printWithIndent(int indent)
          {
          this.indentLevel = indent + 1;
          printIndent();
          System.out.print("BIT STRING ");
          // The leading unused-bits byte is dropped here too, so only the data bytes are printed
          // in hex.
          byte[] newValue = new byte[this.content.length - 1];
          System.arraycopy(this.content, 1, newValue, 0, newValue.length);

          printHex(newValue);
          }
}
