/*
 * Bundles two numeric ids with two byte arrays, built through newBuilder or parsed by fromJson;
 * both routes end in validate, and toJson writes the fields with GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class AccountGeneratePskRequest implements Message
{
    private final long userId;
    private final long deviceId;
    private final byte[] wrappedPkek;
    private final byte[] deviceKeyhandle;
    
    private AccountGeneratePskRequest(Builder builder)
    {
        // Arrays are kept by reference, so the getters return the caller's own arrays.
        this.userId = builder.userId;
        this.deviceId = builder.deviceId;
        this.wrappedPkek = builder.wrappedPkek;
        this.deviceKeyhandle = builder.deviceKeyhandle;
    }
    
    public static AccountGeneratePskRequest fromJson(String json)
    {
        AccountGeneratePskRequest result;
        try
        {
            result = GsonHelper.fromJson(json, AccountGeneratePskRequest.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e)
        {
            // Any listed Gson, null or cast failure surfaces as IllegalArgumentException with the
            // original as cause.
            throw new IllegalArgumentException(e);
        }
        result.validate();
        return result;
    }
    
    /**
     * Argument order is userId, deviceId, wrapped key, key handle; the two longs share a type, so
     * swapping them compiles and still passes validate when both are positive.
     */
    public static Builder newBuilder(long userId, long deviceId, byte[] wrappedPkek, byte[] deviceKeyhandle)
    {
        return new Builder(userId, deviceId, wrappedPkek, deviceKeyhandle);
    }
    
    public long getDeviceId()
    {
        return deviceId;
    }
    
    public byte[] getDeviceKeyhandle()
    {
        return deviceKeyhandle;
    }
    
    public long getUserId()
    {
        return userId;
    }
    
    public byte[] getWrappedPkek()
    {
        return wrappedPkek;
    }
    
    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }
    
    @Override
    public void validate()
    {
        // Ids must be strictly positive: 0 and negatives such as -1 fail, leaving 1 to
        // Long.MAX_VALUE as the valid range.
        ParcelHelper.check("userId is invalid", userId > 0);
        ParcelHelper.check("deviceId is invalid", deviceId > 0);
        // Both arrays must be non-null and hold at least one byte.
        ParcelHelper.check("wrappedPkek is invalid", wrappedPkek != null && wrappedPkek.length > 0);
        ParcelHelper.check("deviceKeyhandle is invalid", deviceKeyhandle != null && deviceKeyhandle.length > 0);
    }
    
    public static final class Builder implements Message.Builder
    {
        private final long userId;
        private final long deviceId;
        private final byte[] wrappedPkek;
        private final byte[] deviceKeyhandle;
        
        private Builder(long userId, long deviceId, byte[] wrappedPkek, byte[] deviceKeyhandle)
        {
            this.userId = userId;
            this.deviceId = deviceId;
            this.wrappedPkek = wrappedPkek;
            this.deviceKeyhandle = deviceKeyhandle;
        }
        
        @Override
        public AccountGeneratePskRequest build()
        {
            // Because build validates, a request with a zero id or an empty array goes through the
            // ParcelHelper checks before it is returned.
            AccountGeneratePskRequest result = new AccountGeneratePskRequest(this);
            result.validate();
            return result;
        }
    }
}
