package androidx.room;

import java.util.ArrayList;
import java.util.List;

/**
 * A device integrity status from the integrity check center: the result (0 when nothing was found
 * wrong), its message and the certificate chain it came with.
 */
public final class DeviceIntegrityStatus {
    public int result;
    public String resultMessage;
    public List<String> certChain;

    /** The status when the check center reports none: no result against the device. */
    public static DeviceIntegrityStatus none() {
        DeviceIntegrityStatus status = new DeviceIntegrityStatus();
        status.resultMessage = "";
        status.certChain = new ArrayList<>();
        return status;
    }

    public int getResult() {
        return result;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
