/*
 * Holds one offline-mode policy (format version, policy type, use count, issue time and expiry
 * time) that is either parsed from JSON by fromJson or put together through Builder. Both paths
 * end in validate(), so an instance handed out by either one has passed every check. validate()
 * accepts only version 1, a policy type that OfflinePolicy.contains recognises, a count of at most
 * 1000, and an expiry later than the issue time by no more than 30 days. toJson and toString both
 * serialize through GsonHelper.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

class OfflineModePolicy implements Message {

    /** max count accepted by validate() */
    public static final int POLICY_MAX_COUNTS = 1000;

    /** max duration between issued and expired time (30 days) */
    public static final long POLICY_MAX_DURATION_MS = 1000L * 60 * 60 * 24 * 30L;

    /** only supported policy format version */
    public static final int POLICY_VERSION = 1;

    private final Integer version;
    private final Integer policyType;
    private final Integer count;
    private final Long issuedMillis;
    private final Long expiredMillis;

    private OfflineModePolicy(Builder builder) {
        version = builder.version;
        policyType = builder.policyType;
        count = builder.count;
        issuedMillis = builder.issuedMillis;
        expiredMillis = builder.expiredMillis;
    }

    /**
     * Deserializes {@code JSON} into an instance of this class
     *
     * @param jsonString JSON as String to deserialize
     * @return an instance of this class
     * @throws IllegalArgumentException if the specified {@code JSON} is malformed or any of the mandatory fields are missing.
     */
    public static OfflineModePolicy fromJson(String jsonString) {
        OfflineModePolicy policy;
        // Every parse failure listed below is rethrown as IllegalArgumentException, so callers
        // only have to handle the one exception type that the Javadoc promises.
        try {
            policy = GsonHelper.getGson().fromJson(jsonString, OfflineModePolicy.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // A null result from Gson becomes the same exception type here instead of leaking a null
        // to the caller.
        if (policy == null) {
            throw new IllegalArgumentException("policy is null");
        }
        policy.validate();
        return policy;
    }

    /**
     * Arguments are primitives, so none of the five fields can be null; build() still runs the
     * range checks.
     */
    public static Builder newBuilder(int version, int policyType, int count, long issuedMillis, long expiredMillis) {
        return new Builder(version, policyType, count, issuedMillis, expiredMillis);
    }

    public Integer getCount() {
        return count;
    }

    public Long getExpiredMillis() {
        return expiredMillis;
    }

    public Long getIssuedMillis() {
        return issuedMillis;
    }

    public Integer getPolicyType() {
        return policyType;
    }

    public Integer getVersion() {
        return version;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /**
     * Returns a JSON representation of this class instance
     *
     * @return a JSON representation of this class instance
     */
    @Override
    public String toString() {
        return toJson();
    }

    /**
     *  @see Message#validate()
     */
    @Override
    public void validate() {
        // Checks run in a fixed order and only the first failure is reported. count is only
        // bounded from above, so 0 and negative values pass. Example: issued 0 and expired
        // 2,592,000,000 passes because the gap equals the maximum, expired 2,592,000,001 fails,
        // and equal times fail because of the >= test.
        if (version == null || POLICY_VERSION != version) {
            throw new IllegalArgumentException("version is invalid" + " : " + version);
        } else if (policyType == null || !OfflinePolicy.contains(policyType)) {
            throw new IllegalArgumentException("policyType is null");
        } else if (count == null || POLICY_MAX_COUNTS < count) {
            throw new IllegalArgumentException("count is invalid" + " : " + count);
        } else if (issuedMillis == null) {
            throw new IllegalArgumentException("issuedMillis is null");
        } else if (expiredMillis == null) {
            throw new IllegalArgumentException("expiredMillis is null");
        } else if (issuedMillis >= expiredMillis || expiredMillis - issuedMillis > POLICY_MAX_DURATION_MS) {
            throw new IllegalArgumentException("expiredMillis is invalid");
        }
    }

    public static final class Builder implements Message.Builder {

        private final Integer count;
        private final Long expiredMillis;
        private final Long issuedMillis;
        private final Integer policyType;
        private final Integer version;

        public Builder(int version, int policyType, int count, long issuedMillis, long expiredMillis) {
            this.version = version;
            this.policyType = policyType;
            this.count = count;
            this.issuedMillis = issuedMillis;
            this.expiredMillis = expiredMillis;
        }

        @Override
        public Message build() {
            OfflineModePolicy offlineModePolicy = new OfflineModePolicy(this);
            offlineModePolicy.validate();
            return offlineModePolicy;
        }
    }
}
