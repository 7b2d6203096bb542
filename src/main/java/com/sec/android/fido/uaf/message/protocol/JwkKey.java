/*
 * Holds a key in JWK form as four required strings kty, crv, x and y, built either by fromJson or
 * by newBuilder(...).build(); both call validate before returning. validate requires every string
 * to be non-null and non-empty, and x and y must also base64url-decode to exactly 32 bytes. kty
 * and crv are not checked beyond being present.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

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
	 * Gson failures and a null parse result end as IllegalArgumentException. Validation failures,
	 * raised after the try, end as IllegalStateException.
	 */
	public static JwkKey fromJson(String json) {
		JwkKey jwkKey;
		try {
			jwkKey = GsonHelper.fromJson(json, JwkKey.class);
			Preconditions.checkArgument(jwkKey != null, "gson.fromJson() return NULL");
		} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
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
		Preconditions.checkState(null != kty, "kty is NULL");
		Preconditions.checkState(!kty.isEmpty(), "kty is EMPTY");

		Preconditions.checkState(null != crv, "crv is NULL");
		Preconditions.checkState(!crv.isEmpty(), "crv is EMPTY");

		Preconditions.checkState(null != x, "x is NULL");
		Preconditions.checkState(!x.isEmpty(), "x is EMPTY");
		// Thirty-two bytes is 256 bits, which base64url writes as 43 characters before padding. A
		// decode error from Guava is rethrown as IllegalStateException.
		try {
			byte[] decoded = BaseEncoding.base64Url().decode(x);
			Preconditions.checkArgument(decoded.length == 32, "Length of raw x isn't 32 byte(cur:%s)", decoded.length);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("x is NOT encoded as base64url");
		}

		Preconditions.checkState(null != y, "y is NULL");
		Preconditions.checkState(!y.isEmpty(), "y is EMPTY");
		// Same rule as for x, checked only after x has passed.
		try {
			byte[] decoded = BaseEncoding.base64Url().decode(y);
			Preconditions.checkArgument(decoded.length == 32, "Length of raw y isn't 32 byte(cur:%s)", decoded.length);
		} catch (IllegalArgumentException e) {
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
