/*
 * Hands out the shared DBOperation for a table chosen by an int code: 1 gives the application
 * table, 2 the key table and 3 the ticket table.
 */
package com.samsung.android.authfw.pass.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DBOperations {
    public static final int APP_INFO = 1;
    public static final int KEY_INFO = 2;
    public static final int TICKET_INFO = 3;

    /**
     * Source-only marker for parameters that take one of these codes; it adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface db {
    }

    private DBOperations() {
        throw new AssertionError();
    }

    public static synchronized DBOperation getDatabase(@db int dbName) {
        DBOperation dBOperation;
        switch (dbName) {
            case APP_INFO:
                dBOperation = AppInfoDBOperation.getInstance();
                break;
            case KEY_INFO:
                dBOperation = KeyInfoDBOperation.getInstance();
                break;
            case TICKET_INFO:
                dBOperation = TicketInfoDBOperation.getInstance();
                break;
            default:
                // Any other value throws instead of returning null, so a caller never receives a
                // null operation.
                throw new UnsupportedOperationException("opCode is unsupported : " + dbName);
        }
        return dBOperation;
    }
}
