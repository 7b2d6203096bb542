/*
 * Wraps a list of TrustedFacets entries as one JSON object. Both fromJson and Builder.build finish
 * with validate. It requires a non-null list whose entries are non-null and each pass their own
 * validate; an empty list passes. The list is copied into the builder and copied again by the
 * getter.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

//########################################################################################
//
// TrustedFacetsList
//
//########################################################################################
public class TrustedFacetsList implements Message
{
    private final List<TrustedFacets> trustedFacets;

    private TrustedFacetsList(Builder builder)
    {
        this.trustedFacets = builder.trustedFacets;
    }

    /**
     * Deserialize from a JSON text into this object.
     *
     * @param json JSON text
     * @return TrustedFacetsList object this JSON text represents
     */
    public static TrustedFacetsList fromJson(String json)
    {
        TrustedFacetsList ret;
        boolean isNotNull;
        try {
            // The whole wrapper object is parsed, not a bare array as in the registration list
            // classes. It is not made through Builder, so validate is called explicitly below.
            ret = GsonHelper.fromJson(json, TrustedFacetsList.class);

            isNotNull = null != ret;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Parse failures are rethrown as IllegalArgumentException with the cause kept; a null
            // result fails below with IllegalStateException.
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkState(isNotNull, "gson.fromJson() return NULL");

        ret.validate();

        return ret;
    }

    /**
     * Generates instance for {@link TrustedFacetsList}.
     *
     * @param trustedFacets {@link TrustedFacets} list
     * @return new Builder instance
     */
    public static Builder newBuilder(List<TrustedFacets> trustedFacets)
    {
        return new Builder(trustedFacets);
    }

    /**
     * Get list of {@link TrustedFacets}
     *
     * @return {@link TrustedFacets} list
     */
    public List<TrustedFacets> getTrustedFacetsList()
    {
        // ImmutableList.copyOf rejects a null list, which validate rules out for each returned
        // object.
        return ImmutableList.copyOf(trustedFacets);
    }

    @Override
    public String toJson()
    {
        // Serializes the wrapper object itself, matching the shape fromJson reads.
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        return "TrustedFacetsList{" +
                "trustedFacets=" + trustedFacets +
                '}';
    }

    @Override
    public void validate()
    {
        boolean isNotNull = null != trustedFacets;
        Preconditions.checkArgument(isNotNull, "trustedFacets is NULL");

        // Entries are validated in order, and the first null or invalid one stops validation with
        // its exception.
        for (TrustedFacets t : trustedFacets) {
            isNotNull = null != t;
            Preconditions.checkArgument(isNotNull, "trustedFacets has NULL");

            t.validate();
        }
    }

    /**
     * This builder generates instance for {@link TrustedFacetsList}
     */
    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        private List<TrustedFacets> trustedFacets;

        public Builder(List<TrustedFacets> trustedFacets)
        {
            if (trustedFacets != null) {
                // Copied so the built object does not change with the caller's list; null stays
                // null for validate to reject.
                this.trustedFacets= new ArrayList<>(trustedFacets);
            }
        }

        @Override
        public TrustedFacetsList build()
        {
            TrustedFacetsList ret = new TrustedFacetsList(this);
            ret.validate();

            return ret;
        }
    }
}
