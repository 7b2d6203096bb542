package com.sec.android.fido.uaf.message.protocol;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.registry.AssertionSchemes;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.collect.Range;
import com.google.common.collect.ImmutableList;

import com.google.common.io.BaseEncoding;

import java.util.ArrayList;
import java.util.List;

/**
 * Signed assertion from an authenticator. It follows the same scheme, encoding and length rules as
 * the registration assertion, with extensions as its only optional list.
 */
public class AuthenticatorSignAssertion implements Message
{
    private final String assertionScheme;
    private final String assertion;
    private final List<Extension> exts; //  optional

    private AuthenticatorSignAssertion(Builder builder)
    {
        this.assertionScheme = builder.assertionScheme;
        this.assertion = builder.assertion;
        this.exts = builder.exts;
    }

    /**
     * Creates an {@code AuthenticatorSignAssertion} object from a JSON-formatted string.
     *
     * @param authSignAssertion The string to parse as an {@code AuthenticatorSignAssertion} object.
     * @return   The {@code AuthenticatorSignAssertion} object.
     * @throws  IllegalArgumentException if the string could not be parsed.
     */
    public static AuthenticatorSignAssertion fromJson(String authSignAssertion)
    {
        AuthenticatorSignAssertion signAssertion;
        try {
            // The parser bypasses Builder, so validate() below is the only check on parsed input.
            // Parse failures become IllegalArgumentException.
            signAssertion = GsonHelper.fromJson(authSignAssertion, AuthenticatorSignAssertion.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Checks.checkArgument("gson.fromJson() return NULL", (null != signAssertion));

        signAssertion.validate();

        return signAssertion;
    }

    /**
     * Creates a new {@code Builder} object.
     */
    public static Builder newBuilder(String assertionScheme, String assertion)
    {
        return new Builder(assertionScheme, assertion);
    }

    /**
     * Returns the base64url-encoded signed assertion.
     *
     * @return  The base64url-encoded signed assertion.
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
        return (null != this.exts) ? ImmutableList.copyOf(this.exts) : null;
    }

    /**
     * Returns the JSON-format representation of this {@code AuthenticatorSignAssertion} object.
     */
    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    /**
     * Returns a string representation of this {@code AuthenticatorSignAssertion} object.
     */
    @Override
    public String toString()
    {
        return "AuthenticatorSignAssertion{" +
                ", assertionScheme='" + this.assertionScheme + '\'' +
                ", assertion='" + this.assertion + '\'' +
                ", exts=" + this.exts +
                '}';
    }

    /**
     * Validates the fields of this {@code AuthenticatorSignAssertion} object.
     */
    @Override
    public void validate()
    {
        // assertionScheme
        Checks.checkArgument((null != this.assertionScheme), "assertionScheme is NULL");
        Checks.checkArgument(AssertionSchemes.contains(this.assertionScheme), "assertionScheme is INVALID");

        // assertion
        Checks.checkArgument((null != this.assertion), "assertion is NULL");
        Checks.checkArgument((!this.assertion.isEmpty()), "assertion is EMPTY");
        // Decoding errors become IllegalStateException with a fixed message and no cause attached.
        try {
            byte[] assertionDecoded = BaseEncoding.base64Url().decode(this.assertion);

            // Inclusive range of decoded bytes. For example, a 4-character string decodes to 3
            // bytes and passes, while anything decoding to more than 4096 bytes fails.
            Checks.checkArgument(Range.closed(1, 4096).contains(assertionDecoded.length), "Length of decoded assertion is invalid(cur:%s, max:4096)", assertionDecoded.length);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("assertion is NOT encoded as base64url");
        }

        // exts is optional, but if present it must be non-empty with no null entries.
        if (null != exts) {
            Checks.checkArgument(( !exts.isEmpty()), "exts is EMPTY");
            for (Extension ext : this.exts) {
                Checks.checkArgument( (null != ext), "exts has NULL");
                ext.validate();
            }
        }
    }

    /**
     * Builder for {@code AuthenticatorSignAssertion} objects.
     */
    public static final class Builder implements Message.Builder
    {
        private String assertionScheme;
        private String assertion;
        private List<Extension> exts;

        @Override
        public AuthenticatorSignAssertion build()
        {
            AuthenticatorSignAssertion signAssertion =  new AuthenticatorSignAssertion(this);

            signAssertion.validate();

            return signAssertion;
        }

        /**
         * Unlike the other builders here, this constructor is public, so it can be used without
         * newBuilder(). Either way, build() still validates.
         */
        public Builder(String assertionScheme, String assertion)
        {
            this.assertionScheme = assertionScheme;
            this.assertion = assertion;
            this.exts = null;
        }

        /**
         * Sets the list of {@code Extension} objects; a {@code null} list is ignored.
         */
        public Builder setExtensionList(List<Extension> exts)
        {
            // A null argument keeps any earlier list. A non-null list is copied so later changes
            // by the caller do not reach the assertion.
            if (null != exts) {
                this.exts = new ArrayList<>(exts);
            }
            return  this;
        }
    }
}
