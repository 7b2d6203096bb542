/*
 * Unchecked hex encoding failure that keeps its cause in its own field and returns it from
 * getCause. Only this package can construct it.
 */
package org.c.util.hex;

/**
 * Exceptions thrown for Hex encoder errors.
 */
public class EncodeException
        extends IllegalStateException {

    private Throwable cause;

    EncodeException(String message, Throwable cause) {
        super(message);

        this.cause = cause;
    }

    @Override
    public Throwable getCause() {

        return cause;
    }
}
