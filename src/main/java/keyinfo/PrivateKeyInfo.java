package keyinfo;

import zenvetia.core.crypto.asn1.Asn1Integer;
import zenvetia.core.crypto.asn1.Asn1Null;
import zenvetia.core.crypto.asn1.Asn1ObjectIdentifier;
import zenvetia.core.crypto.asn1.Asn1OctetString;
import zenvetia.core.crypto.asn1.Asn1Sequence;

/**
 * PKCS#8 PrivateKeyInfo: version 0, the algorithm identifier (OID, NULL parameters) and the
 * algorithm's private key encoding as an octet string.
 */
public class PrivateKeyInfo extends Asn1Sequence {
    public PrivateKeyInfo(Asn1ObjectIdentifier algorithm, byte[] privateKey) {
        Asn1Sequence algorithmId = new Asn1Sequence();
        algorithmId.addChild(algorithm);
        algorithmId.addChild(new Asn1Null());
        addChild(new Asn1Integer(0));
        addChild(algorithmId);
        addChild(new Asn1OctetString(privateKey));
    }
}
