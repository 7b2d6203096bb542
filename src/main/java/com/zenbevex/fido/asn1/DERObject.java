package com.zenbevex.fido.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * A decoded or built ASN.1 value. Its DER form is carried by a BouncyCastle primitive; parsing goes
 * through BouncyCastle and the result is turned into the classes of this package.
 */
public abstract class DERObject
    extends ASN1Encodable
{
    public DERObject getDERObject()
    {
        return this;
    }

    /**
     * The DER encoding of this object.
     */
    public byte[] getObjectBytes()
        throws IOException
    {
        return getEncoded();
    }

    /**
     * The BouncyCastle primitive with this value's encoding.
     */
    public abstract ASN1Primitive toASN1Primitive();

    /**
     * Reads one DER or BER object from data, as the type the caller takes it for (a different type
     * fails with ClassCastException). Bytes left over, or a truncated object, are refused.
     */
    @SuppressWarnings("unchecked")
    public static <T extends DERObject> T getInstance(byte[] data)
        throws IOException
    {
        return (T)fromPrimitive(ASN1Primitive.fromByteArray(data));
    }

    /**
     * Turns a BouncyCastle primitive into the class of this package for its type.
     */
    public static DERObject fromPrimitive(ASN1Primitive p)
    {
        if (p instanceof org.bouncycastle.asn1.ASN1Sequence) {
            ASN1EncodableArray v = new ASN1EncodableArray();
            for (org.bouncycastle.asn1.ASN1Encodable e : (org.bouncycastle.asn1.ASN1Sequence)p) {
                v.add(fromPrimitive(e.toASN1Primitive()));
            }
            return new DERSequence(v);
        }
        if (p instanceof org.bouncycastle.asn1.ASN1Set) {
            ASN1EncodableArray v = new ASN1EncodableArray();
            for (org.bouncycastle.asn1.ASN1Encodable e : (org.bouncycastle.asn1.ASN1Set)p) {
                v.add(fromPrimitive(e.toASN1Primitive()));
            }
            return new DERSet(v);
        }
        if (p instanceof org.bouncycastle.asn1.ASN1TaggedObject) {
            org.bouncycastle.asn1.ASN1TaggedObject t = (org.bouncycastle.asn1.ASN1TaggedObject)p;
            // A parsed tag holding one object reads as explicit; several objects or a primitive
            // body read as implicit (a SEQUENCE or an OCTET STRING of the contents).
            if (t.isExplicit()) {
                return new DERTaggedObject(true, t.getTagNo(), fromPrimitive(t.getExplicitBaseObject().toASN1Primitive()));
            }
            return new DERTaggedObject(false, t.getTagNo(), fromPrimitive(t.getBaseObject().toASN1Primitive()));
        }
        if (p instanceof org.bouncycastle.asn1.ASN1Integer) {
            return new DERInteger(((org.bouncycastle.asn1.ASN1Integer)p).getValue());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1OctetString) {
            return new DEROctetString(((org.bouncycastle.asn1.ASN1OctetString)p).getOctets());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1BitString) {
            return new DERBitString((org.bouncycastle.asn1.ASN1BitString)p);
        }
        if (p instanceof org.bouncycastle.asn1.ASN1Null) {
            return new DERNull();
        }
        if (p instanceof org.bouncycastle.asn1.ASN1ObjectIdentifier) {
            return new DERObjectIdentifier(((org.bouncycastle.asn1.ASN1ObjectIdentifier)p).getId());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1IA5String) {
            return new DERIA5String(((org.bouncycastle.asn1.ASN1IA5String)p).getString());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1PrintableString) {
            return new DERPrintableString(((org.bouncycastle.asn1.ASN1PrintableString)p).getString());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1UTF8String) {
            return new DERUTF8String(((org.bouncycastle.asn1.ASN1UTF8String)p).getString());
        }
        if (p instanceof org.bouncycastle.asn1.ASN1GeneralizedTime) {
            return new DERGeneralizedTime((org.bouncycastle.asn1.ASN1GeneralizedTime)p);
        }
        if (p instanceof org.bouncycastle.asn1.ASN1UTCTime) {
            return new DERUTCTime((org.bouncycastle.asn1.ASN1UTCTime)p);
        }
        return new DERUnknown(p);
    }

    /**
     * A value of a type that this package has no class for; it is kept and written back as read.
     */
    static final class DERUnknown
        extends DERObject
    {
        private final ASN1Primitive primitive;

        DERUnknown(ASN1Primitive primitive)
        {
            this.primitive = primitive;
        }

        public ASN1Primitive toASN1Primitive()
        {
            return primitive;
        }
    }
}
