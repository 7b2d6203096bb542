/*
 * Holds the input of an authenticate request (application ID, optional key IDs, final challenge
 * and optional transactions) and converts it to and from JSON. Objects come either from fromJson,
 * which parses through GsonHelper, or from the Builder, which takes the two required strings up
 * front and the two lists through setters. Both paths run validate before returning, so any object
 * they hand back has passed its checks. Getters return immutable copies of the lists.
 */
package com.sec.android.fido.uaf.message.asm;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.common.Transaction;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class AuthenticateIn implements Message
{

	private final String appID;
	private final List<String> keyIDs;
	private final String finalChallenge;
	private final List<Transaction> transaction;

	/**
	 * Gson parse failures are rethrown as IllegalArgumentException, while a parsed object that
	 * fails validate throws IllegalStateException, so callers must expect both.
	 */
	public static AuthenticateIn fromJson(String json)
	{
		AuthenticateIn authIn;
		try
		{
				authIn = GsonHelper.fromJson(json, AuthenticateIn.class);
		}
		catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex)
		{
			throw new IllegalArgumentException(ex);
		}
		// A null result is rejected here, before validate would dereference it.
		Preconditions.checkArgument(authIn != null, "gson.fromJson() return NULL");

		authIn.validate();

		return authIn;
	}

	public static Builder newBuilder(String appID, String fc)
	{
		return new Builder(appID, fc);
	}

	public static final class Builder implements Message.Builder
	{
		private String appID;
		private List<String> keyIDs;
		private String finalChallenge;
		private List<Transaction> transaction;

		/**
		 * Key IDs and transactions start as null, meaning the fields are absent; only appID and
		 * finalChallenge are supplied at creation.
		 */
		private Builder(String appID, String fc)
		{
			this.appID = appID;
			this.keyIDs = null;
			this.finalChallenge = fc;
			this.transaction = null;
		}

		@Override
		public AuthenticateIn build()
		{
			AuthenticateIn authenticateIn = new AuthenticateIn(this);
			authenticateIn.validate();

			return authenticateIn;
		}

		/**
		 * Copies the list so later changes to the caller's list do not reach the message; passing
		 * null keeps any earlier value rather than clearing it.
		 */
		public Builder setKeyIdList(List<String> keyIDs)
		{
			if (keyIDs != null)
				this.keyIDs = new ArrayList<>(keyIDs);
			return this;
		}

		public Builder setTransaction(List<Transaction> transaction)
		{
			if (transaction != null)
				this.transaction = new ArrayList<>(transaction);
			return this;
		}
	}

	private AuthenticateIn(Builder builder)
	{
		this.appID = builder.appID;
		this.keyIDs = builder.keyIDs;
		this.finalChallenge = builder.finalChallenge;
		this.transaction = builder.transaction;
	}

	public String getAppId()
	{
		return appID;
	}

	public String getFinalChallenge()
	{
		return finalChallenge;
	}

	/**
	 * Each call builds a new immutable copy, so callers cannot change the stored list; null is
	 * returned as null to mark an absent field.
	 */
	public List<String> getKeyIdList()
	{
		return this.keyIDs == null ? null : ImmutableList.copyOf(this.keyIDs);
	}

	public List<Transaction> getTransaction()
	{
		return this.transaction == null ? null : ImmutableList.copyOf(this.transaction);
	}


	public String toJson()
	{
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString()
	{
		return "AuthenticateIn{" +
				"appID='" + appID + '\'' +
				", keyIDs=" + keyIDs +
				", finalChallenge='" + finalChallenge + '\'' +
				", transaction=" + transaction +
				'}';
	}

	/**
	 * Throws IllegalStateException at the first failed check. An optional list may be null but not
	 * empty: keyIDs null passes, while keyIDs [] fails with "keyIDs is EMPTY".
	 */
	@Override
	public void validate()
	{
		Preconditions.checkState(appID != null, "appID is NULL");
		Preconditions.checkState(!appID.isEmpty(), "appID is EMPTY");

		if (keyIDs != null)
		{
			Preconditions.checkState(!keyIDs.isEmpty(), "keyIDs is EMPTY");
			for (String keyID : keyIDs)
			{
				Preconditions.checkState(keyID != null, "keyIDs has NULL");
				Preconditions.checkState(!keyID.isEmpty(), "keyIDs has EMPTY");

				try
				{
					// The decoded bytes are discarded, because decoding serves only to prove the
					// string is base64url; Guava's IllegalArgumentException is turned into
					// IllegalStateException to match the other checks.
					BaseEncoding.base64Url().decode(keyID);
				}
				catch (IllegalArgumentException e) { throw new IllegalStateException("keyIDs has NOT encoded as base64url"); }
			}
		}

		Preconditions.checkState(finalChallenge != null, "finalChallenge is NULL");
		Preconditions.checkState(!finalChallenge.isEmpty(), "finalChallenge is EMPTY");

		try
		{
			BaseEncoding.base64Url().decode(finalChallenge);
		}
		catch (IllegalArgumentException e) { throw new IllegalStateException("finalChallenge is NOT encoded as base64url"); }

		if (transaction != null)
		{
			Preconditions.checkState(!transaction.isEmpty(), "transaction is EMPTY");
			for (Transaction tx : transaction)
			{
				Preconditions.checkState(tx != null, "transaction has NULL");
				// Each transaction applies its own checks, after the null test above guards the
				// call.
				tx.validate();
			}
		}
	}
}
