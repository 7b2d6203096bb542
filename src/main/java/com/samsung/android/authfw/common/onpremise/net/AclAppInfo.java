/*
 * Holds one allow-listed app entry: app id, certificate hash, package name, comma-separated
 * verify-method and type codes, an update time and a deleted flag. Instances come either from
 * newBuilder(...).build() or from fromJson, which lets Gson fill the fields and then runs the same
 * validate check. Both paths throw IllegalArgumentException for a bad entry. The method and type
 * codes are stored as text and parsed into integer sets on each request, and validate checks those
 * sets against OnPremiseVerifyMethod and OnPremiseType.
 */
package com.samsung.android.authfw.common.onpremise.net;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.common.base.Strings;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.common.onpremise.acl.OnPremiseType;
import com.samsung.android.authfw.common.onpremise.acl.OnPremiseVerifyMethod;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;

import java.util.Set;

public final class AclAppInfo implements Message {

    private final String appId;
    private final String appCertHash;
    private final String packageName;
    private final String fidoVerifyMethods;
    private final String fidoType;
    /**
     * These two are boxed, so a JSON object lacking either key leaves it null, which validate then
     * rejects.
     */
    private final Long updatedMillis;
    private final Boolean deleted;

    private AclAppInfo(Builder builder) {
        this.appId = Builder.getAppId(builder);
        this.appCertHash = Builder.getAppCertHash(builder);
        this.packageName = Builder.getPackageName(builder);
        this.fidoVerifyMethods = Builder.getFidoVerifyMethods(builder);
        this.fidoType = Builder.getFidoType(builder);
        this.updatedMillis = Builder.getUpdatedMillis(builder);
        this.deleted = Builder.getDeleted(builder);
    }

    /**
     * Gson parse failures are rethrown as IllegalArgumentException. A null or empty string makes
     * Gson return null, which is rejected separately below.
     */
    public static AclAppInfo fromJson(String aclAppInfoJson) {
        AclAppInfo result;
        try {
            result = GsonHelper.getGson().fromJson(aclAppInfoJson, AclAppInfo.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        if (result == null) {
            throw new IllegalArgumentException("aclAppInfoJson is empty");
        }
        // Gson fills the fields without going through Builder, so this call is the only check a
        // JSON-built instance gets.
        result.validate();
        return result;
    }

    // Parses a comma-separated list of integers
    private Set<Integer> getIntSet(String methods) {
        // Duplicates collapse, so "2, 2,16" gives {2, 16}. A trailing comma such as "2," yields an
        // empty piece, and Integer.valueOf throws NumberFormatException, a subclass of
        // IllegalArgumentException.
        return FluentIterable.from(Splitter.on(',').trimResults().split(methods))
                .transform(Integer::valueOf).toSet();
    }

    public static AclAppInfo.Builder newBuilder(
            String appId, String appCertHash, String packageName, String fidoVerifyMethods,
            String fidoType,
            long updatedMillis, boolean deleted) {
        return new AclAppInfo.Builder(appId, appCertHash, packageName, fidoVerifyMethods,
                fidoType, updatedMillis, deleted);
    }

    public String getAppCertHash() {
        return appCertHash;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Unboxes the stored Boolean, relying on validate having rejected a null value.
     */
    public boolean getDeleted() {
        return deleted;
    }

    public String getFidoType() {
        return fidoType;
    }

    /**
     * Re-parses fidoType on every call; a non-numeric piece throws NumberFormatException.
     */
    public Set<Integer> getFidoTypeSet() {
        return getIntSet(fidoType);
    }

    public Set<Integer> getFidoVerifyMethodSet() {
        return getIntSet(fidoVerifyMethods);
    }

    public String getFidoVerifyMethods() {
        return fidoVerifyMethods;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Unboxes the stored Long, relying on validate having rejected a null value.
     */
    public long getUpdatedMillis() {
        return updatedMillis;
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
        Checks.checkArgument("appId is invalid", !TextUtils.isEmpty(appId));
        Checks.checkArgument("appCertHash is invalid", !TextUtils.isEmpty(appCertHash));
        Checks.checkArgument("packageName is invalid", !TextUtils.isEmpty(packageName));

        // The emptiness check must come before parsing, since splitting a null string would fail
        // with a different exception.
        Checks.checkArgument("fidoVerifyMethods is invalid", !TextUtils.isEmpty(fidoVerifyMethods));
        Set<Integer> fidoVerifyMethodSet = getFidoVerifyMethodSet();
        Set<Integer> verifyMethodKeySet = OnPremiseVerifyMethod.getKeySet();
        Checks.checkNotNull("set1", fidoVerifyMethodSet);
        Checks.checkNotNull("set2", verifyMethodKeySet);
        // Only one shared code is needed. Parsed {2, 99} passes whenever 2 is in the key set, even
        // if 99 is not, while a set sharing nothing throws.
        if (Sets.intersection(fidoVerifyMethodSet, verifyMethodKeySet).isEmpty()) {
            throw new IllegalArgumentException(Strings.lenientFormat("parsed fidoVerifyMethods is invalid : %s, %s",
                    getFidoVerifyMethodSet(), OnPremiseVerifyMethod.getKeySet()));
        }

        Checks.checkArgument("fidoType is invalid", !TextUtils.isEmpty(fidoType));
        Set<Integer> fidoTypeSet = getFidoTypeSet();
        Set<Integer> typeKeySet = OnPremiseType.getKeySet();
        Checks.checkNotNull("set1", fidoTypeSet);
        Checks.checkNotNull("set2", typeKeySet);
        // The same rule applies to types: {1, 7} passes as long as 1 is a known type key.
        if (Sets.intersection(fidoTypeSet, typeKeySet).isEmpty()) {
            throw new IllegalArgumentException(Strings.lenientFormat("parsed fidoType is invalid : %s %s",
                    getFidoTypeSet(), OnPremiseType.getKeySet()));
        }

        // Builder-made instances always pass these two checks because Builder takes primitives.
        // The checks matter for JSON input that lacks the keys.
        Checks.checkArgument("updatedMillis is invalid", updatedMillis != null);

        Checks.checkArgument("deleted is invalid", deleted != null);
    }


    /**
     * The fields mirror the outer class. build validates, so an invalid combination fails at build
     * time rather than later when the object is used.
     */
    public static final class Builder implements Message.Builder {

        private final String appId;
        private final String appCertHash;
        private final String packageName;
        private final String fidoVerifyMethods;
        private final String fidoType;
        private final Long updatedMillis;
        private final Boolean deleted;

        private Builder(
                String appId, String appCertHash, String packageName, String fidoVerifyMethods,
                String fidoType,
                long updatedMillis, boolean deleted) {

            this.appId = appId;
            this.appCertHash = appCertHash;
            this.packageName = packageName;
            this.fidoVerifyMethods = fidoVerifyMethods;
            this.fidoType = fidoType;
            this.updatedMillis = updatedMillis;
            this.deleted = deleted;
        }

        @Override
        public AclAppInfo build() {
            AclAppInfo result = new AclAppInfo(this);
            result.validate();
            return result;
        }

        private static String getAppCertHash(Builder builder) {
            return builder.appCertHash;
        }

        private static String getAppId(Builder builder) {
            return builder.appId;
        }

        private static Boolean getDeleted(Builder builder) {
            return builder.deleted;
        }

        private static String getFidoType(Builder builder) {
            return builder.fidoType;
        }

        private static String getFidoVerifyMethods(Builder builder) {
            return builder.fidoVerifyMethods;
        }

        private static String getPackageName(Builder builder) {
            return builder.packageName;
        }

        private static Long getUpdatedMillis(Builder builder) {
            return builder.updatedMillis;
        }
    }
}
