package com.samsung.android.authfw.tz;

import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.tlv.StatusCode;
import com.samsung.android.authfw.trustzone.tlv.Tlv;
import com.samsung.android.authfw.trustzone.tlv.TlvStatusCode;

/**
 * The pass signatures' way to the trusted application: a command TLV goes in securely, the
 * response bytes come back.
 */
public final class TrustedAuthenticator {
    private TrustedAuthenticator() {
    }

    public static byte[] execute(Tlv command) {
        return TzApp.getInstance().execSecurely(command.encode());
    }

    public static boolean isStatusOk(TlvStatusCode statusCode) {
        return statusCode.getStatusCode() == StatusCode.PASS_CMD_STATUS_OK;
    }
}
