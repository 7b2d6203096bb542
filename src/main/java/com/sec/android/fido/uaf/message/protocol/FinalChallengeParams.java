/*
 * Holds the four required values appID, challenge, facetID and channelBinding as an immutable
 * message, created either from JSON by fromJson or by newBuilder(...).build(). Both paths end in
 * validate, so an instance returned by either has passed every check, and toJson writes the same
 * fields back through GsonHelper. A null field fails validate with IllegalStateException, while a
 * length outside its range fails with IllegalArgumentException, so callers must handle both.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

public class FinalChallengeParams implements Message {
	private final String appID;								// REQUIRED
	private final String challenge;							// REQUIRED
	private final String facetID;							// REQUIRED
	private final ChannelBinding channelBinding;			// REQUIRED

	private FinalChallengeParams(Builder builder) {
		this.appID = builder.appID;
		this.challenge = builder.challenge;
		this.facetID = builder.facetID;
		this.channelBinding = builder.channelBinding;
	}

	/**
	 * Gson parse errors and a null parse result both surface as IllegalArgumentException. The null
	 * check sits inside the try, but IllegalArgumentException is not one of the caught types, so
	 * it propagates unwrapped. Validation runs after the try, so its exceptions reach the caller
	 * unchanged.
	 */
	public static FinalChallengeParams fromJson(String json) {
		FinalChallengeParams finalChallengeParams;
		try {
			finalChallengeParams = GsonHelper.fromJson(json, FinalChallengeParams.class);
			Preconditions.checkArgument(finalChallengeParams != null, "gson.fromJson() return NULL");
		} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
			throw new IllegalArgumentException(e);
		}
		finalChallengeParams.validate();
		return finalChallengeParams;
	}

	public static Builder newBuilder(String appID, String challenge, String facetID, ChannelBinding channelBinding) {
		return new Builder(appID, challenge, facetID, channelBinding);
	}

	public String getAppID() {
		return this.appID;
	}

	public ChannelBinding getChannelBinding() {
		return this.channelBinding;
	}

	public String getFacetID() {
		return this.facetID;
	}

	public String getServerChallenge() {
		return this.challenge;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		return "FinalChallengeParams{" + "appID='" + appID + '\'' + ", challenge='" + challenge + '\'' + ", facetID='"
				+ facetID + '\'' + ", tlsData=" + channelBinding + '}';
	}

	@Override
	public void validate() {
		Preconditions.checkState(null != appID, "appID is NULL");
		// Range.closed is inclusive: a 512-character appID passes, while an empty string or one of
		// 513 characters fails.
		Preconditions.checkArgument(Range.closed(1, 512).contains(appID.length()), "Length of appID is invalid(cur:%s, max:512)", appID.length());

		Preconditions.checkState(null != challenge, "challenge is NULL");
		Preconditions.checkState(!challenge.isEmpty(), "challenge is EMPTY");
		// If the validator returns false, the check fails with the length message. If the
		// validator itself throws IllegalArgumentException, that is rethrown as
		// IllegalStateException carrying the base64url message.
		try {
			Preconditions.checkState(TypeValidator.isValidServerChallenge(challenge),
					"Length of raw challenge is invalid(min:8, max:64)");
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException("challenge is NOT encoded as base64url");
		}

		Preconditions.checkState(null != facetID, "facetID is NULL");
		Preconditions.checkArgument(Range.closed(1, 512).contains(facetID.length()), "Length of facetID is invalid(cur:%s, max:512)",
				facetID.length());

		// The nested validate call runs only after every string field has passed.
		Preconditions.checkState(null != channelBinding, "tlsData is NULL");
		channelBinding.validate();
	}

	public static final class Builder implements Message.Builder {
		private String appID;
		private String challenge;
		private String facetID;
		private ChannelBinding channelBinding;

		private Builder(String appID, String challenge, String facetID, ChannelBinding channelBinding) {
			this.appID = appID;
			this.challenge = challenge;
			this.facetID = facetID;
			this.channelBinding = channelBinding;
		}

		@Override
		public FinalChallengeParams build() {
			FinalChallengeParams finalChallengeParams = new FinalChallengeParams(this);
			finalChallengeParams.validate();
			return finalChallengeParams;
		}
	}
}
