/*
 * Checked exception base whose message is built from a key translated by I18n, optionally filled
 * in by MessageFormat, and which keeps a wrapped exception in its own cause field. That field is
 * separate from Throwable's cause, so the printStackTrace overrides print the wrapped trace right
 * after this one, and toString rebuilds the usual name-and-message form.
 */
package com.d.a.a.exception;

import com.quaberex.sdk.core.i18n.I18n;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

public class LocalizedException extends Exception {

	protected static String resourceBundle = "org/apache/xml/security/resource/openews";
	
	protected String messageKey;
	protected Exception cause = null;
	
    public LocalizedException() {
        super("Missing message string");

        this.messageKey = null;
        this.cause = null;
    }
    
    public LocalizedException(Exception original) {
    	// Message text comes straight from the wrapped exception and may be null; the key is
    	// recorded as "NONE".
    	super(original.getMessage());
        this.messageKey = "NONE";
        this.cause = original;
    }
    
    public LocalizedException(String msgId) {
    	super(I18n.translate(msgId));

        this.messageKey = msgId;
        this.cause = null;
    }
    
    public LocalizedException(String msgId, Object exArgs[]) {
        // MessageFormat fills {0}, {1} and so on from exArgs, e.g. a translation "bad {0}" with
        // {"serial"} gives "bad serial".
        super(MessageFormat.format(I18n.translate(msgId), exArgs));

        this.messageKey = msgId;

        this.cause = null;
    }   
    
    public LocalizedException(String msgId, Object exArgs[], Exception original) {
        super(MessageFormat.format(I18n.translate(msgId), exArgs));

        this.messageKey = msgId;

        this.cause = original;
    }
    
    public LocalizedException(String msgId, Exception original) {
    	// Here the wrapped exception is passed to translate together with the key instead of being
    	// formatted into the message.
    	super(I18n.translate(msgId, original));
    	
    	this.messageKey = msgId;
    	
    	this.cause = original;
    }
    
    public void printStackTrace() {
        // Holding System.err's lock keeps both traces together against other code that also
        // synchronizes on System.err.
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
        // A null message yields just the class name, matching the form Throwable.toString uses.
        String message = super.getLocalizedMessage();    

        if (message != null) {
            message = s + ": " + message;
        } else {
            message = s;
        }

        return message;
    }

}
