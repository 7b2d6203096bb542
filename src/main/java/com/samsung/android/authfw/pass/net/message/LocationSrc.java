/*
 * Maps two-digit location source codes to display names through a static table filled once at
 * class load, and lookups return an empty string for a null or unknown code.
 */
package com.samsung.android.authfw.pass.net.message;

import java.util.HashMap;
import java.util.Map;

public class LocationSrc {
	
	public static final String GPS = "01";
	public static final String WIFI = "02";
	public static final String SIM = "03";
	
	private static Map<String, String> sLocationSrc = new HashMap<String, String>();
	static {
		LocationSrc.sLocationSrc.put(LocationSrc.GPS, "GPS");
		LocationSrc.sLocationSrc.put(LocationSrc.WIFI, "WIFI");
		LocationSrc.sLocationSrc.put(LocationSrc.SIM, "SIM");
	}

	/**
	 * Throws so the class can never be instantiated, not even through reflection.
	 */
	private LocationSrc() {
		throw new java.lang.AssertionError();
	}

	public static boolean contains(String key) {
		return key != null && sLocationSrc.containsKey(key);
	}

	public static String stringValueOf(String key) {
		return key != null && contains(key) ? sLocationSrc.get(key) : "";
	}
}
