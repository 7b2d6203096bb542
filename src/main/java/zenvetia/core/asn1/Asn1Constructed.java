/*
 * Container element for constructed ASN.1 encodings, holding its children in order in a Vector.
 * Parsing dispatches on the identifier byte to the sequence, set, tagged or generic constructed
 * parser. parseContent then parses the children one after another through Asn1Object.parseObject
 * until the element's length runs out or an end-of-contents marker is reached. Encoding
 * concatenates each child's getEncoded output and marks the tag byte as constructed. Parse
 * failures record a message and code in static fields shared by all instances and report status
 * through ZenveTia.
 */
package zenvetia.core.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import zenvetia.core.provider.ZenveTia;

/**
 * ASN.1 포멧 파싱 과정에서 필요한 클래스
 * <p>
 * 이 클래스는 ZenveTia API 사용자라면 사용할 일이 없는
 * 클래스입니다.
 * <p>
 * 이 클래스는 {@link Asn1Object} 클래스를 구현하며 ASN.1 포멧의 데이타를 디코딩/인코딩
 * 하기 위해서 사용됩니다. constructed data를 표현할 때 사용됩니다. Asn1Object내 저장된
 * elements를 출력하기 위해 printWithIndent()메소드를 override하고 있습니다. TAG값을 인코딩하기
 * 위해서 encodeTag()메소드가 override 되었습니다.<br> parseContent() 메소드 또한 override
 * 되었습니다.<br>
 */
public class Asn1Constructed
        extends Asn1Object
{

          /**
           * This field is static, so the last failure from any parse overwrites it for every
           * instance and thread.
           */
          protected static String lastErrorMessage = "";
          protected static String lastErrorCode = "";
          protected String label;
          /**
           * 저장된 elements를 vector 원소별로 관리한다
           */
          protected Vector elements;

          /**
           * Constracts empty un-labeled <code>Asn1Constructed</code> element.
           */
          public Asn1Constructed()
          {
          super();
          this.label = "";
          this.elements = new Vector();
          }

          /**
           * <code>buffer</code>에 저장된 constructed 데이타로부터 tag에 맞는 <code>Asn1Object</code>를 생성한다.
           *
           * @param buffer : ASN.1 포멧의 데이타
           * @param offset : [0]에 시작 위치, 파싱 후 [1]에 데이타의 끝 위치가 저장됨
           * @return 파싱된 <code>Asn1Object</code>
           */
          public static Asn1Object parseObject(byte[] buffer, int[] offset)
        	throws Asn1Exception
          {
          Asn1Object retObj;

          // 상위 두 비트는 tag class, 하위 다섯 비트는 tag number
          byte encodedTag = (byte)(buffer[offset[0]] &
                                       PRIVATE_CLASS_MASK);
          // Only the low five bits are compared, so tag numbers must fit in the single identifier
          // byte.
          byte tagNumber = (byte)(buffer[offset[0]] &
                                      HIGH_TAG_NUMBER);

          // Universal class (both class bits clear) chooses the parser by tag number; any other
          // class goes to TaggedElement.
          if (encodedTag == 0)
          {
                if (tagNumber == SEQUENCE)
                {
                      try{
                           retObj = SequenceElement.parseObject(buffer, offset);
                          }
                      catch(Asn1Exception e)
                          {
                           // The caught exception is replaced by a new Asn1Exception with no
                           // message; the details are kept only in lastErrorMessage and
                           // lastErrorCode.
                           lastErrorMessage = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
                           lastErrorCode = "Error_0011";
                           ZenveTia.setStatus("Status_0005");
                           throw new Asn1Exception();
                          }
                      finally{
                              // The finally block also runs after the catch, so Status_0002 is the
                              // status left after both success and failure.
                              ZenveTia.setStatus("Status_0002");
                             }
                }
                else if (tagNumber == SET)
                {
                      try{
                           retObj = SetElement.parse(buffer, offset);
                          }
                      catch(Asn1Exception e)
                          {
                           lastErrorMessage = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
                           lastErrorCode = "Error_0011";
                           ZenveTia.setStatus("Status_0005");
                           throw new Asn1Exception();
                          }
                      finally{
                              ZenveTia.setStatus("Status_0002");
                             }
                }
                else
                {
                      try{
                           retObj = new Asn1Constructed();
                           ((Asn1Constructed)retObj).parseContent(buffer, offset);
                          }
                      catch(Asn1Exception e)
                          {
                           lastErrorMessage = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
                           lastErrorCode = "Error_0011";
                           ZenveTia.setStatus("Status_0005");
                           throw new Asn1Exception();
                          }
                      finally{
                              ZenveTia.setStatus("Status_0002");
                             }
                }
          }
          else
          {
                try{
                   retObj = TaggedElement.parse(buffer, offset);
                     }
                catch(Asn1Exception e)
                     {
                      lastErrorMessage = "잘못된 ASN.1 포맷 형식으로 파싱 실패하였습니다.";
                      lastErrorCode = "Error_0011";
                      ZenveTia.setStatus("Status_0005");
                      throw new Asn1Exception();
                     }
                finally{
                        ZenveTia.setStatus("Status_0002");
                       }
          }

          return retObj;
          }

          /**
           * Adds an element to the current element.
           */
          public void addElement(Asn1Object element)
          {
          this.elements.addElement(element);
          }

          /**
           * 현재 <code>Asn1Object</code>와 하위 elements를 들여쓰기하여 화면에 출력한다.
           */
          @Override
          public void printWithIndent(int indent)
          {
          // Children print one level deeper than this element, between the label line and the
          // closing brace.
          this.indentLevel = indent + 1;
          this.printIndent();
          System.out.println(this.label + " {");

          for (int i = 0; i < this.elements.size(); i++)
                ((Asn1Object)this.elements.elementAt(i)).printWithIndent(
                    this.indentLevel);

          this.printIndent();
          System.out.println("}");
          }


          @Override
          protected void encodeTag(byte[] buffer)
          {
                // Tag number, constructed bit and class share one byte, so the tag number must
                // stay below 31. For example, SEQUENCE (16) in universal class gives 16 | 32 | 0 =
                // 0x30.
                buffer[0] = (byte)(this.tagNumber | CONSTRUCTED |
                                       this.tagClass);
          }

          @Override
          protected void parseContent(byte[] buffer, int[] offset)
        	throws Asn1Exception
          {
          // Children use their own offset pair, so offset[1], this element's end as set by
          // parseLength, remains the loop bound.
          int[] newOffset = new int[] { 0, 0 };
          newOffset[0] = parseLength(buffer, offset);

          // A zero length marks an empty element: parseLength has already set offset[1] just past
          // the two header bytes, and no children are read.
          if (newOffset[0] < 0)
                return;

          do
          {
                this.elements.addElement(Asn1Object.parseObject(buffer,
                      newOffset));
                // The end of each child becomes the start of the next child.
                newOffset[0] = newOffset[1];

                // Reaching offset[1] ends a definite-length element. Before that point, two zero
                // bytes end an indefinite-length element, whose true end lies just after them,
                // because parseLength set offset[1] to the end of the buffer for that form.
                if (newOffset[0] < offset[1])
                {
                      // end-of-contents (two zero bytes)
                      if (buffer[newOffset[0]] == 0 & buffer[newOffset[0] + 1] == 0)
                      {
                            offset[1] = newOffset[0] + 2;

                            return;
                      }
                }
                else
                {
                      return;
                }
          }
          while (true);
          }

          /**
           * Returns the live Vector, so changes made through it alter this element's children.
           */
          public Vector getElements()
          {
          return this.elements;
          }

          @Override
          protected byte[] encodeContent()
        	throws IOException
          {
          ByteArrayOutputStream eStream = new ByteArrayOutputStream();

          // Children are written in stored order, so the encoding follows the order in which they
          // were parsed or added.
          for (int i = 0; i < this.elements.size(); i++)
                eStream.write(((Asn1Object)this.elements.elementAt(i)).
                              getEncoded());

          return eStream.toByteArray();
          }
}
