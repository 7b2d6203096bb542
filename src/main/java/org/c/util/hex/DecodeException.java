/*
 * Unchecked hex decoding failure that keeps its cause in its own field and returns it from
 * getCause. Only this package can construct it.
 */
package org.c.util.hex;

/**
 * Exceptions thrown during Hex decoding.
 */
public class DecodeException
        extends IllegalStateException {

    private Throwable cause;

    DecodeException(String message, Throwable cause) {
        super(message);

        this.cause = cause;
    }

    @Override
    public Throwable getCause() {

        return cause;
    }
}
