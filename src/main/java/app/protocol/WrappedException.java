/*
 * An exception that keeps its own public cause field, separate from Throwable's cause, and prints
 * that cause's stack trace after its own in every printStackTrace form.
 */
package app.protocol;

import java.io.PrintStream;
import java.io.PrintWriter;

import m8.Strings;

public final class WrappedException extends Exception {
    public Exception cause;

    public WrappedException(String message) {
        super(message);
    }

    @Override
    public final void printStackTrace() {
        PrintStream err = System.err;
        // Locking System.err keeps both traces together against other writers that lock the same
        // stream.
        synchronized (err) {
            super.printStackTrace(err);
            Throwable cause = this.cause;
            if (cause != null) {
                cause.printStackTrace(err);
            }
        }
    }

    @Override
    public final void printStackTrace(PrintWriter printWriter) {
        super.printStackTrace(printWriter);
        Throwable cause = this.cause;
        if (cause != null) {
            cause.printStackTrace(printWriter);
        }
    }

    @Override
    public final void printStackTrace(PrintStream printStream) {
        super.printStackTrace(printStream);
        Throwable cause = this.cause;
        if (cause != null) {
            cause.printStackTrace(printStream);
        }
    }

    @Override
    public final String toString() {
        // Uses the fixed class name rather than getClass(), and adds ': ' with the localized
        // message only when that message is non-null.
        String name = WrappedException.class.getName();
        String localizedMessage = getLocalizedMessage();
        return localizedMessage != null ? Strings.concat(name, ": ", localizedMessage) : name;
    }
}
