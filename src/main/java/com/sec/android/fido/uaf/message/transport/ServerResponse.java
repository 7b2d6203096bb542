/*
 * Models a server reply that carries a status code, plus an optional description, extra tokens,
 * location, post data and follow-up request string. Instances come either from Builder.build or
 * from fromJson, and both paths run validate before returning, so any returned object has passed
 * the same checks. validate checks the status code against UafStatusCode, requires every optional
 * string that is present to be non-empty, and hands each extra token to Token.validate. Getters
 * return the stored values, and the token list is handed out as an immutable copy.
 */
package com.sec.android.fido.uaf.message.transport;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class ServerResponse implements Message {
    private final Integer     statusCode;
    private final String      description;
    private final List<Token> additionalTokens;
    private final String      location;
    private final String      postData;
    private final String      newUAFRequest;

    private ServerResponse(Builder builder) {
        statusCode = builder.mStatusCode;
        description = builder.mDescription;
        additionalTokens = builder.mAdditionalTokens;
        location = builder.mLocation;
        postData = builder.mPostData;
        newUAFRequest = builder.mNewUafRequest;
    }

    /**
     * Parses JSON and then validates it. Gson syntax and I/O errors, null and cast failures are
     * all rethrown as IllegalArgumentException wrapping the cause, so callers handle one exception
     * type for malformed input.
     */
    public static ServerResponse fromJson(String str) {
        ServerResponse response = null;

        try {
            response = GsonHelper.fromJson(str, ServerResponse.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        // Rejects a parse that produced no object, such as the JSON literal null, before validate
        // dereferences it.
        Checks.checkArgument("gson.fromJson() return NULL", (null != response));
        response.validate();

        return response;
    }

    public static Builder newBuilder(int statusCode) {
        return new Builder(statusCode);
    }

    /**
     * Returns null when no tokens were set. Otherwise it returns a fresh immutable copy, so
     * callers cannot alter the stored list.
     */
    public List<Token> getAdditionalTokenList() {
        if (null == additionalTokens) return null;
        return ImmutableList.copyOf(additionalTokens);
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getNewUafRequest() {
        return newUAFRequest;
    }

    public String getPostData() {
        return postData;
    }

    /**
     * Unboxes the Integer; validate has required it to be non-null for any instance from build or
     * fromJson.
     */
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ServerResponse{");
        sb.append("statusCode=").append(UafStatusCode.stringValueOf(statusCode));
        sb.append(", description='").append(description).append('\'');
        sb.append(", additionalTokens=").append(additionalTokens);
        sb.append(", location='").append(location).append('\'');
        sb.append(", postData='").append(postData).append('\'');
        sb.append(", newUAFRequest='").append(newUAFRequest).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * An optional field is skipped when null but rejected when present and empty, so an absent
     * description passes while "" fails. A present token list must be non-empty with no null
     * entries, and each token is validated in turn, so one bad token fails the whole response.
     */
    @Override
    public void validate() {
        Checks.checkArgument((null != statusCode), "statusCode is NULL");
        Checks.checkArgument(UafStatusCode.contains(statusCode), "statusCode is invalid(" + statusCode + ").");

        if (null != description) {
            Checks.checkArgument((!description.isEmpty()), "description is EMPTY");
        }

        if (null != additionalTokens) {
            Checks.checkArgument((!additionalTokens.isEmpty()), "additionalTokens is EMPTY");

            for (Token token : additionalTokens) {
                Checks.checkArgument((null != token), "additionalTokens has NULL");
                token.validate();
            }
        }

        if (null != location) {
            Checks.checkArgument((!location.isEmpty()), "location is EMPTY");
        }

        if (null != postData) {
            Checks.checkArgument((!postData.isEmpty()), "postData is EMPTY");
        }

        if (null != newUAFRequest) {
            Checks.checkArgument((!newUAFRequest.isEmpty()), "newUAFRequest is EMPTY");
        }
    }

    public static final class Builder implements Message.Builder {
        private Integer     mStatusCode;
        private String      mDescription;
        private List<Token> mAdditionalTokens;
        private String      mLocation;
        private String      mPostData;
        private String      mNewUafRequest;

        /**
         * The status code is the only required value. It is taken as a primitive, so a builder
         * never holds a null code, and the other fields start null, meaning absent.
         */
        private Builder(int statusCode) {
            this.mStatusCode = statusCode;
            this.mDescription = null;
            this.mAdditionalTokens = null;
            this.mLocation = null;
            this.mPostData = null;
            this.mNewUafRequest = null;
        }

        @Override
        public ServerResponse build() {
            // Validation happens here rather than in the setters, so intermediate builder states
            // may be invalid. For example, a status code that UafStatusCode does not contain fails
            // only at this point.
            ServerResponse response = new ServerResponse(this);
            response.validate();
            return response;
        }

        public Builder setAdditionalTokenList(List<Token> list) {
            // A null list is ignored and leaves any earlier list in place. Otherwise the list is
            // copied, so later changes to the caller's list do not reach the built response.
            if (null != list) {
                this.mAdditionalTokens = new ArrayList<>(list);    // NOSONAR
            }

            return this;
        }

        public Builder setDescription(String text) {
            this.mDescription = text;
            return this;
        }

        public Builder setLocation(String url) {
            this.mLocation = url;
            return this;
        }

        public Builder setNewUAFRequest(String uafRequest) {
            this.mNewUafRequest = uafRequest;
            return this;
        }

        public Builder setPostData(String data) {
            this.mPostData = data;
            return this;
        }
    }
}
