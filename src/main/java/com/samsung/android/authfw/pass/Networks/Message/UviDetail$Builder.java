package com.samsung.android.authfw.pass.Networks.Message;
import com.sec.android.fido.uaf.message.Message;


/**
 * Holds both timestamps until build; the constructor takes them as given.
 */
public final class UviDetail$Builder implements Message.Builder {

    String uviRecentDatetimeUTC;
    String uviRegDatetimeUTC;

    public UviDetail$Builder(String uviRecentDatetimeUTC, String uviRegDatetimeUTC) {
        this.uviRecentDatetimeUTC = uviRecentDatetimeUTC;
        this.uviRegDatetimeUTC = uviRegDatetimeUTC;
    }

    @Override
    public UviDetail build() {
        // Every object returned from build has been through validate.
        UviDetail uviDetail = new UviDetail(this);
        uviDetail.validate();
        return uviDetail;
    }
}
