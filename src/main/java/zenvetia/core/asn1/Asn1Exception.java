/*
 * Checked exception signalling a failed ASN.1 parse, with or without a message. The parsers here
 * throw it without one and keep the details in static fields.
 */
package zenvetia.core.asn1;

/**
 * <code>Asn1Exception</code>은 ASN.1 파싱 과정에서 오류 발생시 던져지는 Exception입니다.
 */
public class Asn1Exception
        extends Exception
{
          /**
           * Constructs an <code>Asn1Exception</code> with no detailed message.
           */
          public Asn1Exception() {
          }

          /**
           * Constructs an <code>Asn1Exception</code> with the specified detailed message.
           *
           *  @param s the detailed message.
           */
          public Asn1Exception(String s) {
            super(s);
          }
}
