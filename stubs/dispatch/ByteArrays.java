// Stand-in for the vendor analytics SDK's log sender factory (outside code, not on this machine): the
// SDK's senders post to the vendor's log server or agent, which is not to be had, so each send fails.
package dispatch;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import sender.SenderConfig;

public final class ByteArrays {
    private ByteArrays() {
    }

    /** Sends one log's values; 0 when it was sent. */
    public interface Sender {
        int send(Map<String, String> values);
    }

    public static Sender getSender(Context context, int senderType, SenderConfig config) {
        return values -> {
            Log.w("SamsungAnalytics", "no log sender of type " + senderType + "; not sent");
            return -1;
        };
    }
}
