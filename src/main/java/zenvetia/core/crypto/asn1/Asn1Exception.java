/*
 * Checked exception thrown for malformed or truncated ASN.1 input.
 */
package zenvetia.core.crypto.asn1;

public final class Asn1Exception extends Exception {
    public Asn1Exception() {
    }

    public Asn1Exception(String message) {
        super(message);
    }
}
