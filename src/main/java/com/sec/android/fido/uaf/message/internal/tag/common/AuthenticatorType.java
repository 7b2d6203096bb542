/*
 * Holds the authenticator type flag bits and tests a value against all of them at once. The static
 * block ORs each of the seven single-bit constants into one mask, 0x007F, which contains then ANDs
 * with its argument.
 */
package com.sec.android.fido.uaf.message.internal.tag.common;

public final class AuthenticatorType {
	public static final short AUTHENTICATOR_TYPE_SECOND_FACTOR = 0b0000_0000_0000_0001;
	public static final short AUTHENTICATOR_TYPE_ROAMING = 0b0000_0000_0000_0010;
	public static final short AUTHENTICATOR_TYPE_PRIVATE_KEYHANDLE = 0b0000_0000_0000_0100;
	public static final short AUTHENTICATOR_TYPE_BUILT_IN_UI_ENROLLMENT_VERIFICATION = 0b0000_0000_0000_1000;
	public static final short AUTHENTICATOR_TYPE_BUILT_IN_UI_OpenSettings = 0b0000_0000_0001_0000;
	public static final short AUTHENTICATOR_TYPE_NEED_APPID = 0b0000_0000_0010_0000;
	public static final short AUTHENTICATOR_TYPE_NOT_SUPPORT_ENROLLMENT = 0b0000_0000_0100_0000;
	
	private static short sAuthenticatorType = 0b0;
	static {
		sAuthenticatorType |= AUTHENTICATOR_TYPE_SECOND_FACTOR;
		sAuthenticatorType |= AUTHENTICATOR_TYPE_ROAMING;
		sAuthenticatorType |= AUTHENTICATOR_TYPE_PRIVATE_KEYHANDLE;
		sAuthenticatorType |= AUTHENTICATOR_TYPE_BUILT_IN_UI_ENROLLMENT_VERIFICATION;
		sAuthenticatorType |= AUTHENTICATOR_TYPE_BUILT_IN_UI_OpenSettings;
		sAuthenticatorType |= AUTHENTICATOR_TYPE_NEED_APPID;
		sAuthenticatorType |= AUTHENTICATOR_TYPE_NOT_SUPPORT_ENROLLMENT;
	}
	
	private AuthenticatorType() {
		throw new AssertionError();
	}
	
	
	/**
	 * True when any bit of type overlaps the mask: 0x0003 gives true and 0x0080 gives false. A
	 * null type throws NullPointerException on unboxing.
	 */
	public static boolean contains(final Short type) {
		return ((sAuthenticatorType & type) != 0) ? true : false;
	}

}
