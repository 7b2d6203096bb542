/*
 * Pairs a protocol version with a list of identifier strings and converts the pair to and from a
 * JSON object. fromJson and Builder.build both end in validate. It requires a version that passes
 * its own validate and a non-empty id list with no null or empty strings. The builder copies the
 * id list, and the getter returns an immutable copy.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

//########################################################################################
//
// TrustedFacets
//
//########################################################################################
public class TrustedFacets implements Message
{
    private final Version      version;
    private final List<String> ids;

    private TrustedFacets(Builder builder)
    {
        this.version = builder.version;
        this.ids     = builder.ids;
    }

    /**
     * Deserialize from a JSON text into this object.
     *
     * @param json JSON text
     * @return TrustedFacets object this JSON text represents
     */
    public static TrustedFacets fromJson(String json)
    {
        TrustedFacets ret;
        boolean isNotNull;
        try {
            // The parsed object is not made through Builder, so build's validation has not run;
            // validate is called explicitly below.
            ret = GsonHelper.fromJson(json, TrustedFacets.class);

            isNotNull = null != ret;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Parse failures are rethrown as IllegalArgumentException carrying the original cause.
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkState(isNotNull, "gson.fromJson() return NULL");

        ret.validate();

        return ret;
    }

    /**
     * Generate instance for {@link TrustedFacets}.
     *
     * @param version version
     * @param ids IDs
     * @return new Builder instance
     */
    public static Builder newBuilder(Version version, List<String> ids)
    {
        return new Builder(version, ids);
    }

    /**
     * Gets the IDs list
     *
     * @return IDs list
     */
    public List<String> getIdList()
    {
        // Returns null only while ids is unset; once validate has passed it returns an immutable
        // copy that rejects changes.
        List<String> ret = null;
        if (this.ids != null) {
            ret = ImmutableList.copyOf(ids);
        }

        return ret;
    }

    /**
     * Gets the version
     *
     * @return version
     */
    public Version getVersion()
    {
        return version;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        return "TrustedApps{" +
                "version="   + version +
                ", ids="     + ids     +
                '}';
    }

    @Override
    public void validate()
    {
        boolean isNotNull = null != version;
        Preconditions.checkArgument(isNotNull, "version is null");

        // The version is checked for null first so its own validate can be called safely.
        version.validate();

        isNotNull = null != ids;
        Preconditions.checkArgument(isNotNull, "ids is null");

        boolean isNotEmpty = !ids.isEmpty();
        Preconditions.checkArgument(isNotEmpty, "ids is EMPTY");

        // Each id must be non-null and non-empty: for ids ["a", ""] the first passes and the
        // second fails with "ids has EMPTY".
        for (String i : ids) {
            isNotNull = null != i;
            Preconditions.checkArgument(isNotNull, "ids has null");

            isNotEmpty = !i.isEmpty();
            Preconditions.checkArgument(isNotEmpty, "ids has EMPTY");
        }
    }

    /**
     * This builder is to generates instance for {@link TrustedFacets}
     */
    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        private Version      version;
        private List<String> ids;

        private Builder(Version version, List<String> ids)
        {
            this.version = version;

            if (ids != null) {
                // Copies the caller's list so later edits to it leave the built object unchanged;
                // null stays null for validate to reject.
                this.ids = new ArrayList<>(ids);
            }
        }

        @Override
        public TrustedFacets build()
        {
            TrustedFacets ret = new TrustedFacets(this);
            // Validation runs on each build, so invalid arguments surface as an exception instead
            // of an object.
            ret.validate();

            return ret;
        }
    }
}
