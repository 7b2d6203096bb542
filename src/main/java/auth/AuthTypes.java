/*
 * Holds the fixed set of authenticator type names that AuthStateReader accepts; any other name is
 * dropped or blanked.
 */
package auth;

import java.util.ArrayList;

public abstract class AuthTypes {
    public static final ArrayList authTypes;
    
    static {
        ArrayList arrayList = new ArrayList();
        authTypes = arrayList;
        arrayList.add("Fingerprint");
        arrayList.add("Iris");
        arrayList.add("Faceprint");
        arrayList.add("ppp");
    }
}
