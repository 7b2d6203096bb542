package com.zenbevex.fido.asn1.pkcs;

import com.zenbevex.fido.asn1.ASN1Encodable;
import com.zenbevex.fido.asn1.ASN1EncodableArray;
import com.zenbevex.fido.asn1.ASN1Sequence;
import com.zenbevex.fido.asn1.DERObject;
import com.zenbevex.fido.asn1.DERSequence;
import com.zenbevex.fido.asn1.x509.AlgorithmIdentifier;

/**
 * <pre>
 * PBES2-params ::= SEQUENCE { keyDerivationFunc AlgorithmIdentifier {{PBES2-KDFs}},
 *                             encryptionScheme AlgorithmIdentifier {{PBES2-Encs}} }
 * </pre>
 * The key derivation is always PBKDF2.
 */
public class PBES2Parameters
    extends ASN1Encodable
{
    private final PBKDF2Params kdfParams;
    private final EncryptionScheme scheme;

    public PBES2Parameters(PBKDF2Params kdfParams, EncryptionScheme scheme)
    {
        this.kdfParams = kdfParams;
        this.scheme = scheme;
    }

    public PBES2Parameters(ASN1Sequence seq)
    {
        AlgorithmIdentifier kdf = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
        this.kdfParams = new PBKDF2Params(ASN1Sequence.getInstance(kdf.getParameters()));
        this.scheme = new EncryptionScheme(ASN1Sequence.getInstance(seq.getObjectAt(1)));
    }

    public static PBES2Parameters getInstance(Object obj)
    {
        if (obj == null || obj instanceof PBES2Parameters) {
            return (PBES2Parameters)obj;
        }
        if (obj instanceof ASN1Sequence) {
            return new PBES2Parameters((ASN1Sequence)obj);
        }
        throw new IllegalArgumentException("unknown object in factory: " + obj.getClass().getName());
    }

    public PBKDF2Params getKeyDerivationFunc()
    {
        return kdfParams;
    }

    public EncryptionScheme getEncryptionScheme()
    {
        return scheme;
    }

    public DERObject getDERObject()
    {
        ASN1EncodableArray v = new ASN1EncodableArray();
        v.add(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBKDF2, kdfParams));
        v.add(scheme);
        return new DERSequence(v);
    }
}
