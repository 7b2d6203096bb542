/*
 * Authenticator description message that is built from typed values or parsed from JSON, and is
 * checked by validate on both paths before it is returned. Builder copies the caller's lists;
 * build passes the builder to the private constructor, which takes over those lists, and then
 * validates. fromJson lets Gson fill the fields directly and validates the result. Getters unbox
 * scalar fields and return immutable list copies, toJson serializes the fields with Gson, and
 * toString shows registry codes as names and shortens the icon.
 */
package com.samsung.android.authfw.client.common.message;

import android.support.v4.media.session.Checks;

import com.google.gson.Gson;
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
import com.sec.android.fido.uaf.message.util.TypeValidator;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import textutil.Strings;

public class Authenticator implements Message {

    /**
     * Takes every field at once in its constructor; scalars arrive as primitives, so only strings
     * and lists can be null here.
     */
    public static final class Builder implements Message.Builder {

        private String title;
        private String aaid;
        private String description;
        private List<Version> supportedUAFVersions;
        private String assertionScheme;
        private Short authenticationAlgorithm;
        private List<Short> attestationTypes;
        private Integer userVerification;
        private Short keyProtection;
        private Short matcherProtection;
        private Integer attachmentHint;
        private Boolean isSecondFactorOnly;
        private Short tcDisplay;
        private String tcDisplayContentType;
        private List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
        private String icon;
        private List<String> supportedExtensionIDs;

        public Builder(String title, String aaid, String description, List<Version> supportedUAFVersions,
                String assertionScheme, short authenticationAlgorithm, List<Short> attestationTypes,
                int userVerification, short keyProtection, short matcherProtection, int attachmentHint,
                boolean isSecondFactorOnly, short tcDisplay, String tcDisplayContentType,
                List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics, String icon,
                List<String> supportedExtensionIDs) {
            this.title = title;
            this.aaid = aaid;
            this.description = description;
            // Lists are copied into new ArrayLists so later changes to the caller's lists do not
            // reach the built object; a null list stays null, and validate rejects it.
            if (null != supportedUAFVersions) {
                this.supportedUAFVersions = new ArrayList<>(supportedUAFVersions);
            }
            this.assertionScheme = assertionScheme;
            this.authenticationAlgorithm = authenticationAlgorithm;
            if (null != attestationTypes) {
                this.attestationTypes = new ArrayList<>(attestationTypes);
            }
            this.userVerification = userVerification;
            this.keyProtection = keyProtection;
            this.matcherProtection = matcherProtection;
            this.attachmentHint = attachmentHint;
            this.isSecondFactorOnly = isSecondFactorOnly;
            this.tcDisplay = tcDisplay;
            this.tcDisplayContentType = tcDisplayContentType;
            if (null != tcDisplayPNGCharacteristics) {
                this.tcDisplayPNGCharacteristics = new ArrayList<>(tcDisplayPNGCharacteristics);
            }
            this.icon = icon;
            if (null != supportedExtensionIDs) {
                this.supportedExtensionIDs = new ArrayList<>(supportedExtensionIDs);
            }
        }

        @Override
        public Authenticator build() {
            Authenticator authenticator = new Authenticator(this);
            authenticator.validate();
            return authenticator;
        }
    }

    /**
     * Parse failures are rethrown as IllegalArgumentException that keeps the original cause. Gson
     * returns null for null or empty input, which the null check rejects, and fields missing from
     * the JSON stay null until validate rejects them.
     */
    public static Authenticator fromJson(String authenticatorJson) {
        Authenticator ret = null;
        try {
            ret = new Gson().fromJson(authenticatorJson, Authenticator.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Checks.checkArgument("gson.fromJson() return NULL", ret != null);
        ret.validate();
        return ret;
    }

    public static Builder newBuilder(String title, String aaid, String description, List<Version> supportedUAFVersions,
            String assertionScheme, short authenticationAlgorithm, List<Short> attestationTypes, int userVerification,
            short keyProtection, short matcherProtection, int attachmentHint, boolean isSecondFactorOnly,
            short tcDisplay, String tcDisplayContentType,
            List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics, String icon,
            List<String> supportedExtensionIDs) {
        return new Builder(title, aaid, description, supportedUAFVersions, assertionScheme, authenticationAlgorithm,
                attestationTypes, userVerification, keyProtection, matcherProtection, attachmentHint,
                isSecondFactorOnly, tcDisplay, tcDisplayContentType, tcDisplayPNGCharacteristics, icon,
                supportedExtensionIDs);
    }

    /**
     * Keeps the builder's list references as they are; callers are kept from changing them because
     * the getters hand out copies.
     */
    private Authenticator(Builder builder) {
        this.title = builder.title;
        this.aaid = builder.aaid;
        this.description = builder.description;
        this.supportedUAFVersions = builder.supportedUAFVersions;
        this.assertionScheme = builder.assertionScheme;
        this.authenticationAlgorithm = builder.authenticationAlgorithm;
        this.attestationTypes = builder.attestationTypes;
        this.userVerification = builder.userVerification;
        this.keyProtection = builder.keyProtection;
        this.matcherProtection = builder.matcherProtection;
        this.attachmentHint = builder.attachmentHint;
        this.isSecondFactorOnly = builder.isSecondFactorOnly;
        this.tcDisplay = builder.tcDisplay;
        this.tcDisplayContentType = builder.tcDisplayContentType;
        this.tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
        this.icon = builder.icon;
        this.supportedExtensionIDs = builder.supportedExtensionIDs;
    }

    /**
     * Cuts message to its first summaryLen characters plus " ...", so a 40-character icon with
     * summaryLen 30 becomes 30 characters and " ...". Null, empty, and shorter or equal-length
     * strings come back unchanged.
     */
    private String toSummaryMessage(String message, int summaryLen) {
        String ret = message;
        if (null != message && !message.isEmpty() && summaryLen < message.length()) {
            ret = message.substring(0, summaryLen);
            ret += " ...";
        }
        return ret;
    }

    public String getAaid() {
        return aaid;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    /**
     * Scalar getters unbox the wrapper fields, which validate has required to be non-null for
     * every object returned by build or fromJson.
     */
    public int getAttachmentHint() {
        return attachmentHint;
    }

    /**
     * Returns an immutable copy, so callers cannot change the stored list; the copy fails on a
     * null list or null elements, which validate has already excluded.
     */
    public List<Short> getAttestationTypeList() {
        return ImmutableList.copyOf(this.attestationTypes);
    }

    public short getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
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
        return ImmutableList.copyOf(this.supportedExtensionIDs);
    }

    public List<Version> getSupportedUafVersionList() {
        return ImmutableList.copyOf(this.supportedUAFVersions);
    }

    public short getTcDisplay() {
        return tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPNGCharacteristicList() {
        // Unlike the other lists, this one may still be null after validation, because it is only
        // required for a non-zero tcDisplay with content type image/png, so null is passed through
        // instead of copied.
        return null == this.tcDisplayPNGCharacteristics ? null : ImmutableList.copyOf(this.tcDisplayPNGCharacteristics);
    }

    public String getTitle() {
        return title;
    }

    public int getUserVerification() {
        return userVerification;
    }

    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    @Override
    public String toJson() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Authenticator");
        sb.append("{");
        sb.append("title='").append(title).append("', ");
        sb.append("aaid='").append(aaid).append("', ");
        sb.append("description='").append(description).append("', ");
        sb.append("supportedUAFVersions=").append(supportedUAFVersions).append(", ");
        sb.append("assertionScheme='").append(assertionScheme).append("', ");
        sb.append("authenticationAlgorithm=").append(AuthenticationAlgorithm.stringValueOf(authenticationAlgorithm))
                .append(", ");
        sb.append("attestationTypes=").append(attestationTypes).append(", ");
        sb.append("userVerification=").append(UserVerification.stringValueOf(userVerification)).append(", ");
        sb.append("keyProtection=").append(KeyProtection.stringValueOf(keyProtection)).append(", ");
        sb.append("matcherProtection=").append(MatcherProtection.stringValueOf(matcherProtection)).append(", ");
        sb.append("attachmentHint=").append(AttachmentHint.stringValueOf(attachmentHint)).append(", ");
        sb.append("isSecondFactorOnly=").append(isSecondFactorOnly).append(", ");
        sb.append("tcDisplay=").append(TcDisplay.stringValueOf(tcDisplay)).append(", ");
        sb.append("tcDisplayContentType='").append(tcDisplayContentType).append("', ");
        sb.append("tcDisplayPNGCharacteristics=").append(tcDisplayPNGCharacteristics).append(", ");
        sb.append("icon='").append(toSummaryMessage(icon, 30)).append("', ");
        sb.append("supportedExtensionIDs=");
        return Strings.appendLast(sb, supportedExtensionIDs, '}');
    }

    @Override
    public void validate() {
        Checks.checkArgument(title != null, "title is NULL");
        Checks.checkArgument(!title.isEmpty(), "title is EMPTY");
        Checks.checkArgument(aaid != null, "aaid is NULL");
        Checks.checkArgument(!aaid.isEmpty(), "aaid is EMPTY");
        // Beyond being non-empty, the AAID must have the format TypeValidator.isValidAaid accepts.
        Checks.checkArgument(TypeValidator.isValidAaid(aaid), "aaid is INVALID format");
        Checks.checkArgument(description != null, "description is NULL");
        Checks.checkArgument(!description.isEmpty(), "description is EMPTY");
        Checks.checkArgument(supportedUAFVersions != null, "supportedUAFVersions is NULL");
        Checks.checkArgument(!supportedUAFVersions.isEmpty(), "supportedUAFVersions is EMPTY");
        // Every version entry must be non-null and pass its own validate.
        for (Version supportedUAFVersion : supportedUAFVersions) {
            Checks.checkArgument(null != supportedUAFVersion, "supportedUAFVersions has NULL");
            supportedUAFVersion.validate();
        }
        Checks.checkArgument(assertionScheme != null, "assertionScheme is NULL");
        // The scheme must be one AssertionSchemes lists; there is no separate emptiness check.
        Checks.checkArgument(AssertionSchemes.contains(assertionScheme), "assertionScheme isn't supported");
        Checks.checkArgument(authenticationAlgorithm != null, "authenticationAlgorithm is NULL");
        // Short fields use the unsigned-short check, while the Integer fields userVerification and
        // attachmentHint use the unsigned-long check.
        Checks.checkArgument(TypeValidator.isUnsignedShort(authenticationAlgorithm),
                "authenticationAlgorithm is invalid value(cur:%d)", this.authenticationAlgorithm);
        Checks.checkArgument(AuthenticationAlgorithm.contains(authenticationAlgorithm), "authenticationAlg isn't supported");
        Checks.checkArgument(attestationTypes != null, "attestationTypes is NULL");
        Checks.checkArgument(!attestationTypes.isEmpty(), "attestationTypes is EMPTY");
        // Each attestation type must be non-null, an unsigned short and a known attestation tag.
        for (Short attestationType : attestationTypes) {
            Checks.checkArgument(attestationType != null, "attestationTypes have NULL");
            Checks.checkArgument(TypeValidator.isUnsignedShort(attestationType),
                    "attestationTypes have invalid value(cur:%d)", attestationType);
            Checks.checkArgument(TagType.containAttestationType(attestationType),
                    "attestationTypes have unsupported type");
        }
        Checks.checkArgument(userVerification != null, "userVerification is NULL");
        Checks.checkArgument(TypeValidator.isUnsignedLong(userVerification),
                "userVerification is invalid value(cur:%d)", this.userVerification);
        Checks.checkArgument(UserVerification.contains(userVerification), "userVerification isn't supported");
        Checks.checkArgument(keyProtection != null, "keyProtection is NULL");
        Checks.checkArgument(TypeValidator.isUnsignedShort(keyProtection),
                "keyProtection is invalid value(cur:%d)", this.keyProtection);
        Checks.checkArgument(KeyProtection.contains(keyProtection), "keyProtection isn't supported");
        Checks.checkArgument(matcherProtection != null, "matcherProtection is NULL");
        Checks.checkArgument(TypeValidator.isUnsignedShort(matcherProtection),
                "matcherProtection is invalid value(cur:%d)", this.matcherProtection);
        Checks.checkArgument(MatcherProtection.contains(matcherProtection), "matcherProtection isn't supported");
        Checks.checkArgument(attachmentHint != null, "attachmentHint is NULL");
        Checks.checkArgument(TypeValidator.isUnsignedLong(attachmentHint),
                "attachmentHint is invalid value(cur:%d)", this.attachmentHint);
        Checks.checkArgument(AttachmentHint.contains(attachmentHint), "attachmentHint isn't supported");
        // Only presence is required; either boolean value passes.
        Checks.checkArgument(isSecondFactorOnly != null, "isSecondFactorOnly is NULL");
        Checks.checkArgument(tcDisplay != null, "tcDisplay is NULL");
        Checks.checkArgument(TypeValidator.isUnsignedShort(tcDisplay),
                "tcDisplay is invalid value(cur:%d)", this.tcDisplay);
        // Zero passes without a registry match and turns off the content-type and PNG requirements
        // below; the content type may then be empty but never null.
        Checks.checkArgument(0 == tcDisplay || TcDisplay.contains(tcDisplay),
                "tcDisplay is invalid value(cur:%d)", this.tcDisplay);
        Checks.checkArgument(tcDisplayContentType != null, "tcDisplayContentType is NULL");
        if (0 != tcDisplay) {
            Checks.checkArgument(!tcDisplayContentType.isEmpty(), "tcDisplayContentType is EMPTY");
        }
        // Descriptors are required only for a non-zero tcDisplay with content type exactly
        // image/png; with text/plain none are needed, and any present are not validated.
        if (0 != tcDisplay && tcDisplayContentType.equals("image/png")) {
            Checks.checkArgument(null != tcDisplayPNGCharacteristics, "tcDisplayPNGCharacteristics is NULL");
            Checks.checkArgument(!tcDisplayPNGCharacteristics.isEmpty(), "tcDisplayPNGCharacteristics is EMPTY");
            for (DisplayPngCharacteristicsDescriptor tcDisplayPNGCharacteristic : tcDisplayPNGCharacteristics) {
                Checks.checkArgument(null != tcDisplayPNGCharacteristic, "tcDisplayPNGCharacteristics has NULL");
                tcDisplayPNGCharacteristic.validate();
            }
        }
        // The icon must be non-empty; its content is not otherwise checked here.
        Checks.checkArgument(icon != null, "icon is NULL");
        Checks.checkArgument(!icon.isEmpty(), "icon is EMPTY");
        // The extension list may be empty, but each entry must be non-null and non-empty.
        Checks.checkArgument(supportedExtensionIDs != null, "supportedExtensionIDs is NULL");
        for (String supportedExtensionID : supportedExtensionIDs) {
            Checks.checkArgument(null != supportedExtensionID, "supportedExtensionIDs has NULL");
            final String id = supportedExtensionID;
            Checks.checkArgument(!id.isEmpty(), "id is EMPTY");
        }

    }

    /**
     * Field names are the JSON keys for toJson and fromJson; scalars are wrapper types so a value
     * missing from the JSON shows up as null and validate can reject it.
     */
    private final String imagePngContentType = "image/png";
    private final String aaid;
    private final String assertionScheme;
    private final Integer attachmentHint;
    private final List<Short> attestationTypes;
    private final Short authenticationAlgorithm;
    private final String description;
    private final String icon;
    private final Short keyProtection;
    private final Short matcherProtection;
    private final List<String> supportedExtensionIDs;
    private final List<Version> supportedUAFVersions;
    private final Short tcDisplay;
    private final String tcDisplayContentType;
    private final List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
    private final String title;
    private final Integer userVerification;
    private final Boolean isSecondFactorOnly;
}
