/*
 * Holds a result code, a result message and an auth token as an immutable message. It is parsed
 * from JSON by fromJson or made in code through Builder.build. Both paths run validate, which
 * requires all three strings to be non-null, so JSON without an authToken is rejected. toJson
 * hands the object to GsonHelper's Gson.
 */
package com.samsung.android.authfw.pass.Networks.Message;

import com.google.gson.JsonSyntaxException;
import com.google.gson.JsonIOException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class UnbindResponse implements Message
{
    private final String resultCode;
    private final String resultMessage;
    private final String authToken;

    UnbindResponse(Builder builder)
    {
        this.resultCode = builder.resultCode;
        this.resultMessage = builder.resultMessage;
        this.authToken = builder.authToken;
    }

    /**
     * The four caught exception types are rethrown as IllegalArgumentException with the original
     * as cause. validate then raises the same type for a missing field, so both kinds of bad input
     * surface as IllegalArgumentException.
     */
    public static UnbindResponse fromJson(String json) {
        UnbindResponse ret;
        try {
            ret = GsonHelper.fromJson(json, UnbindResponse.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException invalid) {
            throw new IllegalArgumentException(invalid);
        }

        // Validate required fields
        ret.validate();

        return ret;
    }

    public static Builder newBuilder(final String resultCode,
                                     final String resultMessage,
                                     final String authToken)
    {
        return new Builder(resultCode, resultMessage, authToken);
    }

    public String getAuthToken()
    {
        return this.authToken;
    }

    public String getResultCode()
    {
        return this.resultCode;
    }

    public String getResultMessage()
    {
        return this.resultMessage;
    }


    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString()
    {
        return "UnbindResponse{" +
                "resultCode = " + resultCode +
                ", resultMessage = " + resultMessage +
                ", authToken = " + authToken +
                "}";
    }

    @Override
    public void validate() 
    {
        // Checked in field order, so only the first null found is reported; empty strings pass.
        if (this.resultCode == null) {
            throw new IllegalArgumentException("resultCode is null");
        }
        if (this.resultMessage == null) {
            throw new IllegalArgumentException("resultMessage is null");
        }
        if (this.authToken == null) {
            throw new IllegalArgumentException("authToken is null");
        }
    }

    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        String resultCode;
        String resultMessage;
        String authToken;
    
        public Builder(String resultCode, String resultMessage, String authToken) {
            this.resultCode = resultCode;
            this.resultMessage = resultMessage;
            this.authToken = authToken;
        }
    
        @Override
        public Message build()
        {
            UnbindResponse ret = new UnbindResponse(this);
            ret.validate();
            return ret;
        }
    }
}
