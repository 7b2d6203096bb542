// Stand-in for the vendor analytics SDK's queued command (outside code, not on this machine): mode 0
// sends an event log, mode 1 registers the setting preferences.
package tracker;

import java.util.Map;

public class TzSignInPskCommand implements Runnable {
    private final TrackerExecutor mExecutor;
    private final Map<String, String> mLog;
    private final int mMode;

    public TzSignInPskCommand(TrackerExecutor executor, Map<String, String> log, int mode) {
        mExecutor = executor;
        mLog = log;
        mMode = mode;
    }

    @Override
    public void run() {
        if (mMode == 0) {
            mExecutor.sendLog(mLog);
        } else {
            mExecutor.registerSettingPref(mLog);
        }
    }
}
