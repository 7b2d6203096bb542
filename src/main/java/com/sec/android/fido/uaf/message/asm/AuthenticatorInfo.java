/*
 * Holds one authenticator's description as an immutable message, either built in code through
 * Builder or parsed from JSON; in both paths validate() runs before the object is returned.
 * Builder takes every required field in its constructor and copies the lists it is given. It
 * leaves title, description, icon and the display content fields to optional setters. validate()
 * rejects nulls, empty required lists and codes the registry helpers do not accept, and ties the
 * display content type and PNG characteristics to tcDisplay. Getters return immutable copies of
 * lists, and toJson and toString render the current fields.
 */
package com.sec.android.fido.uaf.message.asm;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.metadata.statement.DisplayPngCharacteristicsDescriptor;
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

public class AuthenticatorInfo implements Message {
	private final List<Version> asmVersions;
	private final String aaid;
	private final String assertionScheme;
	/**
	 * Numeric and flag fields are boxed, so a value missing from parsed JSON stays null and
	 * validate can reject it by name instead of seeing a default of zero or false.
	 */
	private final Short authenticatorIndex;
	private final Short authenticationAlgorithm;
	private final List<Short> attestationTypes;

	/**
	 * userVerification and attachmentHint are Integer and are range-checked with isUnsignedLong;
	 * the other numeric codes are Short and are checked with isUnsignedShort.
	 */
	private final Integer userVerification;
	private final Short keyProtection;
	private final Short matcherProtection;
	private final Integer attachmentHint;

	private final Short tcDisplay;
	private final String tcDisplayContentType;
	/**
	 * Optional: validate only requires it when tcDisplay is nonzero and tcDisplayContentType is
	 * "image/png".
	 */
	private final List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;

	private final Boolean isSecondFactorOnly;
	private final Boolean isRoamingAuthenticator;
	private final Boolean isUserEnrolled;
	private final List<String> supportedExtensionIDs;
	private final Boolean hasSettings;

	private final String title;
	private final String description;
	private final String icon;

	/**
	 * Takes the Builder's fields and list references as they are and does no checking itself;
	 * build() runs validate on the result.
	 */
	private AuthenticatorInfo(Builder builder) {
		this.authenticatorIndex = builder.authenticatorIndex;

		this.asmVersions = builder.asmVersions;
		this.isUserEnrolled = builder.isUserEnrolled;
		this.hasSettings = builder.hasSettings;
		this.aaid = builder.aaid;
		this.assertionScheme = builder.assertionScheme;
		this.authenticationAlgorithm = builder.authenticationAlgorithm;

		this.attestationTypes = builder.attestationTypes;
		this.userVerification = builder.userVerification;
		this.keyProtection = builder.keyProtection;
		this.matcherProtection = builder.matcherProtection;
		this.attachmentHint = builder.attachmentHint;

		this.isSecondFactorOnly = builder.isSecondFactorOnly;
		this.isRoamingAuthenticator = builder.isRoamingAuthenticator;

		this.supportedExtensionIDs = builder.supportedExtensionIDs;

		this.tcDisplay = builder.tcDisplay;
		this.tcDisplayContentType = builder.tcDisplayContentType;
		this.tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;

		this.title = builder.title;
		this.description = builder.description;
		this.icon = builder.icon;
	}

	/**
	 * Any Gson parse failure is rethrown as IllegalArgumentException, and a null parse result is
	 * also rejected. The object skips Builder, so validate is called here and may still throw
	 * IllegalStateException or IllegalArgumentException.
	 */
	public static AuthenticatorInfo fromJson(String authenticatorInfoString) {
		AuthenticatorInfo authenticatorInfo = null;

		try {
			authenticatorInfo = GsonHelper.fromJson(authenticatorInfoString, AuthenticatorInfo.class);
		} catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
			throw new IllegalArgumentException(ex);
		}
		Preconditions.checkArgument(authenticatorInfo != null, "gson.fromJson() return NULL");

		authenticatorInfo.validate();

		return authenticatorInfo;
	}

	/**
	 * Delegates to the public Builder constructor with the same arguments; optional fields are
	 * then set on the returned builder before build().
	 */
	public static Builder newBuilder(int authenticatorIndex, List<Version> asmVersions, boolean isUserEnrolled, boolean hasSettings,
										 String aaid, String assertionScheme, short authenticationAlgorithm, List<Short> attestationTypes,
									 	 int userVerification, short keyProtection, short matcherProtection, int attachmentHint,
									 	 boolean isSecondFactorOnly, boolean isRoamingAuthenticator, List<String> supportedExtensionIDs,
									 	 short tcDisplay) {

		Builder builder = new Builder(authenticatorIndex, asmVersions, isUserEnrolled, hasSettings,
				aaid, assertionScheme, authenticationAlgorithm, attestationTypes,
				userVerification, keyProtection, matcherProtection, attachmentHint,
				isSecondFactorOnly, isRoamingAuthenticator, supportedExtensionIDs,
				tcDisplay);
		return builder;
	}

	public static final class Builder implements Message.Builder {
		private Short authenticatorIndex;

		private List<Version> asmVersions;
		private String aaid;
		private String assertionScheme;
		private Short authenticationAlgorithm;
		private List<Short> attestationTypes;

		private Integer userVerification;
		private Short keyProtection;
		private Short matcherProtection;
		private Integer attachmentHint;

		private Short tcDisplay;
		private String tcDisplayContentType;
		private List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;

		private Boolean isSecondFactorOnly;
		private Boolean isRoamingAuthenticator;
		private Boolean isUserEnrolled;
		private List<String> supportedExtensionIDs;
		private Boolean hasSettings;

		private String title;
		private String description;
		private String icon;

		public Builder(int authenticatorIndex, List<Version> asmVersions, boolean isUserEnrolled, boolean hasSettings,
					   String aaid, String assertionScheme, short authenticationAlgorithm, List<Short> attestationTypes,
					   int userVerification, short keyProtection, short matcherProtection, int attachmentHint,
					   boolean isSecondFactorOnly, boolean isRoamingAuthenticator, List<String> supportedExtensionIDs,
					   short tcDisplay) {

			// The int is narrowed to short before validate sees it, so out-of-range input wraps:
			// 40000 becomes -25536 and 65536 becomes 0.
			this.authenticatorIndex = (short)authenticatorIndex;

			// Copying keeps later changes to the caller's list out of the builder; a null list
			// stays null so validate reports it as missing.
			if (asmVersions != null) {
				this.asmVersions = new ArrayList<>(asmVersions);
			}

			this.isUserEnrolled = isUserEnrolled;
			this.hasSettings = hasSettings;
			this.aaid = aaid;
			this.assertionScheme = assertionScheme;
			this.authenticationAlgorithm = authenticationAlgorithm;

			if (attestationTypes != null) {
				this.attestationTypes = new ArrayList<>(attestationTypes);
			}

			this.userVerification = userVerification;
			this.keyProtection = keyProtection;
			this.matcherProtection = matcherProtection;
			this.attachmentHint = attachmentHint;

			this.isSecondFactorOnly = isSecondFactorOnly;
			this.isRoamingAuthenticator = isRoamingAuthenticator;

			if (supportedExtensionIDs != null) {
				this.supportedExtensionIDs = new ArrayList<>(supportedExtensionIDs);
			}

			this.tcDisplay = tcDisplay;

			// The optional strings start null; validate accepts null for them but rejects an empty
			// string.
			this.title = null;
			this.description = null;
			this.icon = null;
		}

		@Override
		public AuthenticatorInfo build() {
			// Validation happens after construction, so an invalid builder throws and no unchecked
			// AuthenticatorInfo is returned.
			AuthenticatorInfo authenticatorInfo = new AuthenticatorInfo(this);

			authenticatorInfo.validate();

			return authenticatorInfo;
		}

		public Builder setDescription(String description) {
			this.description = description;

			return this;
		}

		public Builder setIcon(String icon) {
			this.icon = icon;

			return this;
		}

		public Builder setTcDisplayContentType(String tcDisplayContentType) {
			this.tcDisplayContentType = tcDisplayContentType;

			return this;
		}

		/**
		 * A null argument leaves any list set earlier in place rather than clearing it.
		 */
		public Builder setTcDisplayPngCharacteristicList(List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics) {
			if (tcDisplayPNGCharacteristics != null) {
				this.tcDisplayPNGCharacteristics = new ArrayList<>(tcDisplayPNGCharacteristics);
			}

			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;

			return this;
		}
	}

	public String getAaid() {
		return aaid;
	}

	/**
	 * ImmutableList.copyOf throws NullPointerException for a null list or a null element. validate
	 * guarantees neither for objects from build() or fromJson.
	 */
	public List<Version> getAsmVersionList() {
		return ImmutableList.copyOf(asmVersions);
	}

	public String getAssertionScheme() {
		return assertionScheme;
	}

	/**
	 * Primitive getters unbox their field and would throw NullPointerException on null; validate
	 * ensures these are set on validated objects.
	 */
	public int getAttachmentHint() {
		return attachmentHint;
	}

	public List<Short> getAttestationTypeList() {
		return ImmutableList.copyOf(attestationTypes);
	}

	public short getAuthenticationAlgorithm() {
		return authenticationAlgorithm;
	}

	public short getAuthenticatorIndex() {
		return authenticatorIndex;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public short getKeyProtection() {
		return keyProtection;
	}

	public short getMatcherProtection() {
		return matcherProtection;
	}

	public List<String> getSupportedExtensionIdList() {
		return ImmutableList.copyOf(supportedExtensionIDs);
	}

	public short getTcDisplay() {
		return tcDisplay;
	}

	public String getTcDisplayContentType() {
		return tcDisplayContentType;
	}

	/**
	 * This is the only optional list. Null is returned as null rather than being passed to ImmutableList.copyOf.
	 */
	public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPngCharacteristicList() {
		return (tcDisplayPNGCharacteristics != null) ? ImmutableList.copyOf(tcDisplayPNGCharacteristics)
				: tcDisplayPNGCharacteristics;
	}

	public String getTitle() {
		return title;
	}

	public int getUserVerification() {
		return userVerification;
	}

	public boolean hasSettings() {
		return hasSettings;
	}

	public boolean isRoamingAuthenticator() {
		return isRoamingAuthenticator;
	}

	public boolean isSecondFactorOnly() {
		return isSecondFactorOnly;
	}

	public boolean isUserEnrolled() {
		return isUserEnrolled;
	}

	@Override
	public String toJson() {
		return GsonHelper.toJson(this);
	}

	@Override
	public String toString() {
		// Numeric codes are rendered through each registry's stringValueOf, and the icon is cut to
		// 30 characters by toSummaryMessage.
		return "AuthenticatorInfo{" +
				"authenticatorIndex=" + authenticatorIndex +
				", asmVersions=" + asmVersions +
				", aaid='" + aaid + '\'' +
				", userVerification=" + UserVerification.stringValueOf(userVerification) +
				", keyProtection=" + KeyProtection.stringValueOf(keyProtection) +
				", matcherProtection=" + MatcherProtection.stringValueOf(matcherProtection) +
				", attachmentHint=" + AttachmentHint.stringValueOf(attachmentHint) +
				", tcDisplay=" + TcDisplay.stringValueOf(tcDisplay) +
				", tcDisplayContentType='" + tcDisplayContentType + '\'' +
				", tcDisplayPNGCharacteristics=" + tcDisplayPNGCharacteristics +
				", authenticationAlgorithm=" + AuthenticationAlgorithm.stringValueOf(authenticationAlgorithm) +
				", attestationTypes=" + attestationTypes +
				", assertionScheme='" + assertionScheme + '\'' +
				", isSecondFactorOnly=" + isSecondFactorOnly +
				", isRoamingAuthenticator=" + isRoamingAuthenticator +
				", isUserEnrolled=" + isUserEnrolled +
				", supportedExtensionIDs=" + supportedExtensionIDs +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", icon='" + toSummaryMessage(icon, 30) + '\'' +
				", hasSettings=" + hasSettings +
				'}';
	}

	/**
	 * Returns null, empty or short input unchanged. A 100-character icon with maxChars 30 becomes
	 * its first 30 characters followed by " ...", while a 30-character icon is returned whole.
	 */
	private static String toSummaryMessage(String icon, int maxChars) {
		if (icon == null || icon.isEmpty() || maxChars >= icon.length()) {
			return icon;
		}

		return icon.substring(0, maxChars) + " ...";
	}

	@Override
	public void validate() {
		Preconditions.checkState(authenticatorIndex != null, "authenticatorIndex is NULL");
		Preconditions.checkArgument(TypeValidator.isUnsignedShort(authenticatorIndex), "authenticatorIndex is invalid value(cur:%d)", authenticatorIndex);

		Preconditions.checkState(asmVersions != null, "asmVersions is NULL");
		// asmVersions and attestationTypes must be non-empty; supportedExtensionIDs may be empty.
		Preconditions.checkState(!asmVersions.isEmpty(), "asmVersions is EMPTY");

		// Each version must be non-null and must also pass its own validate().
		for (Version version : asmVersions) {
			Preconditions.checkState(version != null, "asmVersions has NULL");
			version.validate();
		}

		Preconditions.checkState(isUserEnrolled != null, "isUserEnrolled is NULL");
		Preconditions.checkState(hasSettings != null, "hasSettings is NULL");

		Preconditions.checkState(aaid != null, "aaid is NULL");
		Preconditions.checkState(!aaid.isEmpty(), "aaid is EMPTY");
		// The format test runs only after the null and empty checks, so a missing aaid gets its
		// own message.
		Preconditions.checkState(TypeValidator.isValidAaid(aaid), "aaid is INVALID format");

		Preconditions.checkState(assertionScheme != null, "assertionScheme is NULL");
		Preconditions.checkState(AssertionSchemes.contains(assertionScheme), "assertionScheme isn't supported");

		Preconditions.checkState(authenticationAlgorithm != null, "authenticationAlgorithm is NULL");
		Preconditions.checkArgument(TypeValidator.isUnsignedShort(authenticationAlgorithm), "authenticationAlgorithm is invalid value(cur:%d)", authenticationAlgorithm);
		// The algorithm must pass both the unsigned-short range test and membership in
		// AuthenticationAlgorithm.
		Preconditions.checkState(AuthenticationAlgorithm.contains(authenticationAlgorithm), "authenticationAlg isn't supported");

		Preconditions.checkState(attestationTypes != null, "attestationTypes is NULL");
		Preconditions.checkState(!attestationTypes.isEmpty(), "attestationTypes is EMPTY");

		// Every entry is checked for null, unsigned-short range and membership in TagType's
		// attestation types, so one bad entry fails the whole object.
		for (Short attestationType : attestationTypes) {
			Preconditions.checkState(attestationType != null, "attestationTypes have NULL");
			Preconditions.checkArgument(TypeValidator.isUnsignedShort(attestationType), "attestationTypes have invalid value(cur:%d)", attestationType);
			Preconditions.checkState(TagType.containAttestationType(attestationType), "attestationTypes have unsupported type");
		}

		Preconditions.checkState(userVerification != null, "userVerification is NULL");
		Preconditions.checkArgument(TypeValidator.isUnsignedLong(userVerification), "userVerification is invalid value(cur:%d)", userVerification);
		Preconditions.checkState(UserVerification.contains(userVerification), "userVerification isn't supported");

		Preconditions.checkState(keyProtection != null, "keyProtection is NULL");
		Preconditions.checkArgument(TypeValidator.isUnsignedShort(keyProtection), "keyProtection is invalid value(cur:%d)", keyProtection);
		Preconditions.checkState(KeyProtection.contains(keyProtection), "keyProtection isn't supported");

		Preconditions.checkState(matcherProtection != null, "matcherProtection is NULL");
		Preconditions.checkArgument(TypeValidator.isUnsignedShort(matcherProtection), "matcherProtection is invalid value(cur:%d)", matcherProtection);
		Preconditions.checkState(MatcherProtection.contains(matcherProtection), "matcherProtection isn't supported");

		Preconditions.checkState(attachmentHint != null, "attachmentHint is NULL");
		Preconditions.checkArgument(TypeValidator.isUnsignedLong(attachmentHint), "attachmentHint is invalid value(cur:%d)", attachmentHint);
		Preconditions.checkState(AttachmentHint.contains(attachmentHint), "attachmentHint isn't supported");

		Preconditions.checkState(isSecondFactorOnly != null, "isSecondFactorOnly is NULL");
		Preconditions.checkState(isRoamingAuthenticator != null, "isRoamingAuthenticator is NULL");
		Preconditions.checkState(supportedExtensionIDs != null, "supportedExtensionIDs is NULL");

		// Each extension ID must be non-null and non-empty.
		for (String id : supportedExtensionIDs) {
			Preconditions.checkState(id != null, "supportedExtensionIDs has NULL");
			Preconditions.checkState(!id.isEmpty(), "id is EMPTY");
		}

		Preconditions.checkState(tcDisplay != null, "tcDisplay is NULL");
		Preconditions.checkArgument(TypeValidator.isUnsignedShort(tcDisplay), "tcDisplay is invalid value(cur:%d)", tcDisplay);
		// Zero is accepted without a registry lookup; any other value must be present in
		// TcDisplay.
		Preconditions.checkArgument((short) 0 == tcDisplay || TcDisplay.contains(tcDisplay), "tcDisplay is invalid value(cur:%d)", tcDisplay);

		// A nonzero tcDisplay makes the content type mandatory.
		if ((short) 0 != tcDisplay) {
			Preconditions.checkState(tcDisplayContentType != null, "tcDisplayContentType is NULL");
		}

		// A content type that is given must be non-empty, even when tcDisplay is zero.
		if (tcDisplayContentType != null) {
			Preconditions.checkState(!tcDisplayContentType.isEmpty(), "tcDisplayContentType is EMPTY");
		}

		// The equals call cannot meet a null here, because the check above already required a
		// content type whenever tcDisplay is nonzero and && stops at a zero tcDisplay. For
		// example, tcDisplay 0 with a null content type skips this block entirely.
		if (((short) 0 != tcDisplay) && tcDisplayContentType.equals("image/png")) {
			Preconditions.checkState(tcDisplayPNGCharacteristics != null, "tcDisplayPNGCharacteristics is NULL");
			Preconditions.checkState(!tcDisplayPNGCharacteristics.isEmpty(), "tcDisplayPNGCharacteristics is EMPTY");

			for (DisplayPngCharacteristicsDescriptor characteristics : tcDisplayPNGCharacteristics) {
				Preconditions.checkState(characteristics != null, "tcDisplayPNGCharacteristics has NULL");
				// Each PNG descriptor must be non-null and must pass its own validate().
				characteristics.validate();
			}
		}

		// title, description and icon are optional: null passes, but an empty string fails.
		if (title != null) {
			Preconditions.checkState(!title.isEmpty(), "title is EMPTY");
		}

		if (description != null) {
			Preconditions.checkState(!description.isEmpty(), "description is EMPTY");
		}

		if (icon != null) {
			Preconditions.checkState(!icon.isEmpty(), "icon is EMPTY");
		}
	}
}
