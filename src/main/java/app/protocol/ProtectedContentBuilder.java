/*
 * Assembles a CMP PKIMessage. Callers fill the public header fields and the body, directly or
 * through the setters, then call buildMacProtected or buildSignedProtected. Both paths build the
 * PKIHeader from the current field values, compute protection over that header and body with
 * inherited logic, and wrap the result as a bit string. Every field must be set before building,
 * because the protection covers the header.
 */
package app.protocol;

import certificate.CertificateHolder;
import com.d.a.a.cert.EncodableKey;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;
import com.quaberex.client.core.cmp.ProtectedMessage;

import java.security.InvalidKeyException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;

public final class ProtectedContentBuilder extends ProtectedMessage {
    public GeneralName sender;

    public DEROctetString recipNonce;
    public ASN1Integer version;
    public GeneralName recipient;

    public DEROctetString senderNonce;

    public DEROctetString namespaceId;

    public DERGeneralizedTime signingTime;

    public PKIBody body;

    /**
     * The password is turned into bytes with the platform default charset; a null password passes
     * null for both arguments.
     */
    public ProtectedContentBuilder(String password) {
        super(password, password == null ? null : password.getBytes());
        this.version = new ASN1Integer(0);
    }

    /**
     * The source must be a byte array or null; any other object fails the cast with a
     * ClassCastException.
     */
    public ProtectedContentBuilder(Object source) {
        super(null, (byte[]) source);
        this.version = new ASN1Integer(0);
    }

    /**
     * Explicit tagging keeps the value's own tag inside the context tag. A null value is skipped,
     * which leaves that optional header field out.
     */
    public static void addTagged(ASN1EncodableVector vector, int tag, ASN1Encodable value) {
        if (value != null) {
            vector.add(new DERTaggedObject(true, tag, value));
        }
    }

    public final PKIMessage buildMacProtected() throws InvalidKeyException, CertProcessingException {
        PKIHeader header = buildProtectionInfo();
        return new PKIMessage(header, this.body, new DERBitString(computeMac(header, this.body)));
    }

    public final PKIMessage buildSignedProtected(EncodableKey keyParams) throws InvalidKeyException, LocalizedException {
        // the header names the algorithm that signProtection signs with by default
        useDefaultSignatureAlgorithm();
        // This must come after the call above, or the header would record the previous
        // protectionAlg.
        PKIHeader header = buildProtectionInfo();
        return new PKIMessage(header, this.body, new DERBitString(signProtection(header, this.body, keyParams)));
    }

    /**
     * Fields go in PKIHeader order: version 0, sender, recipient, then the tagged optional fields,
     * with namespaceId in the senderKID slot at tag 2. Tags 3 and 4 are never written. sender and
     * recipient must be set first, because PKIHeader requires them.
     */
    public final PKIHeader buildProtectionInfo() {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(this.version);
        vector.add(this.sender);
        vector.add(this.recipient);
        addTagged(vector, 0, this.signingTime);
        addTagged(vector, 1, this.protectionAlg);
        addTagged(vector, 2, this.namespaceId);
        addTagged(vector, 5, this.senderNonce);
        addTagged(vector, 6, this.recipNonce);
        return PKIHeader.getInstance(new DERSequence(vector));
    }

    public final void setSigningTime(Date date) {
        if (date == null) {
            this.signingTime = null;
            return;
        }
        // DERGeneralizedTime writes the UTC time as yyyyMMddHHmmss'Z'
        this.signingTime = new DERGeneralizedTime(date);
    }

    public final void setAlgorithm(ASN1ObjectIdentifier oid) {
        // The identifier carries no parameters, and the next header build writes it at tag 1.
        this.protectionAlg = new AlgorithmIdentifier(oid);
    }

    public final void resetUnsignedAttrs() {
        // The blank placeholder lets a header be built without naming a real recipient.
        this.recipient = emptyName();
    }

    public final void setSignKeyInfo(CertificateHolder certificate) {
        // The subject is parsed into a directory name, which becomes the header's sender.
        this.sender = new GeneralName(GeneralName.directoryName, new X500Name(certificate.getSubject()));
    }

    public final void setNamespaceId(byte[] bytes) {
        this.namespaceId = new DEROctetString(bytes);
    }

    /** The blank name that stands where the header names nobody. */
    public static GeneralName emptyName() {
        return new GeneralName(GeneralName.rfc822Name, " ");
    }
}
