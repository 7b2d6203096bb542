/*
 * Carries three byte arrays for an account PIN confirmation request, created either through
 * newBuilder and build or from JSON through fromJson; both paths run validate before returning the
 * object, and toJson serializes it with GsonHelper's Gson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class AccountConfirmPinRequest implements Message
{
    private final byte[] pinCode;
    private final byte[] pinDSK;
    private final byte[] wrappedKEK;
    
    private AccountConfirmPinRequest(Builder builder)
    {
        // Arrays are stored by reference, not copied, so changes the caller makes after build show
        // through the getters.
        this.pinCode = builder.pinCode;
        this.pinDSK = builder.pinDSK;
        this.wrappedKEK = builder.wrappedKEK;
    }
    
    public static AccountConfirmPinRequest fromJson(String json)
    {
        AccountConfirmPinRequest result;
        try
        {
            result = GsonHelper.fromJson(json, AccountConfirmPinRequest.class);
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e)
        {
            // Each listed parse failure, NullPointerException included, is rethrown as
            // IllegalArgumentException with the original as cause, so callers handle one type.
            throw new IllegalArgumentException(e);
        }
        // Parsed objects get the same checks as built ones: every array must be non-null and at
        // least one byte long.
        result.validate();
        return result;
    }
    
    public static Builder newBuilder(byte[] pinCode, byte[] pinDSK, byte[] wrappedKEK)
    {
        return new Builder(pinCode, pinDSK, wrappedKEK);
    }
    
    public byte[] getPinCode()
    {
        return pinCode;
    }
    
    public byte[] getPinDSK()
    {
        return pinDSK;
    }
    
    public byte[] getWrappedKEK()
    {
        return wrappedKEK;
    }
    
    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }
    
    @Override
    public void validate()
    {
        ParcelHelper.check("pinCode is invalid", pinCode != null && pinCode.length > 0);
        ParcelHelper.check("pinDSK is invalid", pinDSK != null && pinDSK.length > 0);
        ParcelHelper.check("wrappedKEK is invalid", wrappedKEK != null && wrappedKEK.length > 0);
    }
    
    public static final class Builder implements Message.Builder
    {
        private final byte[] pinCode;
        private final byte[] pinDSK;
        private final byte[] wrappedKEK;
        
        private Builder(byte[] pinCode, byte[] pinDSK, byte[] wrappedKEK)
        {
            this.pinCode = pinCode;
            this.pinDSK = pinDSK;
            this.wrappedKEK = wrappedKEK;
        }
        
        @Override
        public AccountConfirmPinRequest build()
        {
            // Validating here runs the ParcelHelper checks when the object is created rather than
            // when it is later used.
            AccountConfirmPinRequest result = new AccountConfirmPinRequest(this);
            result.validate();
            return result;
        }
    }
}
