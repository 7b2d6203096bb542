/*
 * Holds one OID constant and an empty encodable vector per instance. At class load it checks seven
 * dotted strings with a local format test and fails initialization with IllegalArgumentException
 * if any is rejected. The test confirms only the text's shape: a first arc of 0 to 2, then
 * dot-separated runs of digits. It does not confirm that an OID is registered or that its arcs are
 * canonical; for example, "1.03" passes.
 */
package app.crypto.cert;

import text.Strings;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public final class OidConstants {
    /**
     * Starts empty, and this class itself never adds to it.
     */
    public final ASN1EncodableVector oidList = new ASN1EncodableVector();


    public static final ASN1ObjectIdentifier policyOid  = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.5.1.5");


    static {


        // Each check runs once, on first initialization. If one fails, this and every later use of
        // the class in the same class loader fail.
        if(!checkOid("1.3.6.1.5.5.7.5.1.1"))
            throw new IllegalArgumentException(Strings.concat("string ", "1.3.6.1.5.5.7.5.1.1") + " not an OID");

        if(!checkOid("1.3.6.1.5.5.7.5.1.2"))
            throw new IllegalArgumentException(Strings.concat("string ", "1.3.6.1.5.5.7.5.1.2") + " not an OID");

        if(!checkOid("1.3.6.1.5.5.7.5.1.3"))
            throw new IllegalArgumentException(Strings.concat("string ", "1.3.6.1.5.5.7.5.1.3") + " not an OID");

        if(!checkOid("1.3.6.1.5.5.7.5.1.4"))
            throw new IllegalArgumentException(Strings.concat("string ", "1.3.6.1.5.5.7.5.1.4") + " not an OID");




        if(!checkOid("1.3.6.1.5.5.7.5.1.6"))
            throw new IllegalArgumentException(Strings.concat("string ", "1.3.6.1.5.5.7.5.1.6") + " not an OID");


        if(!checkOid("1.3.6.1.5.5.7.5.2.1"))
            throw new IllegalArgumentException(Strings.concat("string ", "1.3.6.1.5.5.7.5.2.1") + " not an OID");


        if(!checkOid("1.3.6.1.5.5.7.5.2.2"))
            throw new IllegalArgumentException(Strings.concat("string ", "1.3.6.1.5.5.7.5.2.2") + " not an OID");


    }

    /**
     * Returns isIdentifier's result unchanged.
     */
    private static boolean checkOid(String oid) {

        if(!isIdentifier(oid)) {

            return false;
        }

        return true;
    }

    // Checks that the string is a dotted OID whose first arc is 0, 1 or 2.
    private static boolean isIdentifier(String id)

    {
        // Index 1 must be a dot, so the first arc is exactly one digit and "10.1" is rejected.
        if (id.length() < 3 || id.charAt(1) != '.')
        {
            return false;
        }

        char first = id.charAt(0);
        if (first < '0' || first > '2')
        {
            return false;
        }

        boolean periodAllowed = false;
        // The scan runs from the end down to index 2. A dot is allowed only if a digit came after
        // it, which rejects "1..2", a trailing dot, and a dot at index 2.
        for (int ch = id.length() - 1; ch >= 2; ch--)
        {
            char c = id.charAt(ch);

            if ('0' <= c && c <= '9')
            {
                periodAllowed = true;
                continue;
            }

            if (c == '.')
            {
                if (!periodAllowed)
                {
                    return false;
                }

                periodAllowed = false;
                continue;
            }

            return false;
        }

        return periodAllowed;
    }
}
