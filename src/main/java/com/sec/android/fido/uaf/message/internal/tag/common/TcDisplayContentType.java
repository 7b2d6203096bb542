/*
 * Lists the two content types, plain text and PNG image, accepted for transaction confirmation
 * display, and checks a string against that set.
 */
package com.sec.android.fido.uaf.message.internal.tag.common;

import java.util.HashSet;
import java.util.Set;

public final class TcDisplayContentType {
	public static final String CONTENT_TYPE_TEXT = "text/plain";
	public static final String CONTENT_TYPE_IMAGE = "image/png";


	private static Set<String> sTransactionConfirmationDisplayContentType = new HashSet<String>();
	static {
		sTransactionConfirmationDisplayContentType.add(CONTENT_TYPE_TEXT);
		sTransactionConfirmationDisplayContentType.add(CONTENT_TYPE_IMAGE);
	}
	
	private TcDisplayContentType() {
		throw new AssertionError();
	}
	
	/**
	 * Matching is exact and case-sensitive, so "TEXT/PLAIN" is rejected; null simply returns
	 * false.
	 */
	public static boolean contains(final String contentType) {
		return sTransactionConfirmationDisplayContentType.contains(contentType);
	}

}
