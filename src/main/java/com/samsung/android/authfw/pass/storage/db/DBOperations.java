package com.samsung.android.authfw.pass.storage.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Maps type constants to singleton DBOperation implementations (the ticket rows).
 */
public class DBOperations {
	public static final int APP_INFO = 1;
	public static final int KEY_INFO = 2;
	public static final int TICKET_INFO = 3;
	public static final int CHANNEL_INFO = 4;
	public static final int CHANNEL_APP_INFO = 5;

	private DBOperations() {
		// Blocks instantiation, including through reflection.
		throw new AssertionError();
	}

	/**
	 * Source-only marker; nothing checks the value at runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface db {
	}

	public static synchronized DBOperation getDatabase(@db int databaseType) {
		switch (databaseType) {
		case TICKET_INFO:
			return TicketInfoDBOperation.getInstance();
		// The app, key and channel rows are DatabaseOperation classes, reached through their own
		// getInstance(); only the ticket rows still answer as a DBOperation.
		case APP_INFO:
		case KEY_INFO:
		case CHANNEL_INFO:
		case CHANNEL_APP_INFO:
		default:
			// Those and any value outside 1 to 5 end here.
			throw new UnsupportedOperationException("opCode is unsupported : " + databaseType);
		}
	}
}
