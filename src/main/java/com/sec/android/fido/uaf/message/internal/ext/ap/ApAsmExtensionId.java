/*
 * Registry of extension ids used in requests and responses, kept as two string sets filled once
 * when the class loads. containsRequest and containsResponse test either a single id or a list of
 * Extension objects against the matching set. The class is never instantiated.
 */
package com.sec.android.fido.uaf.message.internal.ext.ap;

import com.sec.android.fido.uaf.message.protocol.Extension;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ApAsmExtensionId {

    public static final String REGISTER_REQUEST_ALIREGREQDATA               = "ALIREGREQDATA";
    public static final String AUTHENTICATE_REQUEST_ALIAUTHREQDATA          = "ALIAUTHREQDATA";
    public static final String AUTHENTICATE_REQUEST_EXPECTFPINDEX           = "ALIEXPECTFPINDEX";
    public static final String DEREGISTER_REQUEST_ALIDEREQDATA              = "ALIDEREQDATA";

    /**
     * This string is also used by AUTHENTICATE_RESPONSE_ALIMATCHINDEX, and the two RESULTCODE
     * constants share a string as well.
     */
    public static final String REGISTER_RESPONSE_ALIMATCHINDEX              = "ALIMATCHINDEX";
    public static final String REGISTER_RESPONSE_KEYID                      = "ALIKEYID";
    public static final String REGISTER_RESPONSE_RESULTCODE                 = "ALIRESULTCODE";
    public static final String AUTHENTICATE_RESPONSE_ALIMATCHINDEX          = "ALIMATCHINDEX";
    public static final String AUTHENTICATE_RESPONSE_RESULTCODE             = "ALIRESULTCODE";

    public static Set<String> sApExtReqCode;
    public static Set<String> sApExtResCode;

    static {
        sApExtReqCode = new HashSet<>();
        sApExtReqCode.add(REGISTER_REQUEST_ALIREGREQDATA);
        sApExtReqCode.add(AUTHENTICATE_REQUEST_ALIAUTHREQDATA);
        sApExtReqCode.add(AUTHENTICATE_REQUEST_EXPECTFPINDEX);
        sApExtReqCode.add(DEREGISTER_REQUEST_ALIDEREQDATA);

        // Five adds, but the repeated strings collapse, so the response set ends up with three
        // entries; the request set holds four.
        sApExtResCode = new HashSet<>();
        sApExtResCode.add(REGISTER_RESPONSE_ALIMATCHINDEX);
        sApExtResCode.add(REGISTER_RESPONSE_KEYID);
        sApExtResCode.add(REGISTER_RESPONSE_RESULTCODE);
        sApExtResCode.add(AUTHENTICATE_RESPONSE_ALIMATCHINDEX);
        sApExtResCode.add(AUTHENTICATE_RESPONSE_RESULTCODE);
    }

    /**
     * Throws on any call, including one from the same package, so only the static members can be
     * used.
     */
    ApAsmExtensionId() {
        throw new AssertionError();
    }

    public static boolean containsRequest(String extId) {
        // A null id is treated as unknown instead of being passed to the set.
        if (extId == null) {
            return false;
        }

        return sApExtReqCode.contains(extId);
    }

    public static boolean containsRequest(List<Extension> exts) {
        if (exts != null) {
            // Null elements are skipped, the loop returns on the first element whose id is a
            // request code, and a null or empty list yields false.
            for (Extension ext : exts) {
                if ((ext != null) && containsRequest(ext.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean containsResponse(String extId) {
        if (extId == null) {
            return false;
        }

        return sApExtResCode.contains(extId);
    }

    public static boolean containsResponse(List<Extension> exts) {
        if (exts != null) {
            // Same walk as the request version, checked against the response set.
            for (Extension ext : exts) {
                if ((ext != null) && containsResponse(ext.getId())) {
                    return true;
                }
            }
        }

        return false;
    }
}
