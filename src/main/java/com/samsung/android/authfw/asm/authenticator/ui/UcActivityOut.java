/*
 * Carries UcActivity's result back to the caller: a status code, the chosen username and the
 * handler hashcode copied from the input. UcActivity builds it with newBuilder(...).build() and
 * sends toJson() in the result intent, and the receiver rebuilds it with fromJson. Both build and
 * fromJson run validate, which requires all three fields to be non-null.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.Message;

/**
 * This {@code UcActivityOut} class represents result data deliver from {@code UcActivity}.
 */
public final class UcActivityOut extends Message {

    /**
     * Boxed so that missing JSON keys appear as null to validate; on the builder path only
     * mResultName can actually be null, because the builder holds primitives.
     */
    private final Short mStatusCode;
    private final String mResultName;
    private final Integer mHandlerHashcode;

    @Override
    public void validate() {
        Checks.checkArgument(mStatusCode != null, "mStatusCode is NULL");
        Checks.checkArgument(mResultName != null, "mResultName is NULL");
        Checks.checkArgument(mHandlerHashcode != null, "mHandlerHashcode is NULL");
    }

    @Override
    public String toString() {
        return "UcActivityIn{" + "'mStatusCode='" + mStatusCode + '\'' +
                ", mResultName='" + mResultName + '\'' +
                ", mHandlerHashcode='" + mHandlerHashcode + '\'' + '}';
    }

    /**
     * Parses with gson and then validates, so a result lacking any of the three fields throws here
     * rather than later.
     */
    public static UcActivityOut fromJson(String json) {
        UcActivityOut activityOut = gson.fromJson(json, UcActivityOut.class);
        activityOut.validate();
        return activityOut;
    }

    /**
     * Unboxing cannot hit null here, because every instance made by build or fromJson has passed
     * validate.
     */
    public int getHandlerHashcode() {
        return mHandlerHashcode;
    }

    public String getResultName() {
        return mResultName;
    }

    public short getStatusCode() {
        // Unboxes to short; validate has already guaranteed the value is non-null.
        return mStatusCode;
    }

    public UcActivityOut(UcActivityOut.Builder builder) {
        mStatusCode = builder.mStatusCode;
        mResultName = builder.mResultName;
        mHandlerHashcode = builder.mHandlerHashcode;
    }

    public static UcActivityOut.Builder newBuilder(short statusCode, String resultName, int handlerHashcode) {
        return new UcActivityOut.Builder(statusCode, resultName, handlerHashcode);
    }

    public static final class Builder extends Message.Builder {

        private short mStatusCode;
        private String mResultName;
        private int mHandlerHashcode;

        private Builder(short statusCode, String resultName, int handlerHashcode) {
            mStatusCode = statusCode;
            mResultName = resultName;
            mHandlerHashcode = handlerHashcode;
        }

        @Override
        public UcActivityOut build() {
            UcActivityOut activityOut = new UcActivityOut(this);
            activityOut.validate();
            return activityOut;
        }

    }

}
