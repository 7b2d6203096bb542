/*
 * Checked exception for every ICCC failure; both constructors prefix the message with a fixed
 * library tag.
 */
package com.samsung.android.iccc;

public class IcccException extends Exception {
    public IcccException(String message) {
        super("com.samsung.android.iccclib:3:3.8: " + message);
    }

    public IcccException(String message, Throwable cause) {
        super("com.samsung.android.iccclib:3:3.8: " + message, cause);
    }
}
