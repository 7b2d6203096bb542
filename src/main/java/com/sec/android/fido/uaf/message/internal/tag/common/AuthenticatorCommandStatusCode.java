/*
 * Maps the authenticator command status codes to their constant names and answers whether a code
 * lies in the range 0 through 7. The short constants, the two bounds and the name table are all
 * fixed in static initialisation, so both static queries are read-only lookups.
 */
package com.sec.android.fido.uaf.message.internal.tag.common;

import com.sec.android.fido.uaf.message.util.BitFields;

import java.util.HashMap;
import java.util.Map;

public final class AuthenticatorCommandStatusCode {
	public static final short UAF_CMD_STATUS_OK = 0;
	public static final short UAF_CMD_STATUS_ERR_UNKNOWN = 1;
	public static final short UAF_CMD_STATUS_ACCESS_DENIED = 2;
	public static final short UAF_CMD_STATUS_USER_NOT_ENROLLED = 3;
	public static final short UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT = 4;
	public static final short UAF_CMD_STATUS_USER_CANCELLED = 5;
	public static final short UAF_CMD_STATUS_CMD_NOT_SUPPORTED = 6;
	public static final short UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED = 7;
	

	/**
	 * contains accepts a code only between these two bounds inclusive, so adding a higher status
	 * code means raising sUpperBound as well.
	 */
	private static final int sLowerBound = UAF_CMD_STATUS_OK;
	private static final int sUpperBound = UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED;
	
	private static Map<Short, String> sAuthenticatorStatusCode = new HashMap<Short, String>();
	static {
		sAuthenticatorStatusCode.put(UAF_CMD_STATUS_OK, "UAF_CMD_STATUS_OK"); 										//0x0000
		sAuthenticatorStatusCode.put(UAF_CMD_STATUS_ERR_UNKNOWN, "UAF_CMD_STATUS_ERR_UNKNOWN"); 					//0x0001
		sAuthenticatorStatusCode.put(UAF_CMD_STATUS_ACCESS_DENIED, "UAF_CMD_STATUS_ACCESS_DENIED"); 				//0x0002
		sAuthenticatorStatusCode.put(UAF_CMD_STATUS_USER_NOT_ENROLLED, "UAF_CMD_STATUS_USER_NOT_ENROLLED"); 		//0x0003
		sAuthenticatorStatusCode.put(UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT, "UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT"); //0x0004
		sAuthenticatorStatusCode.put(UAF_CMD_STATUS_USER_CANCELLED, "UAF_CMD_STATUS_USER_CANCELLED"); 				//0x0005
		sAuthenticatorStatusCode.put(UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED, "UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED"); //0x0007
	}
	
	private AuthenticatorCommandStatusCode() {
		throw new AssertionError();
	}
	
	/**
	 * The null test comes first, so the Short is unboxed only when present; for example 6 gives
	 * true, while 8 or -1 gives false.
	 */
	public static boolean contains(final Short code) {
		return ((code != null) && (sLowerBound <= code) && (code <= sUpperBound)) ? true : false;
	}

	/**
	 * A null code yields an empty string without reaching the lookup.
	 */
	public static String stringValueOf(final Short code) {
		return (code != null) ? BitFields.stringValueOf(sAuthenticatorStatusCode, code) : "";
	}
}
