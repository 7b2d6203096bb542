/*
 * Holds a UTF-8 real name and an optional user-information sequence. The sequence constructor
 * reads the name at index 0, and reads the user information at index 1 when more than one element
 * exists. getDERObject writes the name, then the user information only when it is not null.
 */
package com.zenbevex.fido.asn1.kisa;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERSequence;
import com.zenbevex.fido.asn1.DERUTF8String;

public class KISAIdentifyData
	extends ASN1Encodable
{
    DERUTF8String realName;
    ASN1Sequence userInfo;

    public KISAIdentifyData(ASN1Sequence seq)
    {
    	realName = DERUTF8String.getInstance(seq.getObjectAt(0));
        if (seq.size() > 1)
        	userInfo = ASN1Sequence.getInstance(seq.getObjectAt(1));
    }

    public static KISAIdentifyData getInstance(Object obj)
	{
	    if (obj instanceof KISAIdentifyData)
	        return (KISAIdentifyData) obj;

	    if (obj instanceof ASN1Sequence)
	        return new KISAIdentifyData((ASN1Sequence) obj);

	    throw new IllegalArgumentException("unknown object in factory");
	}

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();

        v.add(realName);
        if (userInfo != null)
            v.add(userInfo);

        return new DERSequence(v);
	}

	public String getRealName() {
		return realName.getString();
	}

	/**
	 * Returns null when the decoded sequence had a single element.
	 */
	public ASN1Sequence getUserInfo() {
		return userInfo;
	}

}
