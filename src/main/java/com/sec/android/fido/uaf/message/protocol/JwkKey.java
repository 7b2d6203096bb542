package com.sec.android.fido.uaf.message.protocol;

import com.b.a.c.a;
import com.b.b.m;
import com.b.b.u;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

/**
 * Holds four required non-empty strings. x and y must each decode to exactly 32 bytes.
 */
public class JwkKey implements Message {
	private final String kty;				// REQUIRED
	private final String crv;				// REQUIRED
	private final String x;					// REQUIRED
	private final String y;					// REQUIRED

	private JwkKey(final JwkKey.Builder builder) {
		this.kty = builder.kty;
		this.crv = builder.crv;
		this.x = builder.x;
		this.y = builder.y;
	}

	/**
	 * Same pattern as the other messages: parse errors and a null result become
	 * IllegalArgumentException, and validate() runs outside the try.
	 */
	public static JwkKey fromJson(String json) {
		JwkKey jwkKey;
		try {
			jwkKey = GsonHelper.fromJson(json, JwkKey.class);
			com.b.a.a.m.a(jwkKey != null, "gson.fromJson() return NULL");
		} catch (u | NullPointerException | ClassCastException | m e) {
			throw new IllegalArgumentException(e);
		}
		jwkKey.validate();
		return jwkKey;
	}

	public static JwkKey.Builder newBuilder(String kty, String crv, String x, String y) {
		return new JwkKey.Builder(kty, crv, x, y);
	}

	public String getCrv() {
		return crv;
	}

	public String getKty() {
		return kty;
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "JwkKey{" + "kty='" + kty + '\'' + ", crv='" + crv + '\'' + ", x='" + x + '\'' + ", y='" + y + '\'' + '}';
	}

	@Override
	public void validate() {
		com.b.a.a.m.b(null != kty, "kty is NULL");
		com.b.a.a.m.b(!kty.isEmpty(), "kty is EMPTY");

		com.b.a.a.m.b(null != crv, "crv is NULL");
		com.b.a.a.m.b(!crv.isEmpty(), "crv is EMPTY");

		com.b.a.a.m.b(null != x, "x is NULL");
		// Checking for empty first means an empty x is reported as EMPTY, not as a decode or
		// length failure.
		com.b.a.a.m.b(!x.isEmpty(), "x is EMPTY");
		try {
			byte[] decoded = a.d().a(x);
			com.b.a.a.m.a(decoded.length == 32, "Length of raw x isn't 32 byte(cur:%s)", decoded.length);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("x is NOT encoded as base64url");
		}

		com.b.a.a.m.b(null != y, "y is NULL");
		com.b.a.a.m.b(!y.isEmpty(), "y is EMPTY");
		try {
			byte[] decoded = a.d().a(y);
			com.b.a.a.m.a(decoded.length == 32, "Length of raw y isn't 32 byte(cur:%s)", decoded.length);
		} catch (IllegalArgumentException e) {
			// Same handling as x: y must decode to exactly 32 bytes.
			throw new IllegalStateException("y is NOT encoded as base64url");
		}
	}

	public static final class Builder implements Message.Builder {
		private String kty;
		private String crv;
		private String x;
		private String y;

		private Builder(String kty, String crv, String x, String y) {
			this.kty = kty;
			this.crv = crv;
			this.x = x;
			this.y = y;
		}

		@Override
		public JwkKey build() {
			JwkKey jwkKey = new JwkKey(this);
			jwkKey.validate();
			return jwkKey;
		}
	}
}
