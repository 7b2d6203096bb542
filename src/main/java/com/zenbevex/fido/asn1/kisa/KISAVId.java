/*
 * Pairs a hash algorithm identifier with an octet-string value. The sequence constructor reads
 * both by position, and the second constructor takes the algorithm and raw bytes directly.
 * getDERObject writes the algorithm followed by the value wrapped in explicit context tag 0.
 */
package com.zenbevex.fido.asn1.kisa;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DEROctetString;
import com.zenbevex.fido.asn1.DERSequence;
import com.zenbevex.fido.asn1.DERTaggedObject;
import com.zenbevex.fido.asn1.x509.AlgorithmIdentifier;

public class KISAVId
	extends ASN1Encodable
{
    AlgorithmIdentifier hashAlgorithm;
    DEROctetString virtualId;

    public KISAVId(ASN1Sequence seq)
    {
    	this.hashAlgorithm = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
    	this.virtualId = (DEROctetString)DEROctetString.getInstance(seq.getObjectAt(1));
    }

	public KISAVId(AlgorithmIdentifier hashAlgorithm, byte[] value)
	{
		this.virtualId = new DEROctetString(value);
		this.hashAlgorithm = hashAlgorithm;
	}

	public static KISAVId getInstance(Object obj)
	{
	    if (obj instanceof KISAVId)
	        return (KISAVId) obj;

	    if (obj instanceof ASN1Sequence)
	        return new KISAVId((ASN1Sequence) obj);

	    throw new IllegalArgumentException("unknown object in factory");
	}

	public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();

        v.add(hashAlgorithm);
        v.add(new DERTaggedObject(true, 0, virtualId));

        return new DERSequence(v);
    }

	public AlgorithmIdentifier getHashAlgorithm() {
		return hashAlgorithm;
	}

	/**
	 * Returns the value's octets, whether the value came from a decoded sequence or from the
	 * byte-array constructor.
	 */
	public byte[] getVitualID() {
		return virtualId.getOctets();
	}

}
