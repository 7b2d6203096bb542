/*
 * Holds an applet info reply made of a one-byte status and a two-byte version. The Builder decodes
 * these from a raw byte array, or fromJson reads them back from JSON. Both build and fromJson
 * finish with validate, which requires a positive version and a non-negative status.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class AppletInfoResponse implements Message {
    private final short version;
    private final byte status;

    public static final class Builder implements Message.Builder<AppletInfoResponse> {
        private final byte status;
        private final short version;

        // byte 0 is the status, bytes 1..2 the big-endian version
        public Builder(byte[] data) {
            // The low byte is masked with 255 to drop its sign, and the short cast keeps 16 bits.
            // For example, data {0, 1, 2} gives 0x0102 = 258, while data[1] of 0x80 or more gives
            // a negative version. The array needs at least three bytes.
            this.version = (short) (data[2] & 255 | (data[1] << 8));
            this.status = data[0];
        }

        @Override // com.samsung.android.authfw.sdk.pass.message.Message.Builder
        public AppletInfoResponse build() {
            AppletInfoResponse appletInfoResponse = new AppletInfoResponse(this);
            appletInfoResponse.validate();
            return appletInfoResponse;
        }
    }

    public AppletInfoResponse(Builder builder) {
        this.version = builder.version;
        this.status = builder.status;
    }

    public static AppletInfoResponse fromJson(String json) {
        AppletInfoResponse appletInfoResponse;
        try {
            appletInfoResponse = GsonHelper.fromJson(json, AppletInfoResponse.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Each parse failure is rethrown as IllegalArgumentException with the parse exception
            // as cause.
            throw new IllegalArgumentException(e);
        }
        appletInfoResponse.validate();
        return appletInfoResponse;
    }

    public static Builder newBuilder(byte[] data) {
        return new Builder(data);
    }

    public byte getStatus() {
        return this.status;
    }

    public short getVersion() {
        return this.version;
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override // com.samsung.android.authfw.sdk.pass.message.Message
    public void validate() {
        // status is a signed byte, so raw values 0x80 to 0xFF read as negative and fail. A version
        // of 0 fails too.
        ParcelHelper.check("applet info is invalid", this.version > 0 && this.status >= 0);
    }
}
