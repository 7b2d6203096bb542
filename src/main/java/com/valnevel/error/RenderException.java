/*
 * Unchecked exception; PathRenderer.render throws it when the X or Y resolution header is missing.
 */
package com.valnevel.error;

public class RenderException extends RuntimeException {
	public RenderException() {
		super();
	}
	
	public RenderException(String message) {
		super(message);
	}
}
