/*
 * Wraps the list of authenticator descriptions as a message that is built through Builder or
 * parsed from JSON. Both paths call validate(), which checks the list and then runs
 * AuthenticatorInfo.validate() on each entry, so one invalid authenticator fails the whole
 * message. The builder copies the caller's list, and getAuthenticatorList returns an immutable
 * copy.
 */
package com.sec.android.fido.uaf.message.asm;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class GetInfoOut implements Message {
	private final List<AuthenticatorInfo> Authenticators;

	private GetInfoOut(Builder builder) {
		this.Authenticators = builder.Authenticators;
	}

	public static GetInfoOut fromJson(String getInfoOutString) {
		GetInfoOut getInfoOut = null;

		try {
			// Gson parse failures are rethrown as IllegalArgumentException, and a null result is
			// rejected before validate runs.
			getInfoOut = GsonHelper.fromJson(getInfoOutString, GetInfoOut.class);
		} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
			throw new IllegalArgumentException(ex);
		}
		Preconditions.checkArgument(getInfoOut != null, "gson.fromJson() return NULL");

		getInfoOut.validate();

		return getInfoOut;
	}

	public static final class Builder implements Message.Builder {
		private List<AuthenticatorInfo> Authenticators;

		/**
		 * A null list stays null so validate reports "authenticators is NULL"; otherwise it is
		 * copied so later caller changes do not reach the message.
		 */
		private Builder(List<AuthenticatorInfo> Authenticators) {
			if (Authenticators != null) {
				this.Authenticators = new ArrayList<>(Authenticators);
			}
		}

		@Override
		public GetInfoOut build() {
			GetInfoOut getInfoOut = new GetInfoOut(this);

			getInfoOut.validate();

			return getInfoOut;
		}
	}

	public static Builder newBuilder(List<AuthenticatorInfo> Authenticators) {
		Builder builder = new Builder(Authenticators);
		return builder;
	}

	public List<AuthenticatorInfo> getAuthenticatorList() {
		return ImmutableList.copyOf(Authenticators);
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "GetInfoOut{" +
				", Authenticators=" + Authenticators +
				'}';
	}

	@Override
	public void validate() {
		// An empty list passes; only a null list or a null entry is rejected here, and each
		// entry's own rules are enforced by its validate().
		Preconditions.checkState(Authenticators != null, "authenticators is NULL");

		for (AuthenticatorInfo authenticatorInfo : Authenticators) {
			Preconditions.checkState(authenticatorInfo != null, "authenticators has NULL");
			authenticatorInfo.validate();
		}
	}
}
