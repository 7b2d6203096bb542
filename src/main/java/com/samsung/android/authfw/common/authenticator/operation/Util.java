/*
 * Builds the byte request that carries a challenge. An inner tag-length record holds the
 * authenticator type, a type flag and the challenge, and an outer tag-length record wraps it.
 * Every short is written little-endian. Invalid input is logged and yields null instead of an
 * exception.
 */
package com.samsung.android.authfw.common.authenticator.operation;

import com.samsung.android.authfw.common.CommonLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Util {
    private static final String TAG = Util.class.getSimpleName();

    /**
     * Uses a fixed 64-byte authenticator type whose first six bytes are the UTF-8 text authnr and
     * whose remaining bytes stay zero. It always selects flag 1.
     */
    public static byte[] getRequest(byte[] challenge) {
        byte[] authType = new byte[64];
        byte[] ret = "authnr".getBytes(StandardCharsets.UTF_8);
        System.arraycopy(ret, 0, authType, 0, 6);
        return getRequest(challenge, authType, true);
    }

    /*
    Inner: Tag (2) + authenticator type length (2) + authenticator type + type flag (2) + challenge length (2) + challenge
    Outer: Tag (2) + inner length (2) + inner
     */
    public static byte[] getRequest(byte[] challenge, byte[] authType, boolean isFingerId) {
        // A null or empty challenge, a challenge over 32 bytes, or a null or empty type each
        // return null.
        if (challenge != null && challenge.length != 0) {
            if (challenge.length > 32) {
                CommonLog.e(TAG, "challenge is too long");
                return null;
            }

            if (authType == null || authType.length == 0) {
                CommonLog.e(TAG, "authenticator type is null");
                return null;
            }

            // Example: a 32-byte challenge with the 64-byte default type gives 2+2+64+2+2+32 = 104
            // inner bytes, and the outer record adds 4, for 108. Lengths are cast to short, so
            // authType must stay below 32768 bytes to encode correctly.
            final int tvTotalLength = 2 + 2 + authType.length + 2 + 2 + challenge.length;
            byte[] resultTv = new byte[tvTotalLength];
            ByteBuffer buffer = ByteBuffer.wrap(resultTv);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putShort((short) 0x5302);
            buffer.putShort((short) authType.length);
            buffer.put(authType);
            if (isFingerId) {
                buffer.putShort((short) 0x01);
            } else {
                buffer.putShort((short) 0x02);
            }
            buffer.putShort((short) challenge.length);
            buffer.put(challenge);

            int resultTotalLength = tvTotalLength + 4;
            byte[] resultReq = new byte[resultTotalLength];
            ByteBuffer requestMessage = ByteBuffer.wrap(resultReq);
            requestMessage.order(ByteOrder.LITTLE_ENDIAN);
            requestMessage.putShort((short) 0x5301);
            requestMessage.putShort((short) tvTotalLength);
            requestMessage.put(resultTv);
            CommonLog.d(TAG, "final request:" + Arrays.toString(resultReq));
            return resultReq;
        } else {
            CommonLog.e(TAG, "challenge is null");
            return null;
        }
    }
}
