/*
 * Builds a DER SEQUENCE from five public fields. Each field is wrapped in an explicit context tag,
 * numbered 0 to 4 in field order. Fields left null are left out, so the tags present show which
 * fields were set.
 */
package app.asn1.pkcs;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public final class EncryptedKeyInfo extends ASN1Object
{
    public static void addOptional(ASN1EncodableVector v, int tagNo, ASN1Encodable obj)
    {
        if (obj != null)
        {
            // Explicit tagging (true) keeps the inner value's own tag and length inside the
            // wrapper.
            v.add(new DERTaggedObject(true, tagNo, obj));
        }
    }

    @Override
    public final ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // Order matters: the tags are added in ascending number, and that order is how they appear
        // in the encoding.
        addOptional(v, 0, version);
        addOptional(v, 1, hashAlgorithm);
        addOptional(v, 2, signatureAlgorithm);
        addOptional(v, 3, attributes);
        addOptional(v, 4, payload);
        // If every field is null, the result is an empty SEQUENCE.
        return  new DERSequence(v);
    }
    public ASN1Integer version;
    public AlgorithmIdentifier hashAlgorithm;
    public AlgorithmIdentifier signatureAlgorithm;
    /** The issuer and serial number of the certificate whose key encrypted the payload. */
    public ASN1Encodable attributes;
    /** The encrypted payload (an OCTET or BIT STRING). */
    public ASN1Encodable payload;
}
