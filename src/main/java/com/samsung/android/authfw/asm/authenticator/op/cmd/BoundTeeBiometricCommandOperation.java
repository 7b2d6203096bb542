/*
 * Sends identify and FIDO commands to the fingerprint TEE through SpassFingerprintProcess,
 * creating a new process object on every call. Each method frames its payload as a little-endian
 * 2-byte operation code (1 pre-identify, 2 post-identify, 3 FIDO command), then a 2-byte length,
 * then the payload. It passes the frame with the "authnr" argument. The identify hooks read a
 * little-endian status short from the start of the reply, while processTlv returns the reply
 * unparsed.
 */
package com.samsung.android.authfw.asm.authenticator.op.cmd;

import android.content.Context;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorCommandOperation;
import com.samsung.android.sdk.pass.process.SpassFingerprintProcess;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class BoundTeeBiometricCommandOperation implements AuthenticatorCommandOperation {

    private static final String TAG = BoundTeeBiometricCommandOperation.class.getSimpleName();

    private final short FIDO_OPERATION_CODE_PRE_IDENTIFY = 0x1;
    private final short FIDO_OPERATION_CODE_POST_IDENTIFY = 0x2;
    private final short FIDO_OPERATION_CODE_FIDO = 0x3;

    private final short OPERATION_CODE_FIELD_SIZE = 2;
    private final short LENGTH_FIELD_SIZE = 2;
    private final short MESSAGE_SIZE = 32;

    private Context context;

    public BoundTeeBiometricCommandOperation(Context context) {
        this.context = context;
    }

    // Maps a pass-sdk status code to the ASM status code
    private int getStatusCode(short statusCode) {
        // Statuses 0 through 4 map to 64 through 68, and any other value throws
        // UnsupportedOperationException.
        switch (statusCode) {
            case 0:
                return 64;
            case 1:
                return 65;
            case 2:
                return 66;
            case 3:
                return 67;
            case 4:
                return 68;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public byte[] postProcessIdentify(int userVerification, byte[] message) {

        // Only the post-identify hook enforces the 32-byte length; preProcessIdentify frames a
        // message of any length.
        if (MESSAGE_SIZE != message.length) {
            AsmLog.e(TAG, "Invalid message");
            return null;
        }

        SpassFingerprintProcess process = new SpassFingerprintProcess(context);
        // A 32-byte message gives a 36-byte frame: 02 00, then 20 00, then the message.
        ByteBuffer buffer = ByteBuffer.allocate(OPERATION_CODE_FIELD_SIZE
            + LENGTH_FIELD_SIZE + message.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(FIDO_OPERATION_CODE_POST_IDENTIFY);
        buffer.putShort((short) message.length);
        buffer.put(message);

        // The buffer is sized exactly, so position equals capacity and the copy holds the whole
        // frame.
        byte[] result = process.process(Arrays.copyOfRange(buffer.array(), 0,
            buffer.position()), "authnr");

        ByteBuffer statusCodeBuffer = ByteBuffer.wrap(result);
        statusCodeBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The reply must be at least 2 bytes long. Status 0 returns everything after the first 4
        // bytes, and any other status returns null.
        short statusCode = statusCodeBuffer.getShort();

        if (0 == statusCode) {
            return Arrays.copyOfRange(result, 4, result.length);
        }
        AsmLog.e(TAG, "postProcessIdentify failed : " + statusCode + message.length);

        return null;
    }

    @Override
    public int preProcessIdentify(int userVerification, byte[] message) {

        SpassFingerprintProcess process = new SpassFingerprintProcess(context);
        ByteBuffer buffer = ByteBuffer.allocate(OPERATION_CODE_FIELD_SIZE
            + LENGTH_FIELD_SIZE + message.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(FIDO_OPERATION_CODE_PRE_IDENTIFY);
        // The length field holds only the low 16 bits of the payload length.
        buffer.putShort((short) message.length);
        buffer.put(message);

        byte[] result = process.process(Arrays.copyOfRange(buffer.array(), 0,
            buffer.position()), "authnr");

        ByteBuffer statusCodeBuffer = ByteBuffer.wrap(result);
        statusCodeBuffer.order(ByteOrder.LITTLE_ENDIAN);
        short statusCode = statusCodeBuffer.getShort();

        if (0 != statusCode) {
            AsmLog.e(TAG, "preProcessIdentify failed : " + statusCode + message.length);
        }

        // A nonzero status is logged first, and a status above 4 then makes getStatusCode throw
        // instead of returning a code.
        return getStatusCode(statusCode);
    }

    @Override
    public byte[] processTlv (short commandId, byte[] commandTlv) {

        SpassFingerprintProcess process = new SpassFingerprintProcess(context);
        ByteBuffer buffer = ByteBuffer.allocate(OPERATION_CODE_FIELD_SIZE
            + LENGTH_FIELD_SIZE + commandTlv.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(FIDO_OPERATION_CODE_FIDO);
        buffer.putShort((short) commandTlv.length);
        buffer.put(commandTlv);

        // The raw reply is returned, status header included, without checking the status.
        return process.process(Arrays.copyOfRange(buffer.array(), 0, buffer.position()), "authnr");
    }
}
