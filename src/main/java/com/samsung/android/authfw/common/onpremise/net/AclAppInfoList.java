/*
 * Wraps a list of AclAppInfo entries parsed from a JSON array. fromJson rejects input that is not
 * a list, drops each null or invalid entry instead of failing, and builds the result from what
 * remains. Builder copies its input list, and build validates every entry again. getAclAppInfoList
 * hands out an immutable copy.
 */
package com.samsung.android.authfw.common.onpremise.net;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class AclAppInfoList implements Message {

    private final List<AclAppInfo> aclAppInfoList;

    private AclAppInfoList(Builder builder) {
        this.aclAppInfoList = Builder.getAclAppInfoList2(builder);
    }

    public static AclAppInfoList fromJson(String aclAppInfoListJson) {
        List<AclAppInfo> aclAppInfoListRaw;
        // The TypeToken carries the generic element type, so Gson creates AclAppInfo elements
        // rather than untyped maps.
        Type type = new TypeToken<List<AclAppInfo>>() {
        }.getType();
        try {
            aclAppInfoListRaw = (List<AclAppInfo>) GsonHelper.fromJson(aclAppInfoListJson, type);
            // A null parse result is rejected by this check before the loop could dereference it.
            Checks.checkArgument("aclAppInfoList is null", aclAppInfoListRaw != null);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        ArrayList<AclAppInfo> validAclAppInfoList = new ArrayList<AclAppInfo>();
        // Example: with three entries where the second has fidoVerifyMethods "abc",
        // Integer.valueOf throws NumberFormatException, caught here as IllegalArgumentException,
        // so the result holds only the first and third entries.
        for (AclAppInfo aclAppInfo : aclAppInfoListRaw) {
            try {
                Checks.checkArgument("aclAppInfo is null", aclAppInfo != null);
                aclAppInfo.validate();
            } catch (IllegalArgumentException e) {
                continue;
            }
            validAclAppInfoList.add(aclAppInfo);
        }

        // The kept entries are validated once more inside build. An input where every entry was
        // dropped still gives a valid, empty list.
        return newBuilder(validAclAppInfoList).build();
    }

    public static AclAppInfoList.Builder newBuilder(List<AclAppInfo> aclAppInfoList) {
        return new AclAppInfoList.Builder(aclAppInfoList);
    }

    public List<AclAppInfo> getAclAppInfoList() {
        // An immutable copy, so callers cannot change the stored list.
        return ImmutableList.copyOf(aclAppInfoList);
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public void validate() {
        Checks.checkArgument("aclAppInfoList is invalid", aclAppInfoList != null);
        for (AclAppInfo aclAppInfo : aclAppInfoList) {
            aclAppInfo.validate();
        }
    }

    public static final class Builder implements Message.Builder {

        private final List<AclAppInfo> aclAppInfoList;

        private Builder(List<AclAppInfo> aclAppInfoList) {
            // Copies the list, so later changes to the caller's list do not reach the built
            // object.
            this.aclAppInfoList = new ArrayList<AclAppInfo>(aclAppInfoList);
        }

        @Override
        public AclAppInfoList build() {
            AclAppInfoList result = new AclAppInfoList(this);
            result.validate();
            return result;
        }

        private static List getAclAppInfoList2(Builder builder) {
            return builder.aclAppInfoList;
        }
    }
}
