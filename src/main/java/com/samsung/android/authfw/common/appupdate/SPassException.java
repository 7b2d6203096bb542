/*
 * Checked exception the SIM helpers use to report a missing SIM or operator. It carries an
 * optional integer code, meant to be one of the SPASS_EXCEPTION_* values. The code starts at
 * SPASS_EXCEPTION_NO_ERROR, no constructor sets it, and it changes only through setExceptionCode.
 */
package com.samsung.android.authfw.common.appupdate;

final class SPassException extends Exception {
    public static final int SPASS_EXCEPTION_NO_ACCOUNT = 4;
    public static final int SPASS_EXCEPTION_NO_DVCID = 3;
    public static final int SPASS_EXCEPTION_NO_ERROR = -1;
    public static final int SPASS_EXCEPTION_NO_MCC = 1;
    public static final int SPASS_EXCEPTION_NO_USRID = 2;
    private static final String TAG = SPassException.class.getSimpleName();
    protected int mExceptionCode = -1;

    public SPassException() {
        super();
    }

    public SPassException(String detailMessage) {
        super(detailMessage);
    }

    public SPassException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SPassException(Throwable throwable) {
        super(throwable);
    }

    public int getExceptionCode() {
        return this.mExceptionCode;
    }

    public void setExceptionCode(int errorCode) {
        this.mExceptionCode = errorCode;
    }
}
