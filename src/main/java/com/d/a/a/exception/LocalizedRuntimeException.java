/*
 * Unchecked counterpart of LocalizedException with only the no-argument and key-with-arguments
 * constructors; neither sets the cause field, so the printStackTrace overrides print only this
 * trace unless a subclass assigns it. Messages are translated by I18n and formatted with
 * MessageFormat.
 */
package com.d.a.a.exception;

import com.quaberex.sdk.core.i18n.I18n;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

public class LocalizedRuntimeException extends RuntimeException {
    protected static String resourceBundle =
            "org/apache/xml/security/resource/openews";

    protected String messageKey;
    protected Exception cause = null;

    public LocalizedRuntimeException() {
        super("Missing message string");

        this.messageKey = null;
        this.cause = null;
    }

    public LocalizedRuntimeException(String msgId, Object exArgs[]) {
        // MessageFormat.format throws IllegalArgumentException if the translated text is not a
        // valid pattern.
        super(MessageFormat.format(I18n.translate(msgId), exArgs));

        this.messageKey = msgId;

        this.cause = null;
    }

    public void printStackTrace() {
        synchronized (System.err) {
            super.printStackTrace(System.err);

            if (this.cause != null) {
                this.cause.printStackTrace(System.err);
            }
        }
    }

    public void printStackTrace(PrintStream print) {
        super.printStackTrace(print);

        if (this.cause != null) {
            this.cause.printStackTrace(print);
        }
    }

    public void printStackTrace(PrintWriter writer) {
        super.printStackTrace(writer);

        if (this.cause != null) {
            this.cause.printStackTrace(writer);
        }
    }

    public String toString() {
        String s = this.getClass().getName();
        // Same name-and-message rule as LocalizedException.toString.
        String message = super.getLocalizedMessage();

        if (message != null) {
            message = s + ": " + message;
        } else {
            message = s;
        }

        return message;
    }

}
