/*
 * Wraps the registration responses that travel together as a bare JSON array, read by fromJson and
 * written by toJson. fromJson validates each parsed entry, then hands the list to Builder.build.
 * Its validate adds checks for an empty list and for two responses sharing a protocol version in
 * their operation header. The builder and the getter each copy the list, so the stored list is
 * isolated from callers.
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

/**
 * Class that represents a list of UAF RegistrationResponses.
 */
public class RegistrationResponseList implements Message
{
    private final List<RegistrationResponse> uafRegResponse;

    private RegistrationResponseList(Builder builder)
    {
        this.uafRegResponse = builder.uafRegResponse;
    }

    /**
     * Deserialize from a JSON text into this object.
     *
     * @param json JSON text
     * @return RegistrationResponseList object this JSON text represents
     */
    public static RegistrationResponseList fromJson(String json) {
        // The anonymous TypeToken subclass records List<RegistrationResponse> at run time, so the
        // array's items are built as RegistrationResponse objects.
        Type t = new TypeToken<List<RegistrationResponse>>() {}.getType();
        List<RegistrationResponse> requests;
        boolean isNotNull;
        try {
            // Syntax, I/O, null and cast failures from parsing are rethrown as
            // IllegalArgumentException with the cause attached.
            requests = GsonHelper.fromJson(json, t);

            isNotNull = null != requests;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // A null parse result is reported as IllegalStateException, unlike the argument errors
        // raised by validate.
        Preconditions.checkState(isNotNull, "gson.fromJson() return NULL");

        for (RegistrationResponse r : requests) {
            isNotNull = null != r;
            Preconditions.checkState(isNotNull, "RegistrationResponse list has NULL");

            r.validate();
        }

        return newBuilder(requests).build();
    }

    public static Builder newBuilder(List<RegistrationResponse> registrations)
    {
        return new Builder(registrations);
    }

    public List<RegistrationResponse> getRegistrationResponseList()
    {
        // A new immutable copy per call; changes attempted through the result throw instead of
        // altering this object.
        return ImmutableList.copyOf(uafRegResponse);
    }

    /**
     * Serialize this object as a JSON text
     *
     * @return JSON text
     */
    @Override
    public String toJson()
    {
        // Serializes the list alone rather than this wrapper, giving the array form fromJson
        // expects.
        return GsonHelper.getGson().toJson(uafRegResponse);
    }

    @Override
    public String toString()
    {
        return "UafRegistrationResponse{" +
                "uafRegResponse=" + uafRegResponse +
                '}';
    }

    /**
     * Validate that this object contains valid value. This method is expected to be called after
     * building this object, this method can throw runtime exception.
     */
    @Override
    public void validate()
    {
        boolean isNotNull = null != uafRegResponse;
        Preconditions.checkArgument(isNotNull, "uafRegResponse is NULL");

        boolean isNotEmpty = !uafRegResponse.isEmpty();
        Preconditions.checkArgument(isNotEmpty, "uafRegResponse is EMPTY");

        Set<Version> versions = new HashSet<>();
        for (RegistrationResponse r : uafRegResponse) {
            isNotNull = null != r;
            Preconditions.checkArgument(isNotNull, "uafRegResponse has NULL");

            // Duplicate versions are detected by Version's equals and hashCode: with three
            // responses whose headers carry versions A, B and A, the third add returns false, and
            // IllegalStateException is thrown before that entry is validated.
            if (false == versions.add(r.getOperationHeader().getUpv())) {
                throw new IllegalStateException("duplicate versions");
            }

            // check own fields
            r.validate();
        }
    }

    /**
     * This builder generates instance for {@link RegistrationResponseList}
     */
    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        private List<RegistrationResponse> uafRegResponse;

        public Builder(List<RegistrationResponse> registrations)
        {
            if (registrations != null) {
                // Copied so later changes to the caller's list do not alter the built object; null
                // stays null for validate to reject.
                this.uafRegResponse = new ArrayList<>(registrations);
            }
        }

        @Override
        public RegistrationResponseList build()
        {
            RegistrationResponseList ret = new RegistrationResponseList(this);
            ret.validate();

            return ret;
        }
    }
}
