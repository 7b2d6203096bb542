/*
 * Wraps a non-empty list of authentication responses as a single message that reads from and
 * writes to a bare JSON array. fromJson deserializes the array, validates every element and then
 * rebuilds through the Builder. The Builder's build() copies the list and runs validate(), which
 * also rejects an empty list and repeated protocol versions. Callers only ever receive immutable
 * copies of the held list.
 */
package com.sec.android.fido.uaf.message.protocol;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AuthenticationResponseList implements Message
{
    private final List<AuthenticationResponse> uafAuthResponse;

    private AuthenticationResponseList(Builder builder)
    {
        this.uafAuthResponse = builder.uafAuthResponse;
    }

    public static Builder newBuilder(List<AuthenticationResponse> uafAuthResponse)
    {
        return new Builder(uafAuthResponse);
    }

    public static AuthenticationResponseList fromJson(String json)
    {
        AuthenticationResponseList uafAuthResponses;

        // Gson needs the full generic type from this TypeToken to turn each array element into an
        // AuthenticationResponse instead of a generic map.
        Type genre = new TypeToken<List<AuthenticationResponse>>() {}.getType();

        List<AuthenticationResponse> authResponses;
        try {
            authResponses = (List<AuthenticationResponse>)GsonHelper.fromJson(json, genre);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        Checks.checkArgument("gson.fromJson() return NULL", (null != authResponses));

        // A null element is rejected here before its validate call. The same elements are
        // validated again when build() calls validate().
        for (AuthenticationResponse authResponse : authResponses) {
            Checks.checkArgument("AuthenticationResponse list has NULL", (null != authResponse));

            authResponse.validate();
        }

        uafAuthResponses = AuthenticationResponseList.newBuilder(authResponses).build();

        return uafAuthResponses;
    }

    /**
     * Returns a copy of the authentication response list.
     *
     * @return A copy of the authentication response list.
     */
    public List<AuthenticationResponse> getAuthenticationResponseList()
    {
        // ImmutableList.copyOf returns a snapshot that callers cannot modify. It would reject null
        // elements, but validate() has already ruled those out.
        return ImmutableList.copyOf(this.uafAuthResponse);
    }

    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this.uafAuthResponse);
    }

    @Override
    public String toString()
    {
        return "UafAuthResponse{" + "uafAuthResponse=" + this.uafAuthResponse + '}';
    }

    @Override
    public void validate()
    {
        Checks.checkArgument((null != this.uafAuthResponse), "uafAuthResponse is NULL");
        Checks.checkArgument((!this.uafAuthResponse.isEmpty()), "uafAuthResponse is EMPTY");

        // each protocol version may appear only once
        Set<Object> versions = new HashSet<>();
        // The set compares each response header's upv value by equals and hashCode. If two
        // responses carry equal upv values, the second add returns false and validation stops with
        // an IllegalStateException.
        for (AuthenticationResponse response : this.uafAuthResponse) {
            Checks.checkArgument((null != response), "uafAuthResponse has NULL");

            if (!versions.add(response.getOperationHeader().getUpv())) {
                throw new IllegalStateException("duplicate versions");
            }
            response.validate();
        }
    }

    /**
     * Builder for AuthenticationResponseList objects.
     */
    public static final class Builder implements Message.Builder
    {
        private List<AuthenticationResponse> uafAuthResponse;

        private Builder(List<AuthenticationResponse> uafAuthResponse)
        {
            // The field stays null when no list is given, so build() fails in validate(). A
            // non-null list is copied so that the caller's list and the built object stay
            // independent.
            this.uafAuthResponse = null;

            if (null != uafAuthResponse) {
                this.uafAuthResponse = new ArrayList<>(uafAuthResponse);
            }
        }

        @Override
        public AuthenticationResponseList build()
        {
            AuthenticationResponseList uafAuthResponsei =  new AuthenticationResponseList(this);

            // Validating here means every instance, whether it comes from fromJson or a direct
            // newBuilder call, has passed the non-empty, non-null and unique-version checks.
            uafAuthResponsei.validate();

            return uafAuthResponsei;
        }
    }
}
