/*
 * Mutable holder for one parsed update-check response. StubRequest fills it one field at a time as
 * matching XML tags appear, so any field whose tag was absent stays null. StubUpdateChecker reads
 * resultCode to classify the response. When an update is available, it joins the product, app,
 * version and size fields into one app-info entry. All values stay strings exactly as received,
 * including numeric ones such as version code and content size.
 */
package com.samsung.android.authfw.common.appupdate;

final class StubData {
    private String mAppId;
    private String mContentSize;
    private String mProductId;
    private String mProductName;
    private String mResultCode;
    private String mResultMsg;
    private String mVersionCode;
    private String mVersionName;

    public StubData() {
    }

    public String getAppId() {
        return this.mAppId;
    }

    public String getContentSize() {
        return this.mContentSize;
    }

    public String getProductId() {
        return this.mProductId;
    }

    public String getProductName() {
        return this.mProductName;
    }

    public String getResultCode() {
        return this.mResultCode;
    }

    public String getResultMsg() {
        return this.mResultMsg;
    }

    public String getVersionCode() {
        return this.mVersionCode;
    }

    public String getVersionName() {
        return this.mVersionName;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public void setContentSize(String contentSize) {
        this.mContentSize = contentSize;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    public void setResultCode(String resultCode) {
        this.mResultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.mResultMsg = resultMsg;
    }

    public void setVersionCode(String versionCode) {
        this.mVersionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }
}
