/*
 * Describes a set of optional conditions: lists of aaid, vendorID and keyIDs values, and single
 * registry codes for user verification, key and matcher protection, attachment hint and
 * transaction display. It also holds lists of algorithm, assertion-scheme and attestation-type
 * codes, plus a version and extensions. Any field may be null, meaning that condition is absent; a
 * field that is present must pass validate, which runs at the end of both fromJson and build. The
 * builder copies incoming lists, and the list getters return immutable lists.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.registry.AssertionSchemes;
import com.sec.android.fido.uaf.message.registry.AttachmentHint;
import com.sec.android.fido.uaf.message.registry.AuthenticationAlgorithm;
import com.sec.android.fido.uaf.message.registry.KeyProtection;
import com.sec.android.fido.uaf.message.registry.MatcherProtection;
import com.sec.android.fido.uaf.message.registry.TagType;
import com.sec.android.fido.uaf.message.registry.TcDisplay;
import com.sec.android.fido.uaf.message.registry.UserVerification;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

import java.util.ArrayList;
import java.util.List;

public class MatchCriteria implements Message {
	/**
	 * Each list field, when non-null, must be non-empty and free of null elements; an empty list
	 * is not treated as absent and fails validate.
	 */
	private final List<String> aaid;									// OPTIONAL
	private final List<String> vendorID;								// OPTIONAL
	private final List<String> keyIDs;									// OPTIONAL
	/**
	 * Scalar codes are boxed so that null can mean absent; a present value must be a member of the
	 * matching registry type.
	 */
	private final Integer userVerification;								// OPTIONAL
	private final Short keyProtection;									// OPTIONAL
	private final Short matcherProtection;								// OPTIONAL
	private final Integer attachmentHint;								// OPTIONAL
	private final Short tcDisplay;										// OPTIONAL
	private final List<Short> authenticationAlgorithms;					// OPTIONAL
	private final List<String> assertionSchemes;									// OPTIONAL
	private final List<Short> attestationTypes;							// OPTIONAL
	private final Short authenticatorVersion;							// OPTIONAL
	private final List<Extension> exts;									// OPTIONAL

	/**
	 * Lists are taken by reference from the builder. A later setter call replaces the builder's
	 * list with a new copy, so it does not alter an instance already built.
	 */
	private MatchCriteria(Builder builder) {
		this.aaid = builder.aaid;
		this.vendorID = builder.vendorID;
		this.keyIDs = builder.keyIDs;
		this.userVerification = builder.userVerification;
		this.keyProtection = builder.keyProtection;
		this.matcherProtection = builder.matcherProtection;
		this.attachmentHint = builder.attachmentHint;
		this.tcDisplay = builder.tcDisplay;
		this.authenticationAlgorithms = builder.authenticationAlgorithms;
		this.assertionSchemes = builder.assertionSchemes;
		this.attestationTypes = builder.attestationTypes;
		this.authenticatorVersion = builder.authenticatorVersion;
		this.exts = builder.exts;
	}

	/**
	 * Parse failures and a null result become IllegalArgumentException. validate runs after the
	 * try, so its exceptions pass through unchanged.
	 */
	public static MatchCriteria fromJson(String json) {
		MatchCriteria matchCriteria;
		try {
			matchCriteria = GsonHelper.fromJson(json, MatchCriteria.class);
			Preconditions.checkArgument(matchCriteria != null, "gson.fromJson() return NULL");
		} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
			throw new IllegalArgumentException(e);
		}
		matchCriteria.validate();
		return matchCriteria;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Returns null when absent, otherwise an immutable copy. ImmutableList.copyOf would reject
	 * null elements, which validate has already excluded for instances from build or fromJson.
	 */
	public List<String> getAaidList() {
		if (aaid == null) {
			return null;
		}
		return ImmutableList.copyOf(aaid);
	}

	public List<String> getAssertionSchemeList() {
		if (assertionSchemes == null) {
			return null;
		}
		return ImmutableList.copyOf(assertionSchemes);
	}

	/**
	 * Scalar getters return the stored boxed value, which is null when the condition is absent.
	 */
	public Integer getAttachmentHint() {
		return attachmentHint;
	}

	public List<Short> getAttestationTypeList() {
		if (attestationTypes == null) {
			return null;
		}
		return ImmutableList.copyOf(attestationTypes);
	}

	public List<Short> getAuthenticationAlgorithmList() {
		if (authenticationAlgorithms == null) {
			return null;
		}
		return ImmutableList.copyOf(authenticationAlgorithms);
	}

	public Short getAuthenticatorVersion() {
		return authenticatorVersion;
	}

	/**
	 * The returned list is immutable, but its Extension elements are the stored objects
	 * themselves.
	 */
	public List<Extension> getExtensionList() {
		if (exts == null) {
			return null;
		}
		return ImmutableList.copyOf(exts);
	}

	public List<String> getKeyIdList() {
		if (keyIDs == null) {
			return null;
		}
		return ImmutableList.copyOf(keyIDs);
	}

	public Short getKeyProtection() {
		return this.keyProtection;
	}

	public Short getMatcherProtection() {
		return matcherProtection;
	}

	public Short getTcDisplay() {
		return tcDisplay;
	}

	public Integer getUserVerification() {
		return userVerification;
	}

	public List<String> getVendorIdList() {
		if (vendorID == null) {
			return null;
		}
		return ImmutableList.copyOf(vendorID);
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	/**
	 * Scalar codes are shown by registry name through stringValueOf, while list fields print their
	 * raw contents.
	 */
	@Override
	public String toString() {
		return "MatchCriteria{" + "aaid=" + aaid + ", vendorID=" + vendorID + ", keyIDs=" + keyIDs
				+ ", userVerification=" + (userVerification == null ? null : UserVerification.stringValueOf(userVerification)) + ", keyProtection="
				+ (keyProtection == null ? null : KeyProtection.stringValueOf(keyProtection)) + ", matcherProtection="
				+ (matcherProtection == null ? null : MatcherProtection.stringValueOf(matcherProtection)) + ", attachmentHint="
				+ (attachmentHint == null ? null : AttachmentHint.stringValueOf(attachmentHint)) + ", tcDisplay="
				+ (tcDisplay == null ? null : TcDisplay.stringValueOf(tcDisplay)) + ", authenticationAlgorithms=" + authenticationAlgorithms
				+ ", assertionSchemes=" + assertionSchemes + ", attestationTypes=" + attestationTypes
				+ ", authenticatorVersion=" + authenticatorVersion + ", exts=" + exts + '}';
	}

	@Override
	public void validate() {
		// Checks run in field order and stop at the first failure, so only the first problem is
		// reported.
		if (aaid != null) {
			Preconditions.checkState(!aaid.isEmpty(), "aaid is EMPTY");
			for (String current : aaid) {
				Preconditions.checkState(null != current, "aaid has NULL");
				Preconditions.checkState(TypeValidator.isValidAaid(current), "AAID list has INVALID aaid format");
			}
		}

		if (vendorID != null) {
			// A present but empty vendorID list fails here instead of being read as no
			// restriction.
			Preconditions.checkState(!vendorID.isEmpty(), "vendorID is EMPTY");
			for (String current : vendorID) {
				Preconditions.checkState(null != current, "vendorID has NULL");
				// The pattern needs exactly four hex digits in either case: "0A1f" passes, while
				// "0A1" and "0A1G" fail.
				Preconditions.checkState(current.matches("\\p{XDigit}{4}"), "VendorID list has INVALID VendorID format");
			}
		}

		if (keyIDs != null) {
			Preconditions.checkState(!keyIDs.isEmpty(), "keyIDs is EMPTY");
			for (String current : keyIDs) {
				Preconditions.checkState(null != current, "keyIDs has NULL");
				// If the validator returns false, the check fails with the length message. If the
				// validator throws IllegalArgumentException, that is rethrown as
				// IllegalStateException reporting bad base64url.
				try {
					Preconditions.checkState(TypeValidator.isValidKeyId(current),
							"Length of decoded keyIDs has invalid KeyID(min:32, max:2048)");
				} catch (IllegalArgumentException e) {
					throw new IllegalStateException("keyIDs has NOT encoded as base64url");
				}
			}
		}

		// Single codes fail with IllegalArgumentException through checkArgument, whereas the list
		// checks above and below use checkState and fail with IllegalStateException.
		if (userVerification != null) {
			Preconditions.checkArgument(UserVerification.contains(userVerification), "userVerification is invalid value(cur:%s)",
					userVerification);
		}

		if (keyProtection != null) {
			Preconditions.checkArgument(KeyProtection.contains(keyProtection), "keyProtection is invalid value(cur:%s)",
					keyProtection);
		}

		if (matcherProtection != null) {
			Preconditions.checkArgument(MatcherProtection.contains(matcherProtection), "matcherProtection is invalid value(cur:%s)",
					matcherProtection);
		}

		if (attachmentHint != null) {
			Preconditions.checkArgument(AttachmentHint.contains(attachmentHint), "attachmentHint is invalid value(cur:%s)",
					attachmentHint);
		}

		if (tcDisplay != null) {
			Preconditions.checkArgument(TcDisplay.contains(tcDisplay), "tcDisplay is invalid value(cur:%s)", tcDisplay);
		}

		// Each element is tested for null before the registry lookup sees it, so a null element is
		// reported as "has NULL".
		if (authenticationAlgorithms != null) {
			Preconditions.checkState(!authenticationAlgorithms.isEmpty(), "authenticationAlgorithms is EMPTY");
			for (Short current : authenticationAlgorithms) {
				Preconditions.checkState(null != current, "authenticationAlgorithms has NULL");
				Preconditions.checkState(AuthenticationAlgorithm.contains(current), "authenticationAlgorithms has INVALID value");
			}
		}

		if (assertionSchemes != null) {
			Preconditions.checkState(!assertionSchemes.isEmpty(), "assertionSchemes is EMPTY");
			for (String current : assertionSchemes) {
				Preconditions.checkState(null != current, "assertionSchemes has NULL");
				Preconditions.checkState(AssertionSchemes.contains(current), "assertionSchemes has INVALID value");
			}
		}

		if (attestationTypes != null) {
			Preconditions.checkState(!attestationTypes.isEmpty(), "attestationTypes is EMPTY");
			for (Short current : attestationTypes) {
				Preconditions.checkState(null != current, "attestationTypes has NULL");
				Preconditions.checkState(TagType.containAttestationType(current), "attestationTypes has INVALID value");
			}
		}

		// Null means no version condition; a present value must satisfy
		// TypeValidator.isUnsignedShort on its short value.
		if (authenticatorVersion != null) {
			Preconditions.checkArgument(TypeValidator.isUnsignedShort(authenticatorVersion.shortValue()),
					"authenticatorVersion is invalid value(cur:%s)", authenticatorVersion);
		}

		if (exts != null) {
			Preconditions.checkState(!exts.isEmpty(), "exts is EMPTY");
			// Extensions are validated in list order, and the first one that fails ends this
			// validate with its own exception.
			for (Extension current : exts) {
				Preconditions.checkState(null != current, "exts has NULL");
				current.validate();
			}
		}
	}

	/**
	 * Every field starts null, so a builder with no setter called builds an instance with every
	 * condition absent. validate accepts it because each check is guarded by a null test.
	 */
	public static final class Builder implements Message.Builder {
		private List<String> aaid = null;
		private List<String> vendorID = null;
		private List<String> keyIDs = null;
		private Integer userVerification = null;
		private Short keyProtection = null;
		private Short matcherProtection = null;
		private Integer attachmentHint = null;
		private Short tcDisplay = null;
		private List<Short> authenticationAlgorithms = null;
		private List<String> assertionSchemes = null;
		private List<Short> attestationTypes = null;
		private Short authenticatorVersion = null;
		private List<Extension> exts = null;

		private Builder() {
		}

		@Override
		public MatchCriteria build() {
			// Validation runs only here, so setters accept any value and errors surface from
			// build.
			MatchCriteria matchCriteria = new MatchCriteria(this);
			matchCriteria.validate();
			return matchCriteria;
		}

		/**
		 * A null argument leaves any earlier list in place rather than clearing it. A non-null
		 * list is copied into a new ArrayList, so later changes to the caller's list do not reach
		 * the builder.
		 */
		public Builder setAaidList(List<String> aaid) {
			if (aaid != null) {
				this.aaid = new ArrayList<String>(aaid);
			}
			return this;
		}

		public Builder setAssertionSchemeList(List<String> assertionSchemes) {
			if (assertionSchemes != null) {
				this.assertionSchemes = new ArrayList<String>(assertionSchemes);
			}
			return this;
		}

		/**
		 * Unlike the list setters, scalar setters store null as given, which clears an earlier
		 * value.
		 */
		public Builder setAttachmentHint(Integer attachmentHint) {
			this.attachmentHint = attachmentHint;
			return this;
		}

		public Builder setAttestationTypeList(List<Short> attestationType) {
			if (attestationType != null) {
				this.attestationTypes = new ArrayList<Short>(attestationType);
			}
			return this;
		}

		public Builder setAuthenticationAlgorithmList(List<Short> authenticationAlgorithms) {
			if (authenticationAlgorithms != null) {
				this.authenticationAlgorithms = new ArrayList<Short>(authenticationAlgorithms);
			}
			return this;
		}

		public Builder setAuthenticatorVersion(Short authenticatorVersion) {
			this.authenticatorVersion = authenticatorVersion;
			return this;
		}

		/**
		 * Only the list is copied; the Extension objects in it are the caller's own references.
		 */
		public Builder setExtensionList(List<Extension> exts) {
			if (exts != null) {
				this.exts = new ArrayList<Extension>(exts);
			}
			return this;
		}

		public Builder setKeyIDList(List<String> keyIDs) {
			if (keyIDs != null) {
				this.keyIDs = new ArrayList<String>(keyIDs);
			}
			return this;
		}

		public Builder setKeyProtection(Short keyProtection) {
			this.keyProtection = keyProtection;
			return this;
		}

		public Builder setMatcherProtection(Short matcherProtection) {
			this.matcherProtection = matcherProtection;
			return this;
		}

		public Builder setTcDisplay(Short tcDisplay) {
			this.tcDisplay = tcDisplay;
			return this;
		}

		public Builder setUserVerification(Integer userVerification) {
			this.userVerification = userVerification;
			return this;
		}

		/**
		 * Same null handling as the other list setters: null keeps the previous list.
		 */
		public Builder setVendorIdList(List<String> vendorID) {
			if (vendorID != null) {
				this.vendorID = new ArrayList<String>(vendorID);
			}
			return this;
		}
	}
}
