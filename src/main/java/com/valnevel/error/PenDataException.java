/*
 * Checked exception type with a no-argument constructor and a message constructor.
 */
package com.valnevel.error;

public class PenDataException extends Exception {
	public PenDataException() {
		super();
	}
	
	public PenDataException(String message) {
		super(message);
	}
}
