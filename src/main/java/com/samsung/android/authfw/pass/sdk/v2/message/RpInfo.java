/*
 * Describes a calling app by id, version and package name in an immutable message that is either
 * built with newBuilder(...).build() or parsed by fromJson. Both paths finish in validate(), which
 * requires all three strings to be non-empty. toString returns the same JSON as toJson.
 */
package com.samsung.android.authfw.pass.sdk.v2.message;

import com.samsung.android.authfw.sdk.pass.message.Message;

import android.text.TextUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;

public class RpInfo
        implements Message
{
    private final String appId;
    private final String appVersion;
    private final String packageName;

    private RpInfo(RpInfo.Builder builder)
    {
        this.appId = builder.appId;
        this.appVersion = builder.appVersion;
        this.packageName = builder.packageName;
    }

    /**
     * Parsing sets the fields by reflection and bypasses the builder, so validate() below is what
     * rejects a JSON object missing any of the three keys. The caught parse errors are rethrown as
     * IllegalArgumentException with the cause kept.
     */
    public static RpInfo fromJson(String json)
    {
        RpInfo rpInfo = null;
        try
        {
            RpInfo parsedInfo = GsonHelper.fromJson(json, RpInfo.class);
            rpInfo = parsedInfo;
        }
        catch (JsonSyntaxException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (NullPointerException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (ClassCastException e)
        {
            throw new IllegalArgumentException(e);
        }
        catch (JsonIOException e)
        {
            throw new IllegalArgumentException(e);
        }
        rpInfo.validate();
        return rpInfo;
    }

    /**
     * The arguments are not checked here; an empty value fails only when build() runs validate().
     */
    public static RpInfo.Builder newBuilder(String appId, String appVersion, String packageName)
    {
        return new RpInfo.Builder(appId, appVersion, packageName);
    }

    public String getAppId()
    {
        return this.appId;
    }

    public String getAppVersion()
    {
        return this.appVersion;
    }

    public String getPackageName()
    {
        return this.packageName;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString()
    {
        return toJson();
    }

    @Override
    public void validate()
    {
        // Each check puts the rejected value in brackets: a missing appId reads "AppID is invalid
        // [null]", and an empty one reads "AppID is invalid []".
        Preconditions.checkArgument(!TextUtils.isEmpty(this.appId), "AppID is invalid [" + this.appId + "]");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.appVersion), "AppVersion is invalid [" + this.appVersion + "]");
        Preconditions.checkArgument(!TextUtils.isEmpty(this.packageName), "PackageName is invalid [" + this.packageName + "]");
    }

    public static final class Builder
            implements Message.Builder<RpInfo>
    {
        private final String appId;
        private final String appVersion;
        private final String packageName;

        private Builder(String appId, String appVersion, String packageName)
        {
            this.appId = appId;
            this.appVersion = appVersion;
            this.packageName = packageName;
        }

        @Override
        public RpInfo build()
        {
            // Because the check runs before the return, a built RpInfo always holds three
            // non-empty strings.
            RpInfo rpInfo = new RpInfo(this);
            rpInfo.validate();
            return rpInfo;
        }
    }
}
