/*
 * Holds a key handle and an assertion as byte arrays; like the request types, it is made by the
 * builder or fromJson, validated on either path, and serialized with GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class AccountConfirmPinResponse implements Message
{
    private final byte[] keyHandle;
    private final byte[] assertion;
    
    private AccountConfirmPinResponse(Builder builder)
    {
        this.assertion = builder.assertion;
        this.keyHandle = builder.keyHandle;
    }
    
    public static AccountConfirmPinResponse fromJson(String json)
    {
        AccountConfirmPinResponse result;
        try
        {
            result = GsonHelper.fromJson(json, AccountConfirmPinResponse.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e)
        {
            throw new IllegalArgumentException(e);
        }
        result.validate();
        return result;
    }
    
    /**
     * Arguments go key handle first, then assertion, the order the private Builder constructor
     * expects; swapped arguments would still pass validate, since both only need to be non-empty.
     */
    public static Builder newBuilder(byte[] keyHandle, byte[] assertion)
    {
        return new Builder(keyHandle, assertion);
    }
    
    public byte[] getAssertion()
    {
        return assertion;
    }
    
    public byte[] getKeyHandle()
    {
        return keyHandle;
    }
    
    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }
    
    @Override
    public void validate()
    {
        // Both arrays must be non-null and at least one byte long; an empty array fails just like
        // null.
        ParcelHelper.check("keyHandle is invalid", keyHandle != null && keyHandle.length > 0);
        ParcelHelper.check("assertion is invalid", assertion != null && assertion.length > 0);
    }
    
    public static final class Builder implements Message.Builder
    {
        private final byte[] assertion;
        private final byte[] keyHandle;
        
        private Builder(byte[] keyHandle, byte[] assertion)
        {
            this.keyHandle = keyHandle;
            this.assertion = assertion;
        }
        
        @Override
        public AccountConfirmPinResponse build()
        {
            AccountConfirmPinResponse result = new AccountConfirmPinResponse(this);
            result.validate();
            return result;
        }
    }
}
