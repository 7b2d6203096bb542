/*
 * Describes one requested operation: an operation code, a protocol Version, the calling app id and
 * package name, and an optional argument string. Instances come from JSON via fromJson or from a
 * Builder. The Builder always stamps version 1.0 and leaves arguments null unless setArguments is
 * called. Both paths call validate before returning. Validation failures surface as
 * IllegalStateException, while fromJson wraps Gson parse errors as IllegalArgumentException.
 */
package com.samsung.android.authfw.pass.common.message.process;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.sdk.pass.message.Message;
import com.samsung.android.authfw.pass.common.message.Version;
import com.samsung.android.authfw.pass.common.message.type.OperationCode;
import com.samsung.android.authfw.pass.common.utils.JsonHelper;

public class Operation implements Message {

    private final String opCode;

    private final Version version;

    private final String appId;

    private final String pkgName;

    /**
     * Raw argument string carried as-is; validate places no rule on it, so it may be null or
     * empty.
     */
    private final String arguments;

    private Operation(final String opCode, final Version version, final String appId,
                      final String pkgName, final String arguments) {
        this.opCode = opCode;
        this.version = version;
        this.appId = appId;
        this.pkgName = pkgName;
        this.arguments = arguments;
    }

    public static Operation fromJson(final String json) {
        Operation instance;

        try {
            instance = JsonHelper.fromJson(json, Operation.class);
            // A null parse result raises IllegalStateException, which is not among the caught
            // types and so reaches the caller unwrapped.
            Preconditions.checkState(instance != null, "gson.fromJson() return NULL");
        } catch (final JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (final NullPointerException e){
            throw new IllegalArgumentException(e);
        } catch (final ClassCastException e){
            throw new IllegalArgumentException(e);
        } catch (final JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        instance.validate();

        return instance;
    }

    public static Operation.Builder newBuilder(final String opCode, final String appId,
                                               final String pkgName) {
        return new Operation.Builder(opCode, appId, pkgName);
    }

    public String getAppId() {
        return this.appId;
    }

    public String getArguments() {
        return this.arguments;
    }

    public String getOperationCode() {
        return this.opCode;
    }

    public String getPkgName() {
        return this.pkgName;
    }

    public Version getVersion() {
        return this.version;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "Operation{" +
                "OperationCode : " + this.opCode +
                ", Version : " + this.version.toString() +
                ", appId : " + this.appId +
                ", pkgName : " + this.pkgName +
                ", arguments : " + this.arguments +
                '}';
    }

    @Override
    public void validate() {
        // opCode must be accepted by OperationCode.contains, and appId and pkgName must be
        // non-null and non-empty. Guava's checkState throws IllegalStateException on the first
        // check that fails, in the order written.
        Preconditions.checkState(this.version != null, "version is NULL");
        Preconditions.checkState(OperationCode.contains(this.opCode), "OperationCode is wrong");
        Preconditions.checkState(this.appId != null && this.appId.length() > 0, "appId is NULL");
        Preconditions.checkState(this.pkgName != null && this.pkgName.length() > 0, "pkgName is NULL");
    }

    public static final class Builder implements Message.Builder {

        private String opCode;

        private Version version;

        private String appId;

        private String pkgName;

        private String arguments;
        
        /**
         * Field initializers run before the constructor body, and neither value has a setter, so
         * the version built in the constructor is always 1.0.
         */
        private int major = 1;
        
        private int minor = 0;

        private Builder(final String opCode, final String appId,
                        final String pkgName) {
            this.opCode = opCode;
            this.version = Version.newBuilder(major, minor).build();
            this.appId = appId;
            this.pkgName = pkgName;
            this.arguments = null;
        }

        @Override
        public Operation build() {
            final Operation instance = new Operation(this.opCode, this.version, this.appId, this.pkgName, this.arguments);

            instance.validate();

            return instance;
        }
        
        /**
         * Optional; it returns this so it can be chained before build, and a later call replaces
         * an earlier value.
         */
        public Builder setArguments(final String arguments) {
            this.arguments = arguments;

            return this;
        }
    }
}
