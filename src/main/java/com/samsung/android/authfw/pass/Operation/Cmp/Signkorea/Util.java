/*
 * Helpers for the CMP exchange: one decodes the native engine's error text, and two frame messages
 * on a KSNet connection. Each frame starts with a 5-byte header: bytes 0 to 3 hold, big-endian,
 * the payload length plus one, and byte 4 is zero when sending.
 */
package com.samsung.android.authfw.pass.Operation.Cmp.Signkorea;

import com.lumensoft.ks.KSNative;
import com.lumensoft.ks.b;
import com.samsung.android.authfw.common.PSLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Util {
    private static final String TAG = Util.class.getSimpleName();

    /**
     * Decodes as EUC-KR. trim also drops the trailing NUL padding, since NUL is below space.
     * Returns null if the charset is unavailable.
     */
    public static String cmpErrMsg(KSNative ksNative) {
        byte[] buf = new byte[1024];
        ksNative.cmpGetErrMsg(buf);
        String errMsg = null;

        try {
            errMsg = new String(buf, "euc-kr").trim();
        } catch (UnsupportedEncodingException e) {
            PSLog.e(TAG, "unsupported eocoding exception." + e.getMessage());
        }

        return errMsg;
    }

    public static byte[] tcpBasedRecv(KSNet net) throws b, IOException {
        int recvSize = 0, len = 0;
        byte[] buf = new byte[5];
        net.readFully(buf);
        // Byte 4 of the header is read but ignored. A length of 101 yields a 100-byte payload; a
        // length outside 1 to 32768 is rejected before any allocation.
        len = ((buf[0] << 24) & 0xff000000) + ((buf[1] << 16) & 0x00ff0000)
                + ((buf[2] << 8) & 0x0000ff00) + (buf[3] & 0x000000ff);
        if (len < 1 || len > 32768) {
            throw new b("Invalid data length : " + len);
        }
        recvSize = len - 1;
        buf = new byte[recvSize];
        net.readFully(buf);
        return buf;
    }

    public static void tcpBasedSend(KSNet net, byte[] buf) throws b, IOException {
        // A 100-byte payload is sent as header 00 00 00 65 00 followed by the payload.
        int len = buf.length + 1;

        byte[] size = new byte[5];
        byte[] dst = new byte[buf.length + 5];

        size[0] = (byte) ((len >>> 24) & 0xFF);
        size[1] = (byte) ((len >>> 16) & 0xFF);
        size[2] = (byte) ((len >>> 8) & 0xFF);
        size[3] = (byte) ((len) & 0xFF);

        size[4] = 0;

        System.arraycopy(size, 0, dst, 0, size.length);
        System.arraycopy(buf, 0, dst, size.length, buf.length);

        net.write(dst);
    }
}
