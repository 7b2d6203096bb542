package app.error;

/**
 * Thrown on a non-user build where a user build only logs (the analytics log checks), with the code
 * of the failure.
 */
public class CodedRuntimeException extends RuntimeException {
    public final int code;

    public CodedRuntimeException(String message, int code) {
        super(message);
        this.code = code;
    }
}
