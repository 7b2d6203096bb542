package tasks;

import app.protocol.WrappedException;

import java.util.ArrayList;

import protocol.ResultCallback;

/**
 * Base of the certificate tasks: holds the callbacks that receive a task's result, in the order
 * they were added.
 */
public abstract class CertificateTask {
    public final ArrayList lifeCycleEventHandlers = new ArrayList();
    public boolean saveKeyPair;
    public final int mode;

    public CertificateTask(int mode) {
        this.mode = mode;
    }

    /** Calls each callback in turn; an exception from one stops the rest. */
    protected final void deliverResult(Object result) throws WrappedException {
        for (int i = 0; i < lifeCycleEventHandlers.size(); i++) {
            ((ResultCallback) lifeCycleEventHandlers.get(i)).onSuccess(result);
        }
    }
}
