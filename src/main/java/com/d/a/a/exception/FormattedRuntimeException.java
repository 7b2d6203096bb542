/*
 * Unchecked exception whose message is a translated key formatted with arguments.
 */
package com.d.a.a.exception;

public class FormattedRuntimeException extends LocalizedRuntimeException {
    public FormattedRuntimeException() {
    }

    public FormattedRuntimeException(String msgId, Object[] exArgs) {
        super(msgId, exArgs);
    }
}
