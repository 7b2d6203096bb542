/*
 * Holds the certificate bytes of one TLV element. The byte constructor decodes them under the
 * class tag, setValue supplies them for building, and encode wraps them back under that same tag.
 */
package com.sec.android.fido.uaf.message.tag;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.util.TlvDecoder;
import com.sec.android.fido.uaf.message.util.TlvEncoder;

/**
 * &lt;ATTESTATION_CERT&gt; holds an attestation certificate.
 *
 */
public class AttestationCert {

    private static short TAG = (short)0x2E05;

    private byte[] attestationCert;

    public AttestationCert() {
    }

    public AttestationCert(byte[] value) {
        // The decoded value gets no null or length check here; only setValue requires a non-empty
        // array.
        this.attestationCert = TlvDecoder.newDecoder(TAG, value).getValue();
    }

    public byte[] encode() {
        return TlvEncoder.newEncoder(TAG)
                .putValue(this.attestationCert)
                .encode();
    }

    public AttestationCert setValue(byte[] attestationCert) {
        Checks.checkNotNull("certificate is NULL", attestationCert);
        Checks.checkArgument("certificate is EMPTIED", attestationCert.length != 0);

        this.attestationCert = attestationCert;

        return this;
    }

    /**
     * Returns the value of <code>attestationCert</code>.
     *
     * @return the value of <code>attestationCert</code>
     */
    public byte[] getValue() {
        // Returns the stored array itself, so changes made to it show up in later encode output.
        return this.attestationCert;
    }
}

/*
ATTESTATION_CERT ::= TAG_ATTESTATION_CERT LEN V
*/
