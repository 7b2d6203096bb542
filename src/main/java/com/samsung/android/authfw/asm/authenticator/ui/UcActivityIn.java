/*
 * Carries the username list and a handler hashcode into UcActivity as a JSON message. It is
 * created either through newBuilder(...).build() or through fromJson (gson parse), and both paths
 * call validate. validate requires both fields to be non-null, so the getters can assume values
 * are present.
 */
package com.samsung.android.authfw.asm.authenticator.ui;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.internal.Message;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * This {@code UcActivityIn} class represents input data deliver to {@code UcActivity}.
 */
public final class UcActivityIn extends Message {

    /**
     * Boxed and nullable so that a JSON object missing either key yields null, which validate then
     * rejects.
     */
    private final List<String> mUsernameList;
    private final Integer mHandlerHashcode;

    @Override
    public void validate() {
        Checks.checkArgument(mUsernameList != null, "mUsernameList is NULL");
        Checks.checkArgument(mHandlerHashcode != null, "mHandlerHashcode is NULL");
    }

    @Override
    public String toString() {
        return "UcActivityIn{" + "'mUsernameList='" + mUsernameList + '\'' +
                ", mHandlerHashcode='" + mHandlerHashcode + '\'' + '}';
    }

    /**
     * Parses with gson, then validates; a JSON lacking either field makes Checks.checkArgument
     * throw instead of returning a half-filled object.
     */
    public static UcActivityIn fromJson(String json) {
        UcActivityIn activityIn = gson.fromJson(json, UcActivityIn.class);
        activityIn.validate();
        return activityIn;
    }

    public int getHandlerHashcode() {
        return mHandlerHashcode;
    }

    /**
     * Returns a fresh immutable copy, so callers cannot change the stored list;
     * ImmutableList.copyOf also throws on any null element.
     */
    public List<String> getUsernameList() {
        return ImmutableList.copyOf(mUsernameList);
    }

    public UcActivityIn(UcActivityIn.Builder builder) {
        mUsernameList = builder.mUsernameList;
        mHandlerHashcode = builder.mHandlerHashcode;
    }

    public static UcActivityIn.Builder newBuilder(List<String> usernameList, int handlerHashcode) {
        return new UcActivityIn.Builder(usernameList, handlerHashcode);
    }

    public static final class Builder extends Message.Builder {

        private List<String> mUsernameList;
        private int mHandlerHashcode;

        /**
         * Copies the list so that later edits by the caller do not leak in; a null list is left
         * null so that build's validate rejects it.
         */
        private Builder(List<String> usernameList, int handlerHashcode) {
            if (usernameList != null) {
                mUsernameList = new ArrayList<>(usernameList);
            }
            mHandlerHashcode = handlerHashcode;
        }

        @Override
        public UcActivityIn build() {
            UcActivityIn activityIn = new UcActivityIn(this);
            activityIn.validate();
            return activityIn;
        }

    }

}
