/*
 * Pairs a printable-string identifier with a random value held as a bit string, in that order. An
 * instance can be built from a decoded sequence, from already-encoded objects, or from a Java
 * string and bytes. The setters rewrap plain values in the same way. getDERObject emits a
 * two-element sequence in the order the sequence constructor reads.
 */
package com.zenbevex.fido.asn1.kisa;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERBitString;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERPrintableString;
import com.zenbevex.fido.asn1.DERSequence;

public class KISAHashContent
    extends ASN1Encodable
{
	DERPrintableString idn;
	DERBitString randomNum;

	/**
	 * Expects the identifier at index 0 and the random value at index 1; any extra elements are
	 * ignored.
	 */
	public KISAHashContent(ASN1Sequence seq)
	{
		idn = DERPrintableString.getInstance(seq.getObjectAt(0));
		randomNum = DERBitString.getInstance(seq.getObjectAt(1));
	}

	public KISAHashContent(DERPrintableString idn, DERBitString randomNum)
	{
		this.idn = idn;
		this.randomNum = randomNum;
	}

	public KISAHashContent(String inIdn, byte[] inRandom)
	{
		this.idn = new DERPrintableString(inIdn);
		this.randomNum = new DERBitString(inRandom);
	}

	public static KISAHashContent getInstance(Object obj)
	{
        if (obj instanceof KISAHashContent)
            return (KISAHashContent)obj;

        if (obj instanceof ASN1Sequence)
            return new KISAHashContent((ASN1Sequence)obj);

        throw new IllegalArgumentException("KISA HashContent 구문 형식이 아님.");
	}

	public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();

        v.add(idn);
        v.add(randomNum);
        return new DERSequence(v);
    }

	public String getIdn() {
		return idn.getString();
	}

	public byte[] getRandomNum() {
		return randomNum.getBytes();
	}


	public void setIdn(String idn) {
		this.idn = new DERPrintableString(idn);
	}

	public void setRandomNum(byte[] randomNum) {
		this.randomNum = new DERBitString(randomNum);
	}
}
