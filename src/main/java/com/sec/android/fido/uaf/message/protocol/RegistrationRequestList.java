/*
 * Holds the registration requests carried as one bare JSON array, parsing it in fromJson and
 * writing it in toJson. Both fromJson and newBuilder end in Builder.build, which runs validate. So
 * each returned instance has a non-empty list with no null entries, each entry valid, and no two
 * entries with the same protocol version in their operation header.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RegistrationRequestList implements Message
{
    private final List<RegistrationRequest> uafRegRequest;

    private RegistrationRequestList(Builder builder)
    {
        this.uafRegRequest = builder.uafRegRequest;
    }

    /**
     * Deserialize from a JSON text into this object.
     *
     * @param json JSON text
     * @return RegistrationRequestList object this JSON text represents
     */
    public static RegistrationRequestList fromJson(String json) {
        // The TypeToken subclass keeps the generic element type at run time, so array items are
        // read as RegistrationRequest objects.
        Type t = new TypeToken<List<RegistrationRequest>>() {}.getType();
        List<RegistrationRequest> requests;
        boolean isNotNull;
        try {
            requests = GsonHelper.fromJson(json, t);

            isNotNull = null != requests;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Caught parse failures become IllegalArgumentException with the cause kept; a null
            // result fails the check below with IllegalStateException instead.
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkState(isNotNull, "gson.fromJson() return NULL");

        for (RegistrationRequest r : requests) {
            isNotNull = null != r;
            Preconditions.checkState(isNotNull, "RegistrationRequest list has NULL");

            r.validate();
        }

        // build runs validate over the whole list, adding the empty-list and duplicate-version
        // checks that the loop above does not make.
        return newBuilder(requests).build();
    }

    public static Builder newBuilder(List<RegistrationRequest> registrations)
    {
        return new Builder(registrations);
    }

    public List<RegistrationRequest> getRegistrationRequestList()
    {
        return ImmutableList.copyOf(uafRegRequest);
    }

    /**
     * Serialize this object as a JSON text
     *
     * @return JSON text
     */
    @Override
    public String toJson()
    {
        // Writes only the list, so the output is a bare JSON array in the shape fromJson reads.
        return GsonHelper.getGson().toJson(uafRegRequest);
    }

    @Override
    public String toString()
    {
        return "UafRegistrationRequest{" +
                "uafRegRequest=" + uafRegRequest +
                '}';
    }

    /**
     * Validate that this object contains valid value. This method is expected to be called after
     * building this object, this method can throw runtime exception.
     */
    @Override
    public void validate()
    {
        boolean isNotNull = null != uafRegRequest;
        Preconditions.checkArgument(isNotNull, "uafRegRequest is NULL");

        boolean isNotEmpty = !uafRegRequest.isEmpty();
        Preconditions.checkArgument(isNotEmpty, "uafRegRequest is EMPTY");

        // Take two requests whose headers carry equal versions, judged by Version's equals and
        // hashCode: the second add returns false, and validation stops with IllegalStateException
        // before that entry is validated.
        Set<Version> versions = new HashSet<>();
        for (RegistrationRequest r : uafRegRequest) {
            isNotNull = null != r;
            Preconditions.checkArgument(isNotNull, "uafRegRequest has NULL");

            if (false == versions.add(r.getOperationHeader().getUpv())) {
                throw new IllegalStateException("duplicate versions");
            }

            // check own fields
            r.validate();
        }
    }

    /**
     * This builder generates instance for {@link RegistrationRequestList}
     */
    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        private List<RegistrationRequest> uafRegRequest;

        private Builder(List<RegistrationRequest> registrations)
        {
            if (registrations != null) {
                // The copy detaches the built object from later changes to the caller's list; null
                // leaves the field null for validate to reject.
                this.uafRegRequest = new ArrayList<>(registrations);
            }
        }

        @Override
        public RegistrationRequestList build()
        {
            RegistrationRequestList ret = new RegistrationRequestList(this);
            ret.validate();

            return ret;
        }
    }
}
