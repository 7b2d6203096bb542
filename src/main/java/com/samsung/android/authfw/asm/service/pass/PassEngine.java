/*
 * Process-wide singleton that asks the fingerprint process, bound to the running pass service, to
 * prepare identification for a session. prepareIdentify validates the token, hashes it, frames the
 * digest in a little-endian header and sends it to the authnr target. A zero status in the reply
 * counts as success.
 */
package com.samsung.android.authfw.asm.service.pass;

import android.app.Service;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.service.AsmPassService;
import com.samsung.android.authfw.common.utils.HashUtil;
import com.samsung.android.sdk.pass.process.SpassFingerprintProcess;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class PassEngine {
    private static final String TAG = PassEngine.class.getSimpleName();
    private final Object mPassSessionMapLock = new Object();

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization makes that thread-safe.
     */
    public static class PassEngineHolder {
        private static final PassEngine INSTANCE = new PassEngine();

        private PassEngineHolder() {
        }

        public static PassEngine getInstance4() {
            return INSTANCE;
        }
    }

    public static PassEngine getInstance() {
        return PassEngineHolder.getInstance4();
    }

    private PassEngine() {
    }

    public Service getServiceContext() {
        // Static field set by the AsmPassService constructor; it stays null until that service has
        // been instantiated.
        return AsmPassService.sServiceContext;
    }

    public synchronized boolean prepareIdentify(String appId, String sessionToken) {
        Checks.checkArgument("appId is NULL", appId != null);
        Checks.checkArgument("appId is EMPTY", !appId.isEmpty());
        Checks.checkArgument("sessionToken is NULL", sessionToken != null);
        Checks.checkArgument("sessionToken is EMPTY", !sessionToken.isEmpty());

        // The token only has to decode as base64url. The decoded bytes are discarded, and the hash
        // below is taken over the token's UTF-8 text.
        try {
            BaseEncoding.base64Url().decode(sessionToken);
        } catch (final IllegalArgumentException e) {
            throw new IllegalStateException("sessionToken is NOT encoded as base64url");
        }

        byte[] message = HashUtil.digest(sessionToken.getBytes(StandardCharsets.UTF_8),
            "SHA-256");

        if (message.length == 0) {
            AsmLog.e(TAG, "message is null");
            return false;
        }

        int ret;
        SpassFingerprintProcess spassFingerprintProcess = new SpassFingerprintProcess(getServiceContext());
        String target = "authnr";
        ByteBuffer buffer = ByteBuffer.allocate(4 + message.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // For a 32-byte SHA-256 digest the frame is 36 bytes: 01 00, then 20 00 (length 32,
        // little-endian), then the digest. The position then equals capacity, so the copy holds
        // the whole array.
        buffer.putShort((short) 1);
        buffer.putShort((short) message.length);
        buffer.put(message);
        byte[] data = Arrays.copyOfRange(buffer.array(), 0, buffer.position());
        data = spassFingerprintProcess.process(data, target);

        ByteBuffer outBuf = ByteBuffer.wrap(data);
        outBuf.order(ByteOrder.LITTLE_ENDIAN);
        // The reply's first two bytes are read as a little-endian status. A reply under two bytes
        // throws BufferUnderflowException, which is not among the exceptions AsmPassService
        // catches.
        ret = outBuf.getShort();

        if (ret != 0) {
            AsmLog.e(TAG, "preProcessIdentify failed : " + ret + message.length);
            return false;
        }

        return true;
    }
}
