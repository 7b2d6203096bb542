/*
 * Defines the extension ids that count as request codes and answers membership queries, either for
 * one id or for a list of Extension objects whose ids are checked in turn. Both sets are public
 * and mutable. The static initializer fills them once, so lookups also see any ids that other code
 * adds later.
 */
package com.sec.android.fido.uaf.message.internal.ext.sp;

import com.sec.android.fido.uaf.message.protocol.Extension;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SpAsmExtensionId {
    // codes for extensions sent in uafRequest
    public static final String REGISTER_REQUEST_SAMREGREQDATA       = "SAMREGREQDATA";
    public static final String AUTHENTICATE_REQUEST_SAMAUTHREQDATA  = "SAMAUTHREQDATA";
    public static final String REQUEST_WRAPPEDDATA                  = "SAMWRAPPEDDATA";

    public static Set<String> sSpExtReqCode = new HashSet<String>();
    // no response codes are registered
    public static Set<String> sSpExtResCode = new HashSet<String>();

    static {
        sSpExtReqCode.add(REGISTER_REQUEST_SAMREGREQDATA);
        sSpExtReqCode.add(AUTHENTICATE_REQUEST_SAMAUTHREQDATA);
        sSpExtReqCode.add(REQUEST_WRAPPEDDATA);
    }

    /**
     * Throws on any call, so even same-package code cannot create an instance; every member is
     * static.
     */
    SpAsmExtensionId() {
        throw new AssertionError();
    }

    public static boolean containsRequest(String spExtCode) {
        if (spExtCode == null) return false;

        return sSpExtReqCode.contains(spExtCode);
    }

    /**
     * Stops at the first non-null extension whose id is in the request set. A null or empty list
     * yields false, and null entries are skipped.
     */
    public static boolean containsRequest(List<Extension> exts) {
        boolean ret = false;

        if (exts != null) {
            for (Extension ext : exts) {
                if (ext != null && containsRequest(ext.getId())) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Only ids in the response set match; this class adds none, so the result is false unless
     * other code fills that public set.
     */
    public static boolean containsResponse(String spExtCode) {
        if (spExtCode == null) return false;

        return sSpExtResCode.contains(spExtCode);
    }

    public static boolean containsResponse(List<Extension> exts) {
        boolean ret = false;

        if (exts != null) {
            for (Extension ext : exts) {
                if (ext != null && containsResponse(ext.getId())) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }
}
