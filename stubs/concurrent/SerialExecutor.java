// Stand-in for the vendor analytics SDK's executor (outside code, not on this machine): one
// background thread that runs the commands in order.
package concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialExecutor {
    private static final SerialExecutor INSTANCE = new SerialExecutor();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static SerialExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable command) {
        mExecutor.execute(command);
    }
}
