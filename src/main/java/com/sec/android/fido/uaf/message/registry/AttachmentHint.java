package com.sec.android.fido.uaf.message.registry;

import com.sec.android.fido.uaf.message.util.BitFields;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Authenticator attachment hints of the FIDO registry (a bit field).
 */
public final class AttachmentHint {
    public static final int ATTACHMENT_HINT_INTERNAL = 0x0001;
    public static final int ATTACHMENT_HINT_EXTERNAL = 0x0002;
    public static final int ATTACHMENT_HINT_WIRED = 0x0004;
    public static final int ATTACHMENT_HINT_WIRELESS = 0x0008;
    public static final int ATTACHMENT_HINT_NFC = 0x0010;
    public static final int ATTACHMENT_HINT_BLUETOOTH = 0x0020;
    public static final int ATTACHMENT_HINT_NETWORK = 0x0040;
    public static final int ATTACHMENT_HINT_READY = 0x0080;
    public static final int ATTACHMENT_HINT_WIFI_DIRECT = 0x0100;

    private static final Map<Integer, String> FIELDS = new LinkedHashMap<>();
    private static final int ALL;

    static {
        int all = 0;
        FIELDS.put(ATTACHMENT_HINT_INTERNAL, "ATTACHMENT_HINT_INTERNAL");
        all |= ATTACHMENT_HINT_INTERNAL;
        FIELDS.put(ATTACHMENT_HINT_EXTERNAL, "ATTACHMENT_HINT_EXTERNAL");
        all |= ATTACHMENT_HINT_EXTERNAL;
        FIELDS.put(ATTACHMENT_HINT_WIRED, "ATTACHMENT_HINT_WIRED");
        all |= ATTACHMENT_HINT_WIRED;
        FIELDS.put(ATTACHMENT_HINT_WIRELESS, "ATTACHMENT_HINT_WIRELESS");
        all |= ATTACHMENT_HINT_WIRELESS;
        FIELDS.put(ATTACHMENT_HINT_NFC, "ATTACHMENT_HINT_NFC");
        all |= ATTACHMENT_HINT_NFC;
        FIELDS.put(ATTACHMENT_HINT_BLUETOOTH, "ATTACHMENT_HINT_BLUETOOTH");
        all |= ATTACHMENT_HINT_BLUETOOTH;
        FIELDS.put(ATTACHMENT_HINT_NETWORK, "ATTACHMENT_HINT_NETWORK");
        all |= ATTACHMENT_HINT_NETWORK;
        FIELDS.put(ATTACHMENT_HINT_READY, "ATTACHMENT_HINT_READY");
        all |= ATTACHMENT_HINT_READY;
        FIELDS.put(ATTACHMENT_HINT_WIFI_DIRECT, "ATTACHMENT_HINT_WIFI_DIRECT");
        all |= ATTACHMENT_HINT_WIFI_DIRECT;
        ALL = all;
    }

    /** True for a non-zero value made only of the bits above. */
    public static boolean contains(int value) {
        return value != 0 && (value & ~ALL) == 0;
    }

    /** The names of the bits set in the value, joined with '|'. */
    public static String stringValueOf(int value) {
        return BitFields.stringValueOf(FIELDS, value);
    }

    private AttachmentHint() {
    }
}
