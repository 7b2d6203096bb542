/*
 * Holds user data that a client sends as JSON. fromJson parses it with GsonHelper, requires five
 * string fields to pass the emptiness check, and reports each handled failure as
 * IllegalArgumentException. SettingHelper.setUserData uses only the user ID, device ID and country
 * code from the result. The Builder is a second way in that runs the same validation. toJson and
 * toString write every field back out.
 */
package com.samsung.android.authfw.pass.tools;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.util.TextUtil;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

class UserDataArgs {
    private final String sPassCc2; // country iso
    private final String sPassModel;
    private final long sPassUserId; // save at local
    private final long sPassDeviceId; // save at local
    private final String scAppId;
    private final String accessToken;
    private final String saGuId;
    private final String xSPassCsc;

    public UserDataArgs(Builder builder) {
        this.sPassCc2 = Builder.getPassCc22(builder);
        this.sPassModel = Builder.getPassModel2(builder);
        this.sPassUserId = Builder.getPassUserId2(builder);
        this.sPassDeviceId = Builder.getPassDeviceId2(builder);
        this.scAppId = Builder.getScAppId2(builder);
        this.accessToken = Builder.getAccessToken3(builder);
        this.saGuId = Builder.getSaGuId(builder);
        this.xSPassCsc = Builder.getXSpassCsc2(builder);
    }

    public static void validateArgs(UserDataArgs userDataArgs) {
        userDataArgs.validate();
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getGUID() {
        return this.saGuId;
    }

    public String getPassCc2() {
        return this.sPassCc2;
    }

    public long getPassDeviceId() {
        return this.sPassDeviceId;
    }

    public String getPassModel() {
        return this.sPassModel;
    }

    public long getPassUserId() {
        return this.sPassUserId;
    }

    public String getScAppId() {
        return this.scAppId;
    }

    public String getXSpassCsc() {
        return this.xSPassCsc;
    }

    /**
     * Only sPassCc2, sPassModel, scAppId, accessToken and saGuId are checked; the two numeric IDs
     * and xSPassCsc are not.
     */
    private void validate() {
        Preconditions.checkArgument(!TextUtil.isEmpty(this.sPassCc2), "spassCc2 is null");
        Preconditions.checkArgument(!TextUtil.isEmpty(this.sPassModel), "sPassModel is null");
        Preconditions.checkArgument(!TextUtil.isEmpty(this.scAppId), "scAppId is null");
        Preconditions.checkArgument(!TextUtil.isEmpty(this.accessToken), "accessToken is null");
        Preconditions.checkArgument(!TextUtil.isEmpty(this.saGuId), "saGuId is null");
    }

    public static UserDataArgs fromJson(String json) {
        try {
            // Gson fills the fields directly, without going through the Builder-taking
            // constructor, so validate is called below to apply the same checks build applies.
            UserDataArgs userDataArgs = (UserDataArgs) GsonHelper.fromJson(json, (Type) UserDataArgs.class);

            if (userDataArgs == null) {
                // A null parse result is turned into NullPointerException so that it, too, leaves
                // as IllegalArgumentException.
                throw new NullPointerException("userDataArgs is null");
            }

            userDataArgs.validate();
            return userDataArgs;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Validation failures already throw IllegalArgumentException from checkArgument and
            // pass straight through, so callers see one exception type for parse, null and
            // validation errors.
            throw new IllegalArgumentException(e);
        }
    }

    public String toJson() {
        // Serializes every field, accessToken included, so the string form of this object carries
        // the token.
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }

    /**
     * Mirrors UserDataArgs field for field. The static getters are how the UserDataArgs
     * constructor reads the Builder's private fields.
     */
    public static final class Builder {
        private final String sPassCc2; // country iso
        private final String sPassModel;
        private final long sPassUserId;
        private final long sPassDeviceId;
        private final String scAppId;
        private final String accessToken;
        private final String saGuId;
        private final String xSPassCsc;

        public Builder(String sPassCc2, String sPassModel, long sPassUserId, long sPassDeviceId, String scAppId, String accessToken, String saGuId, String xSPassCsc) {
            this.sPassCc2 = sPassCc2;
            this.sPassModel = sPassModel;
            this.sPassUserId = sPassUserId;
            this.sPassDeviceId = sPassDeviceId;
            this.scAppId = scAppId;
            this.accessToken = accessToken;
            this.saGuId = saGuId;
            this.xSPassCsc = xSPassCsc;
        }

        public static String getAccessToken3(Builder builder) {
            return builder.accessToken;
        }

        public static String getPassCc22(Builder builder) {
            return builder.sPassCc2;
        }

        public static long getPassDeviceId2(Builder builder) {
            return builder.sPassDeviceId;
        }

        public static String getPassModel2(Builder builder) {
            return builder.sPassModel;
        }

        public static long getPassUserId2(Builder builder) {
            return builder.sPassUserId;
        }

        public static String getSaGuId(Builder builder) {
            return builder.saGuId;
        }

        public static String getScAppId2(Builder builder) {
            return builder.scAppId;
        }

        public static String getXSpassCsc2(Builder builder) {
            return builder.xSPassCsc;
        }

        public UserDataArgs build() {
            UserDataArgs userDataRegData = new UserDataArgs(this);
            // validateArgs throws on a failed check, so every instance returned here has the five
            // required strings.
            validateArgs(userDataRegData);

            return userDataRegData;
        }
    }
}
