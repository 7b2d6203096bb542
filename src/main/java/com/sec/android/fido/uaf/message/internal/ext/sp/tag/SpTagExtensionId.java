/*
 * Defines the command-level extension ids that count as request codes and tests ids against them,
 * singly or across a list of Extension objects. The sets are public, mutable static fields filled
 * once at class load, so a lookup reflects whatever they hold at call time.
 */
package com.sec.android.fido.uaf.message.internal.ext.sp.tag;

import com.sec.android.fido.uaf.message.protocol.Extension;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SpTagExtensionId {
    // codes for extensions sent in UAFCommand
    public static final String REGISTER_COMMAND_SAMREGREQDATA       = "SAM_REG_CMD_REQDATA";
    public static final String SIGN_COMMAND_SAMAUTHREQDATA          = "SAM_SIG_CMD_REQDATA";

    public static Set<String> sSpTagExtCmdCode = new HashSet<String>();
    // no response codes are registered
    public static Set<String> sSpTagExtResCode = new HashSet<String>();

    static {
        sSpTagExtCmdCode.add(REGISTER_COMMAND_SAMREGREQDATA);
        sSpTagExtCmdCode.add(SIGN_COMMAND_SAMAUTHREQDATA);
    }

    /**
     * Throws on any call, so no instance can exist; everything is reached statically.
     */
    SpTagExtensionId() {
        throw new AssertionError();
    }

    public static boolean containsRequest(String spTagExtCode) {
        if (spTagExtCode == null) return false;

        return sSpTagExtCmdCode.contains(spTagExtCode);
    }

    /**
     * True at the first non-null extension whose id is a command code. A null list, an empty list
     * or a list of only nulls gives false.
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
     * This class adds nothing to the response set, so only ids that other code puts there can
     * match.
     */
    public static boolean containsResponse(String spTagExtCode) {
        if (spTagExtCode == null) return false;

        return sSpTagExtResCode.contains(spTagExtCode);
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
