/*
 * Maps a list to the bulk command that PassCryptoOperation encodes for the fixed device key
 * handle. Mode 0 builds a decrypt command and any other value builds an encrypt command, so one
 * instance always produces the same kind of command.
 */
package com.samsung.android.authfw.pass;

import com.samsung.android.authfw.trustzone.tlv.TlvDeviceKeyHandle;

import java.util.List;
import java.util.function.Function;

public final class DeviceKeyListFunction implements Function {

    public final int mode;
    public final TlvDeviceKeyHandle mInputDeviceKey;

    public DeviceKeyListFunction(TlvDeviceKeyHandle inputDeviceKey, int mode) {
        this.mode = mode;
        this.mInputDeviceKey = inputDeviceKey;
    }

    @Override
    public final Object apply(Object obj) {
        List list = (List) obj;
        // The device key stays the same across calls; only the list passed to apply changes
        // between commands.
        switch (this.mode) {
            case 0:
                return PassCryptoOperation.encodeDecryptBulkCommand(this.mInputDeviceKey, list);
            default:
                return PassCryptoOperation.encodeEncryptBulkCommand(this.mInputDeviceKey, list);
        }
    }
}
