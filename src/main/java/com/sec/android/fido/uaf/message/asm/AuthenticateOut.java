/*
 * Holds an authenticate response, an encoded assertion plus the name of its scheme, and converts
 * it to and from JSON. Objects come from fromJson, which parses through GsonHelper, or from the
 * Builder, which takes both values at once; each path calls validate before returning.
 */
package com.sec.android.fido.uaf.message.asm;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.internal.ext.AssertionSchemesExtension;
import com.sec.android.fido.uaf.message.registry.AssertionSchemes;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class AuthenticateOut implements Message
{

	private final String assertion;
	private final String assertionScheme;

	/**
	 * Gson parse failures become IllegalArgumentException, while a parsed object that fails
	 * validate throws IllegalStateException.
	 */
	public static AuthenticateOut fromJson(String json)
	{
		AuthenticateOut authOut;
		try
		{
			authOut = GsonHelper.fromJson(json, AuthenticateOut.class);
		}
		catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex)
		{
			throw new IllegalArgumentException(ex);
		}
		Preconditions.checkArgument(authOut != null, "gson.fromJson() return NULL");

		authOut.validate();

		return authOut;
	}

	/**
	 * Both values are required, and build rejects a null, malformed or unsupported one with
	 * IllegalStateException.
	 */
	public static Builder newBuilder(String assertion, String assertionScheme)
	{
		return new Builder(assertion, assertionScheme);
	}

	public static final class Builder implements Message.Builder
	{
		private String assertion;
		private String assertionScheme;

		private Builder(String assertion, String assertionScheme)
		{
			this.assertion = assertion;
			this.assertionScheme = assertionScheme;
		}

		@Override
		public AuthenticateOut build()
		{
			AuthenticateOut authenticateOut = new AuthenticateOut(this);
			authenticateOut.validate();

			return authenticateOut;
		}
	}

	private AuthenticateOut(Builder builder)
	{
		this.assertion = builder.assertion;
		this.assertionScheme = builder.assertionScheme;
	}

	public String getAssertion()
	{
		return assertion;
	}

	public String getAssertionScheme()
	{
		return assertionScheme;
	}

	public String toJson()
	{
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString()
	{
		return "AuthenticateOut{" +
				"assertion='" + assertion + '\'' +
				", assertionScheme='" + assertionScheme + '\'' +
				'}';
	}

	/**
	 * Checks run in order and stop at the first failure: the assertion must be non-null, non-empty
	 * and base64url, and the scheme must be non-null and known.
	 */
	public void validate()
	{
		boolean foundScheme;
		Preconditions.checkState(assertion != null, "assertion is NULL");
		Preconditions.checkState(!assertion.isEmpty(), "assertion is EMPTY");
		try
		{
			// The decoded bytes are discarded, because decoding only proves the format.
			BaseEncoding.base64Url().decode(assertion);
		}
		catch (IllegalArgumentException e) { throw new IllegalStateException("assertion is NOT encoded as base64url"); }

		Preconditions.checkState(assertionScheme != null, "assertionScheme is NULL");
		// The scheme is accepted if either AssertionSchemes or AssertionSchemesExtension reports
		// it. There is no separate empty-string check, so "" passes only if one of them contains
		// it.
		foundScheme = AssertionSchemes.contains(assertionScheme) || AssertionSchemesExtension.contains(assertionScheme);
		Preconditions.checkState(foundScheme, "assertionScheme isn't supported");
	}
}
