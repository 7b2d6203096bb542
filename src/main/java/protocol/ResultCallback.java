package protocol;

import app.protocol.WrappedException;

/**
 * Receives the result of a certificate task once the CA's answer has been checked.
 */
public interface ResultCallback {
    void onSuccess(Object result) throws WrappedException;
}
