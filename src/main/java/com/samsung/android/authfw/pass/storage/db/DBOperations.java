package com.samsung.android.authfw.pass.storage.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Maps type constants to singleton DBOperation implementations.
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
		case APP_INFO:
			return AppInfoDBOperation.getInstance();
		case KEY_INFO:
			return KeyInfoDBOperation.getInstance();
		case TICKET_INFO:
			return TicketInfoDBOperation.getInstance();
		case CHANNEL_INFO:
			return ChannelInfoDBOperation.getInstance();
		case CHANNEL_APP_INFO:
			return ChannelAppInfoDBOperation.getInstance();
		default:
			// Any value outside 1 to 5 ends here.
			throw new UnsupportedOperationException("opCode is unsupported : " + databaseType);
		}
	}
}
