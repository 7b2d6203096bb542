/*
 * Callback receiving an untyped result object; it may throw PkiException.
 */
package com.quaberex.client.core.cmp;

public interface ResponseCallback {
	
	void onSuccess(Object param) throws PkiException;
}
