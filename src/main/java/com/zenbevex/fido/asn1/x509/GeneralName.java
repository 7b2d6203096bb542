package com.zenbevex.fido.asn1.x509;

import com.zenbevex.fido.asn1.ASN1Choice;
import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1TaggedObject;
import com.zenbevex.fido.asn1.DEREncodable;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERTaggedObject;

/**
 * <pre>
 * GeneralName ::= CHOICE {
 *      otherName                       [0]     OtherName,
 *      rfc822Name                      [1]     IA5String,
 *      dNSName                         [2]     IA5String,
 *      x400Address                     [3]     ORAddress,
 *      directoryName                   [4]     Name,
 *      ediPartyName                    [5]     EDIPartyName,
 *      uniformResourceIdentifier       [6]     IA5String,
 *      iPAddress                       [7]     OCTET STRING,
 *      registeredID                    [8]     OBJECT IDENTIFIER }
 * </pre>
 * directoryName is tagged explicitly (Name is itself a CHOICE), the others implicitly.
 */
public class GeneralName
    extends ASN1Encodable
    implements ASN1Choice
{
    public static final int otherName = 0;
    public static final int rfc822Name = 1;
    public static final int directoryName = 4;

    private final DEREncodable obj;
    private final int tag;

    public GeneralName(X509Name dirName)
    {
        this.obj = dirName;
        this.tag = directoryName;
    }

    public GeneralName(DEREncodable name, int tag)
    {
        this.obj = name;
        this.tag = tag;
    }

    public static GeneralName getInstance(Object obj)
    {
        if (obj == null || obj instanceof GeneralName) {
            return (GeneralName)obj;
        }
        if (obj instanceof ASN1TaggedObject) {
            ASN1TaggedObject tagObj = (ASN1TaggedObject)obj;
            return new GeneralName(tagObj.getObject(), tagObj.getTagNo());
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public int getTagNo()
    {
        return tag;
    }

    public DEREncodable getName()
    {
        return obj;
    }

    public DERObject getDERObject()
    {
        if (tag == directoryName) {
            return new DERTaggedObject(true, tag, obj);
        }
        return new DERTaggedObject(false, tag, obj);
    }
}
