package com.samsung.android.authfw.pass.Networks.Message;

import com.sec.android.fido.uaf.message.Message;

/**
 * appGroupId is the only field left out of the constructor; it stays null unless setAppGroupId is
 * called before build.
 */
public final class WhiteListAppInfo$Builder implements Message.Builder {

    String appId;
    String desc;
    String packageName;
    String appCertHash;
    String appGroupId;
    long time;
    boolean deleted;

    public WhiteListAppInfo$Builder(String appId, String desc, String packageName, String appCertHash, long time, boolean deleted) {
        this.appId = appId;
        this.desc = desc;
        this.packageName = packageName;
        this.appCertHash = appCertHash;
        this.time = time;
        this.appGroupId = null;
        this.deleted = deleted;
    }

    /**
     * Returns this so it can be chained before build.
     */
    public WhiteListAppInfo$Builder setAppGroupId(String appGroupId) {
        this.appGroupId = appGroupId;
        return this;
    }

    /**
     * Declared to return Message, so callers cast to WhiteListAppInfo.
     */
    @Override
    public Message build() {
        WhiteListAppInfo appInfo = new WhiteListAppInfo(this);
        appInfo.validate();
        return appInfo;
    }
}
