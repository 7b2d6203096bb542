// Stand-in for the vendor pass SDK's fingerprint process channel (outside code, not on this
// machine): it carries a framed request to the fingerprint trusted application and gives back its
// little-endian reply, status first. No such application runs here, so every request is answered
// with a failure status (1) and nothing else.
package com.samsung.android.sdk.pass.process;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpassFingerprintProcess {
    private static final short STATUS_FAILURE = 1;

    private final Context mContext;

    public SpassFingerprintProcess(Context context) {
        mContext = context;
    }

    public byte[] process(byte[] request, String target) {
        if (request == null || target == null) {
            throw new IllegalArgumentException("request or target is null");
        }
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(STATUS_FAILURE).array();
    }
}
