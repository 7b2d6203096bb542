/*
 * Holds one ACL app entry: app id, certificate hash, package name, FIDO verify methods and type,
 * and server and device update times. Each entry carries an access mode for the operation it is
 * built for. Records are made only through Builder: newBuilder fixes the mode, the setters fill
 * fields, and build creates the record with final fields and runs validate on it. Which fields
 * validate requires depends on the mode.
 */
package com.samsung.android.authfw.common.onpremise.storage;

import android.support.v4.media.session.Checks;
import android.text.TextUtils;

import com.google.common.collect.Range;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

final public class AclAppInfoRecord {

    /**
     * Source-retention marker for the mode constants below. It lists no allowed values, so it is
     * not checked at runtime and limits nothing by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AccessMode {}
    /**
     * The five modes are the consecutive values 1 to 5. validate relies on this by testing the
     * inclusive range from IN_CREATE to OUT_READ.
     */
    public static final int IN_CREATE = 0x1;
    public static final int IN_READ = 0x2;
    public static final int IN_UPDATE = 0x3;
    public static final int IN_DELETE = 0x4;
    public static final int OUT_READ = 0x5;

    @AccessMode private final int accessMode;
    private final String appId;
    private final String appCertHash;
    private final String packageName;
    private final String fidoVerifyMethods;
    private final String fidoType;
    /**
     * Boxed so that an unset time stays null; validate uses that null to tell an unset time from a
     * set one.
     */
    private final Long serverUpdateTime;
    private final Long deviceUpdateTime;


    /**
     * Collects the field values for one record. Every field except the mode starts null and stays
     * null unless its setter is called.
     */
    public static final class Builder {
        private final @AccessMode int accessMode;
        private String appId = null;
        private String appCertHash = null;
        private String packageName= null;
        private String fidoVerifyMethods = null;
        private String fidoType= null;
        private Long serverUpdateTime= null;
        private Long deviceUpdateTime= null;

        private Builder(@AccessMode int accessMode){
            this.accessMode = accessMode;
        }

        /**
         * Copies the current builder values into a new record and validates that copy. Later
         * setter calls on the same builder therefore do not change records already built.
         */
        public AclAppInfoRecord build() {
            final AclAppInfoRecord record = new AclAppInfoRecord(this);
            record.validate();
            return record;
        }

        public Builder setAppId(String appId){
            this.appId = appId;
            return this;
        }

        public Builder setAppCertHash(String appCertHash){
            this.appCertHash = appCertHash;
            return this;
        }

        public Builder setPackageName(String packageName){
            this.packageName = packageName;
            return this;
        }

        public Builder setFidoVerifyMethods(String fidoVerifyMethods){
            this.fidoVerifyMethods = fidoVerifyMethods;
            return this;
        }

        public Builder setFidoType(String fidoType){
            this.fidoType = fidoType;
            return this;
        }

        /**
         * Takes a primitive long and boxes it, so once set this field can no longer be null. Zero
         * or negative values are stored as given and are judged only by validate.
         */
        public Builder setServerUpdateTime(long serverUpdateTime){
            this.serverUpdateTime = serverUpdateTime;
            return this;
        }

        public Builder setDeviceUpdateTime(long deviceUpdateTime){
            this.deviceUpdateTime = deviceUpdateTime;
            return this;
        }
    }

    private AclAppInfoRecord(Builder builder) {
        accessMode = builder.accessMode;
        appId = builder.appId;
        appCertHash = builder.appCertHash;
        packageName = builder.packageName;
        fidoVerifyMethods = builder.fidoVerifyMethods;
        fidoType= builder.fidoType;
        serverUpdateTime = builder.serverUpdateTime;
        deviceUpdateTime = builder.deviceUpdateTime;
    }

    public static Builder newBuilder(@AccessMode int accessMode){
        return new Builder(accessMode);
    }

    @Override
    public String toString() {
        return "AclAppInfoRecord{" +
                "deviceUpdateTime=" + deviceUpdateTime +
                ", serverUpdateTime=" + serverUpdateTime +
                ", fidoType='" + fidoType + '\'' +
                ", fidoVerifyMethods='" + fidoVerifyMethods + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appCertHash='" + appCertHash + '\'' +
                ", appId='" + appId + '\'' +
                ", accessMode=" + accessMode +
                '}';
    }

    /**
     * Checks the mode first: it must lie in 1..5, so 0 or 6 fails. IN_READ, IN_UPDATE and
     * IN_DELETE need only a lookup key, which is a non-empty cert hash, a non-empty package name,
     * or both. IN_CREATE and OUT_READ need every text field non-empty and both times set and
     * greater than zero. TextUtils.isEmpty treats null and "" alike.
     */
    public void validate(){
        Checks.checkArgument("accessMode is invalid", Range.closed(IN_CREATE, OUT_READ).contains(accessMode));
        if(IN_READ == accessMode || IN_UPDATE == accessMode || IN_DELETE == accessMode) {
            Checks.checkArgument("both appCertHash and packageName is invalid", !(TextUtils.isEmpty(appCertHash) && TextUtils.isEmpty(packageName)));
        } else {
            Checks.checkArgument("appId is invalid", !TextUtils.isEmpty(appId));
            Checks.checkArgument("appCertHash is invalid", !TextUtils.isEmpty(appCertHash));
            Checks.checkArgument("packageName is invalid", !TextUtils.isEmpty(packageName));
            Checks.checkArgument("fidoVerifyMethods is invalid", !TextUtils.isEmpty(fidoVerifyMethods));
            Checks.checkArgument("fidoType is invalid", !TextUtils.isEmpty(fidoType));
            Checks.checkArgument("serverUpdateTime is invalid", null != serverUpdateTime && 0 < serverUpdateTime);
            Checks.checkArgument("deviceUpdateTime is invalid", null != deviceUpdateTime && 0 < deviceUpdateTime);
        }
    }

    public @AccessMode int getAccessMode() {
        return accessMode;
    }

    public String getAppCertHash() {
        return appCertHash;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Unboxes the stored Long. On a record whose device update time was never set, which IN_READ,
     * IN_UPDATE and IN_DELETE allow, this throws NullPointerException.
     */
    public long getDeviceUpdateTime() {
        return deviceUpdateTime;
    }

    public String getFidoType() {
        return fidoType;
    }

    public String getFidoVerifyMethods() {
        return fidoVerifyMethods;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Same unboxing rule as getDeviceUpdateTime: an unset server update time throws
     * NullPointerException here.
     */
    public long getServerUpdateTime() {
        return serverUpdateTime;
    }
}
