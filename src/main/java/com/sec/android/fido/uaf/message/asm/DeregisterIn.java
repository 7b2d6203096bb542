/*
 * Carries the app ID and key ID of a deregistration request. It is built through Builder or parsed
 * from JSON, and validate() runs on both paths before the object is returned. validate() requires
 * both strings to be present and non-empty, and the key ID must also pass
 * TypeValidator.isValidKeyId.
 */
package com.sec.android.fido.uaf.message.asm;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

public class DeregisterIn implements Message {
	private final String appID;
	private final String keyID;

	private DeregisterIn(Builder builder) {
		this.appID = builder.appID;
		this.keyID = builder.keyID;
	}

	/**
	 * Gson parse failures are rethrown as IllegalArgumentException, and a null parse result is
	 * rejected the same way. validate then checks the parsed fields, since this path does not go
	 * through build().
	 */
	public static DeregisterIn fromJson(String deregisterInString) {
		DeregisterIn deregisterIn = null;

		try {
			deregisterIn = GsonHelper.fromJson(deregisterInString, DeregisterIn.class);
		} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
			throw new IllegalArgumentException(ex);
		}
		Preconditions.checkArgument(deregisterIn != null, "gson.fromJson() return NULL");

		deregisterIn.validate();

		return deregisterIn;
	}

	public static final class Builder implements Message.Builder {
		private String appID;
		private String keyID;

		public Builder() {
			this.appID = null;
			this.keyID = null;
		}

		/**
		 * Used only by newBuilder and stores both values unchanged; all checking waits for
		 * build().
		 */
		private Builder(String appID, String keyID) {
			this.appID = appID;
			this.keyID = keyID;
		}

		@Override
		public DeregisterIn build() {
			DeregisterIn deregisterIn = new DeregisterIn(this);

			deregisterIn.validate();

			return deregisterIn;
		}
	}

	public static Builder newBuilder(String appID, String keyID) {
		Builder builder = new Builder(appID, keyID);
		return builder;
	}

	public String getAppId() { return appID; }

	public String getKeyId() {
		return keyID;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "DeregisterIn{" +
				"appID='" + appID + '\'' +
				", keyID='" + keyID + '\'' +
				'}';
	}

	@Override
	public void validate() {
		// Each null check comes before isEmpty, so a missing field gets its "NULL" message instead
		// of a NullPointerException.
		Preconditions.checkState(appID != null, "appID is NULL");
		Preconditions.checkState(!appID.isEmpty(), "appID is EMPTY");

		Preconditions.checkState(keyID != null, "keyID is NULL");
		Preconditions.checkState(!keyID.isEmpty(), "keyID is EMPTY");
		Preconditions.checkState(TypeValidator.isValidKeyId(keyID), "keyID is NOT encoded as base64url");
	}
}
