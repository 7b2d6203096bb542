/*
 * Wraps a non-empty list of authentication requests as a single message whose JSON form is a bare
 * array. fromJson parses that array, checks and validates each element, then passes the list
 * through the Builder. The Builder's build() copies the list and runs validate(), which adds the
 * non-empty and unique-version rules. After that the list is held privately and only handed out as
 * immutable copies.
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

public class AuthenticationRequestList implements Message
{
    private final List<AuthenticationRequest> uafAuthRequest;

    private AuthenticationRequestList(Builder builder)
    {
        this.uafAuthRequest = builder.uafAuthRequest;
    }

    public static Builder newBuilder(List<AuthenticationRequest> uafAuthRequest)
    {
        return new Builder(uafAuthRequest);
    }

    public static AuthenticationRequestList fromJson(String json)
    {
        AuthenticationRequestList uafAuthRequests;

        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // creates AuthenticationRequest objects rather than generic maps.
        Type genre = new TypeToken<List<AuthenticationRequest>>() {}.getType();

        List<AuthenticationRequest> authRequests;
        try {
            authRequests = (List<AuthenticationRequest>)GsonHelper.fromJson(json, genre);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        Checks.checkArgument("gson.fromJson() return NULL", (null != authRequests));

        // Each element is checked here and again inside build(). A null element is rejected before
        // its validate call could throw a NullPointerException.
        for (AuthenticationRequest authRequest : authRequests) {
            Checks.checkArgument("AuthenticationRequest list has NULL", (null != authRequest));

            authRequest.validate();
        }

        uafAuthRequests = AuthenticationRequestList.newBuilder(authRequests).build();

        return uafAuthRequests;
    }

    /**
     * Returns a copy of the authentication request list.
     *
     * @return A copy of the authentication request list.
     */
    public List<AuthenticationRequest> getAuthenticationRequestList()
    {
        return ImmutableList.copyOf(this.uafAuthRequest);
    }

    @Override
    public String toJson()
    {
        // Serializes the bare list rather than this wrapper object, so the output is the same JSON
        // array shape that fromJson reads back.
        return GsonHelper.getGson().toJson(this.uafAuthRequest);
    }

    @Override
    public String toString()
    {
        return "UafAuthRequest{" + "mUafAuthRequest=" + this.uafAuthRequest + '}';
    }

    @Override
    public void validate()
    {
        Checks.checkArgument((null != this.uafAuthRequest), "mUafAuthRequest is NULL");
        Checks.checkArgument((!this.uafAuthRequest.isEmpty()), "mUafAuthRequest is EMPTY");

        // each protocol version may appear only once
        Set<Object> versions = new HashSet<>();
        // Repeats are detected through equals and hashCode of each header's upv value. If two
        // requests report equal upv values, add returns false on the second one and an
        // IllegalStateException ends validation.
        for (AuthenticationRequest request : this.uafAuthRequest) {
            Checks.checkArgument((null != request), "mUafAuthRequest has NULL");

            if (!versions.add(request.getOperationHeader().getUpv())) {
                throw new IllegalStateException("duplicate versions");
            }
            request.validate();
        }
    }

    public static final class Builder implements Message.Builder
    {
        private List<AuthenticationRequest> uafAuthRequest;

        private Builder(List<AuthenticationRequest> uafAuthRequest)
        {
            // A null argument leaves the field null, which validate() in build() then rejects.
            // Otherwise the list is copied, so later changes to the caller's list do not reach the
            // built object.
            this.uafAuthRequest = null;

            if (null != uafAuthRequest) {
                this.uafAuthRequest = new ArrayList<>(uafAuthRequest);
            }
        }

        @Override
        public AuthenticationRequestList build()
        {
            AuthenticationRequestList uafAuthRequest =  new AuthenticationRequestList(this);

            uafAuthRequest.validate();

            return uafAuthRequest;
        }
    }
}
