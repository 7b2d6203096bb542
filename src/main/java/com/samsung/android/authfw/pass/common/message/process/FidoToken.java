/*
 * Carries the result of a FIDO token request: an error code, a message version, the token, and the
 * app id and package name it belongs to. Objects are made either by Builder, which always stamps
 * version 1.0, or by fromJson, which takes the version from the JSON. Both paths validate before
 * returning. getErrorString turns the stored code into text through RequestFidoTokenError.
 */
package com.samsung.android.authfw.pass.common.message.process;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.errorCode.RequestFidoTokenError;
import com.samsung.android.authfw.sdk.pass.message.Message;
import com.samsung.android.authfw.pass.common.message.Version;
import com.samsung.android.authfw.pass.common.utils.JsonHelper;

@SuppressWarnings("unused")
public class FidoToken implements Message {
    private final String errorCode;
    private final Version version;
    private final String token;
    private final String appId;
    private final String pkgName;

    private FidoToken(String errorCode, Version version, String token, String appId, String pkgName) {
        this.errorCode = errorCode;
        this.version = version;
        this.token = token;
        this.appId = appId;
        this.pkgName = pkgName;
    }

    /**
     * Every parse exception is wrapped as IllegalArgumentException, and an explicit null check
     * covers the case where parsing yields no object. A parsed token that then fails validate
     * still throws IllegalStateException.
     */
    public static FidoToken fromJson(String json) {
        FidoToken result = null;
        try {
            result = JsonHelper.fromJson(json, FidoToken.class);
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);
        } catch (final NullPointerException e) {
            throw new IllegalArgumentException(e);
        } catch (final ClassCastException e) {
            throw new IllegalArgumentException(e);
        } catch (final JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        if (result == null) {
            throw new IllegalArgumentException("gson.fromJson() return NULL");
        }
        result.validate();

        return result;
    }

    public static Builder newBuilder(String errorCode, String token, String appId, String pkgName) {
        return new Builder(errorCode, token, appId, pkgName);
    }

    public String getAppId() {
        return appId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorString() { return RequestFidoTokenError.stringValueOf(this.errorCode); }

    public String getPkgName() {
        return pkgName;
    }

    public String getToken() {
        return token;
    }

    public Version getVersion() {
        return version;
    }

    @Override
    public String toJson() {
        return JsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "FidoToken{" +
                "errorCode : " + errorCode +
                ", Version : " + version +
                ", token : " + token +
                ", appId : " + appId +
                ", pkgName : " + pkgName +
                "}";
    }

    /**
     * Uses checkState, so failures throw IllegalStateException rather than
     * IllegalArgumentException. errorCode must be one that RequestFidoTokenError.contains accepts;
     * token is not checked and may be null.
     */
    @Override
    public void validate() {
        Preconditions.checkState(this.version != null, "version is NULL");
        Preconditions.checkState(RequestFidoTokenError.contains(this.errorCode), "errorCode is wrong");
        Preconditions.checkState(this.appId != null, "appId is NULL");
        Preconditions.checkState(this.pkgName != null, "pkgName is NULL");
    }

    public static final class Builder implements Message.Builder {
        /**
         * major and minor are fixed at 1 and 0 and read in the constructor, so every built token
         * carries version 1.0.
         */
        private int major = 1;
        private int minor = 0;
        private String errorCode;
        private Version version;
        private String token;
        private String appId;
        private String pkgName;

        private Builder(String errorCode, String token, String appId, String pkgName) {
            this.errorCode = errorCode;
            this.version = Version.newBuilder(major, minor).build();
            this.token = token;
            this.appId = appId;
            this.pkgName = pkgName;
        }

        /**
         * validate runs before the token is handed out, so a code unknown to
         * RequestFidoTokenError, or a null appId or pkgName, fails here.
         */
        @Override
        public FidoToken build() {
            final FidoToken fidoToken = new FidoToken(errorCode, version, token, appId, pkgName);
            fidoToken.validate();

            return fidoToken;
        }
    }
}
