package com.sec.android.fido.uaf.message.protocol;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.sec.android.fido.uaf.message.registry.AssertionSchemes;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.collect.Range;
import com.google.common.collect.ImmutableList;

import com.google.common.io.BaseEncoding;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration assertion from an authenticator: a scheme name, a base64url assertion, and optional
 * display characteristics and extensions. Each optional list is either null or non-empty with no
 * null entries.
 */
public class AuthenticatorRegistrationAssertion implements Message
{
    private final String assertionScheme;
    private final String assertion;
    private final List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics;   // optional
    private final List<Extension> exts; // nullable

    private AuthenticatorRegistrationAssertion(Builder builder)
    {
        this.assertionScheme = builder.assertionScheme;
        this.assertion = builder.assertion;
        // Shares the builder's copied lists, never the lists the caller passed in.
        this.tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
        this.exts = builder.exts;
    }

    /**
     * Creates a new {@code Builder} object.
     */
    public static Builder newBuilder(String assertionScheme, String assertion)
    {
        return new Builder(assertionScheme, assertion);
    }

    /**
     * Creates an {@code AuthenticatorRegistrationAssertion} object from a JSON-formatted string.
     *
     * @param regAssertion  The string to parse as an {@code AuthenticatorRegistrationAssertion} object.
     * @return   The {@code AuthenticatorRegistrationAssertion} object.
     * @throws  IllegalArgumentException if the string could not be parsed.
     */
    public static AuthenticatorRegistrationAssertion fromJson(String regAssertion)
    {
        AuthenticatorRegistrationAssertion regsAssertion;
        try {
            // The parser bypasses Builder, so validate() below is the only check on parsed input.
            // Parse failures become IllegalArgumentException.
            regsAssertion = GsonHelper.fromJson(regAssertion, AuthenticatorRegistrationAssertion.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Checks.checkArgument("gson.fromJson() return NULL", (null != regsAssertion));

        regsAssertion.validate();

        return regsAssertion;
    }

    /**
     * Returns the base64url-encoded assertion.
     *
     * @return  The base64url-encoded assertion.
     */
    public String getAssertion()
    {
        return this.assertion;
    }

    /**
     * Returns the assertion scheme for the supported assertion.
     *
     * @return  The assertion scheme for the supported assertion.
     */
    public String getAssertionScheme()
    {
        return this.assertionScheme;
    }

    /**
     * Returns a copy of the list of {@code Extension} objects, or {@code null} if none was set.
     *
     * @return   The list of {@code Extension} objects, or {@code null}.
     */
    public List<Extension> getExtensionList()
    {
        // Absent optional lists come back as null, not as an empty list, so callers must test for
        // null.
        return (null != this.exts) ? ImmutableList.copyOf(this.exts) : null;
    }

    /**
     * Returns a copy of the list of {@code DisplayPngCharacteristicsDescriptor} objects, or {@code null} if none was set.
     *
     * @return   The list of {@code DisplayPngCharacteristicsDescriptor} objects, or {@code null}.
     */
    public List<DisplayPngCharacteristicsDescriptor> getTcDisplayPNGCharacteristicList()
    {
        return (null != this.tcDisplayPNGCharacteristics) ? ImmutableList.copyOf(this.tcDisplayPNGCharacteristics) : null;
    }

    /**
     * Returns the JSON-format representation of this {@code AuthenticatorRegistrationAssertion} object.
     */
    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    /**
     * Returns a string representation of this {@code AuthenticatorRegistrationAssertion} object.
     */
    @Override
    public String toString()
    {
        return "AuthenticatorRegistrationAssertion{" +
                ", assertionScheme='" + this.assertionScheme + '\'' +
                ", assertion='" + this.assertion + '\'' +
                ", tcDisplayPNGCharacteristics=" + this.tcDisplayPNGCharacteristics +
                ", exts=" + this.exts +
                '}';
    }

    /**
     * Validates the fields of this {@code AuthenticatorRegistrationAssertion} object.
     */
    @Override
    public void validate()
    {
        // assertionScheme
        Checks.checkArgument((null != this.assertionScheme), "assertionScheme is NULL");
        // The scheme must be a name AssertionSchemes.contains accepts. The null test comes first
        // so contains never sees null.
        Checks.checkArgument(AssertionSchemes.contains(this.assertionScheme), "assertionScheme is INVALID");

        // assertion
        Checks.checkArgument((null != this.assertion), "assertion is NULL");
        Checks.checkArgument((!this.assertion.isEmpty()), "assertion is EMPTY");
        // Decoding errors become IllegalStateException with a fixed message. The original
        // exception is not attached.
        try {
            byte[] assertionDecoded = BaseEncoding.base64Url().decode(this.assertion);

            // The limit applies to decoded bytes and is inclusive at both ends: 1 and 4096 pass, 0
            // and 4097 fail. For example, 4096 bytes encode to 5462 base64url characters without
            // padding, so the encoded string may be longer than 4096.
            Checks.checkArgument(Range.closed(1, 4096).contains(assertionDecoded.length), "Length of decoded rawAssertion is invalid(cur:%s, max:4096)", assertionDecoded.length);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("assertion is NOT encoded as base64url");
        }

        // tcDisplayPNGCharacteristics field is optional but value shall be present if supplied
        if (null != this.tcDisplayPNGCharacteristics) {
            // A supplied list must be non-empty. Use null when there are no descriptors.
            Checks.checkArgument((!this.tcDisplayPNGCharacteristics.isEmpty()), "tcDisplayPNGCharacteristics is EMPTY");
            for (DisplayPngCharacteristicsDescriptor tcDisplayPNGCharacteristic : this.tcDisplayPNGCharacteristics) {
                Checks.checkArgument((null != tcDisplayPNGCharacteristic), "descriptor has NULL");
                tcDisplayPNGCharacteristic.validate();
            }
        }

        // exts field is optional but value shall be present if supplied
        if (null != this.exts) {
            Checks.checkArgument((!this.exts.isEmpty()), "exts is EMPTY");
            for (Extension ext : this.exts) {
                Checks.checkArgument((null != ext), "exts has NULL");
                ext.validate();
            }
        }
    }

    /**
     * Builder for {@code AuthenticatorRegistrationAssertion} objects.
     */
    public static final class Builder implements Message.Builder
    {
        private String assertionScheme;
        private String assertion;
        private List<DisplayPngCharacteristicsDescriptor> tcDisplayPNGCharacteristics; //optional
        private List<Extension> exts;

        private Builder(String assertionScheme, String assertion)
        {
            this.assertionScheme = assertionScheme;
            this.assertion = assertion;
            // tcDisplayPNGCharacteristics keeps its default of null until its setter is called
            // with a non-null list.
            this.exts = null;
        }

        @Override
        public AuthenticatorRegistrationAssertion build()
        {
            // build() never returns an assertion that has not passed validate().
            AuthenticatorRegistrationAssertion regAssertion =  new AuthenticatorRegistrationAssertion(this);

            regAssertion.validate();

            return regAssertion;
        }

        /**
         * Sets the list of {@code Extension} objects; a {@code null} list is ignored.
         */
        public Builder setExtensionList(List<Extension> exts)
        {
            // A null argument keeps any earlier list. An empty list is accepted here but fails
            // validate() in build(). The copy keeps later changes by the caller out of the
            // assertion.
            if (null != exts) {
                this.exts = new ArrayList<>(exts);
            }
            return  this;
        }

        /**
         * Sets the list of {@code DisplayPngCharacteristicsDescriptor} objects; a {@code null} list is ignored.
         */
        public Builder setTcDisplayPNGCharacteristicList(List<DisplayPngCharacteristicsDescriptor> tcDisplayPngCharacteristics)
        {
            if (null != tcDisplayPngCharacteristics) {
                // Same rule as setExtensionList: null is ignored and the list is copied.
                this.tcDisplayPNGCharacteristics = new ArrayList<>(tcDisplayPngCharacteristics);
            }
            return  this;
        }
    }
}
