/*
 * Wraps several DeregistrationRequest messages that travel as one bare JSON array. fromJson parses
 * the array, validates each entry, and then passes the list through the Builder so the list-level
 * rules also run. Those rules require the list to be non-empty, to contain no nulls, and to hold
 * no two requests whose headers report the same upv. toJson writes just the array, the same shape
 * fromJson reads.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.reflect.TypeToken;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeregistrationRequestList implements Message {

    //---------------------- Members ----------------------//

    private final List<DeregistrationRequest> uafDeregRequest;

    //---------------------- Constructors ----------------------//

    private DeregistrationRequestList(Builder builder) {
        uafDeregRequest = builder.uafDeregRequest;
    }


    //---------------------- Static Factory Constructors ----------------------//

    public static DeregistrationRequestList fromJson(String json) {
        // The anonymous TypeToken subclass keeps the element type List<DeregistrationRequest> at
        // runtime, which erasure would otherwise lose, so entries parse as DeregistrationRequest.
        Type type = new TypeToken<List<DeregistrationRequest>>() {
        }.getType();

        List<DeregistrationRequest> deregistrationRequestList;
        try {
            @SuppressWarnings("unchecked")
            List<DeregistrationRequest> parsed = (List<DeregistrationRequest>)
                    GsonHelper.fromJson(json, type);
            deregistrationRequestList = parsed;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(deregistrationRequestList != null, "gson.fromJson() return NULL");

        // Entries are validated before build() runs the list-level validate, which reads every
        // entry's header upv.
        for (DeregistrationRequest deregistrationRequest : deregistrationRequestList) {
            Preconditions.checkArgument(deregistrationRequest != null, "DeregistrationRequest list has NULL");
            deregistrationRequest.validate();
        }

        // Going through the builder copies the parsed list and applies the empty and
        // duplicate-version checks. For "[]" the loop above does nothing and build() throws
        // "uafDeregRequest is EMPTY".
        return newBuilder(deregistrationRequestList).build();
    }


    //---------------------- Builder constructors ----------------------//

    public static Builder newBuilder(List<DeregistrationRequest> deregistrationRequestList) {
        return new Builder(deregistrationRequestList);
    }


    //---------------------- Getters ----------------------//

    public List<DeregistrationRequest> getDeregistrationRequestList() {
        return ImmutableList.copyOf(uafDeregRequest);
    }


    //---------------------- Implementations ----------------------//


    @Override
    public String toJson() {
        // Serializes the list itself rather than this object, so the output is a JSON array with
        // no wrapping field.
        return GsonHelper.getGson().toJson(uafDeregRequest);
    }

    @Override
    public String toString() {
        return "UafDeregRequest{" +
               "uafDeregRequest=" + uafDeregRequest +
               '}';
    }

    @Override
    public void validate() {
        Preconditions.checkState(uafDeregRequest != null, "uafDeregRequest is NULL");
        Preconditions.checkState(!uafDeregRequest.isEmpty(), "uafDeregRequest is EMPTY");

        // Duplicates are found when Set.add returns false, using equals and hashCode of whatever
        // getUpv returns. If two entries have equal upv values, the second add fails and the
        // method throws.
        Set<Object> upvs = new HashSet<>();
        for (DeregistrationRequest deregistrationRequest : uafDeregRequest) {
            Preconditions.checkState(deregistrationRequest != null, "uafDeregRequest has NULL");

            // each protocol version may appear only once
            boolean isUpvAdded = upvs.add(deregistrationRequest.getOperationHeader().getUpv());
            if (!isUpvAdded) throw new IllegalStateException("duplicate versions");

            deregistrationRequest.validate();
        }
    }


    //---------------------- Nested Builder classes ----------------------//

    public static final class Builder implements Message.Builder {

        private List<DeregistrationRequest> uafDeregRequest;

        private Builder(List<DeregistrationRequest> uafDeregRequest) {
            // Copying isolates the built object from later changes to the caller's list; null is
            // kept so validate rejects it.
            if (uafDeregRequest != null) this.uafDeregRequest = new ArrayList<>(uafDeregRequest);
        }

        @Override
        public DeregistrationRequestList build() {
            DeregistrationRequestList uafDeregRequest = new DeregistrationRequestList(this);

            uafDeregRequest.validate();

            return uafDeregRequest;
        }
    }
}
