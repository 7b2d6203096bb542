/*
 * Bundles audit data for a partner authentication event: an event id, a service business code and
 * three nested detail messages, LocationDetail, TimezoneDetail and UviDetail. Objects are created
 * only through newBuilder and the Builder, and build() runs validate, which requires the code and
 * all three details to be non-null. Nothing here parses JSON into this type. toJson writes the
 * nested details as JSON objects through the shared Gson.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class PartnerAuditSupport implements Message {
    /**
     * A primitive long, so it always holds a value and validate does not check it.
     */
    private final long fwAuthEventId;
    private final String svcBizCode;
    private final LocationDetail locationDetail;
    private final TimezoneDetail timezoneDetail;
    private final UviDetail uviDetail;

    public static final class Builder implements Message.Builder {
        private long fwAuthEventId;
        private LocationDetail locationDetail;
        private String svcBizCode;
        private TimezoneDetail timezoneDetail;
        private UviDetail uviDetail;

        /**
         * Every field is set at once in this constructor, and build() is the only way on to a
         * PartnerAuditSupport.
         */
        public Builder(long fwAuthEventId, String svcBizCode, LocationDetail locationDetail, TimezoneDetail timezoneDetail, UviDetail uviDetail) {
            this.fwAuthEventId = fwAuthEventId;
            this.svcBizCode = svcBizCode;
            this.locationDetail = locationDetail;
            this.timezoneDetail = timezoneDetail;
            this.uviDetail = uviDetail;
        }

        @Override
        public PartnerAuditSupport build() {
            PartnerAuditSupport ret = new PartnerAuditSupport(this);
            ret.validate();
            return ret;
        }
    }

    private PartnerAuditSupport(Builder builder) {
        this.fwAuthEventId = builder.fwAuthEventId;
        this.svcBizCode = builder.svcBizCode;
        this.locationDetail = builder.locationDetail;
        this.timezoneDetail = builder.timezoneDetail;
        this.uviDetail = builder.uviDetail;
    }

    public static Builder newBuilder(long fwAuthEventId, String svcBizCode, LocationDetail locationDetail, TimezoneDetail timezoneDetail, UviDetail uviDetail) {
        return new Builder(fwAuthEventId, svcBizCode, locationDetail, timezoneDetail, uviDetail);
    }

    public long getFwAuthEventId() {
        return this.fwAuthEventId;
    }

    public LocationDetail getLocationDetail() {
        return this.locationDetail;
    }

    public String getSvcBizCode() {
        return this.svcBizCode;
    }

    public TimezoneDetail getTimezoneDetail() {
        return this.timezoneDetail;
    }

    public UviDetail getUviDetail() {
        return this.uviDetail;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PartnerAuditSupport{");
        sb.append("fwAuthEventId = " + this.fwAuthEventId);
        sb.append(", svcBizCode = " + this.svcBizCode);
        // Calls toString on each detail directly, which relies on validate having ensured that all
        // three are non-null. TimezoneDetail and UviDetail return their JSON, so the result embeds
        // JSON fragments.
        sb.append(", locationDetail = " + this.locationDetail.toString());
        sb.append(", timezoneDetail = " + this.timezoneDetail.toString());
        sb.append(", uviDetail = " + this.uviDetail.toString());
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void validate() {
        // Only null is rejected, so an empty svcBizCode passes.
        Checks.checkArgument("Service biz code is null", this.svcBizCode != null);
        Checks.checkArgument("Location detail is null", this.locationDetail != null);
        Checks.checkArgument("timezone detail is null", this.timezoneDetail != null);
        Checks.checkArgument("uvi detail is null", this.uviDetail != null);
    }
}
