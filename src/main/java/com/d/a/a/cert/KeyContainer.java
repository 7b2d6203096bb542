/*
 * Pairs a primary and a secondary EncodableKey behind read-only getters.
 */
package com.d.a.a.cert;

public class KeyContainer {

	private EncodableKey primaryKey;
	private EncodableKey secondaryKey;
	
	public EncodableKey getPrimaryKey() {
		return primaryKey;
	}
	public EncodableKey getSecondaryKey() {
		return secondaryKey;
	}
	
}
