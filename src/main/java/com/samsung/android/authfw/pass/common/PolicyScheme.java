/*
 * Builds and checks a key policy value in which the 2 bit selects a continuous key type and the 4
 * bit a permissive key mode, while a clear bit means the full type or enforcing mode. Callers
 * start from newBuilder, set flags and call build, which runs validate before returning. Only the
 * MASK_ constants are registered by reflection at class load, so contains and stringValueOf work
 * with those two masks and not with the SCHEME_ names.
 */
package com.samsung.android.authfw.pass.common;

import com.google.common.base.Joiner;
import com.samsung.android.authfw.common.PSLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PolicyScheme {
    public static final int SCHEME_DEFAULT = 0;
    public static final int SCHEME_KEY_TYPE_FULL = 0;
    public static final int SCHEME_KEY_TYPE_CONTINUOUS = 2;
    public static final int SCHEME_KEY_MODE_ENFORCING = 0;
    public static final int SCHEME_KEY_MODE_PERMISSIVE = 4;
    public static final int MASK_KEY_TYPE_POLICY = 2;
    public static final int MASK_KEY_MODE_POLICY = 4;
    private static final String TAG = PolicyScheme.class.getSimpleName();

    /**
     * Filled with 2 to "MASK_KEY_TYPE_POLICY" and 4 to "MASK_KEY_MODE_POLICY". It is declared
     * above the static block so that it exists when the block runs.
     */
    private final static Map<Integer, String> sMaskCodes = new HashMap<>();

    static {
        generateNameMap(sMaskCodes, "MASK_");
    }

    private final Integer policy;

    private PolicyScheme(Builder builder) {

        this.policy = builder.policy;
    }

    private static void generateNameMap(Map<Integer, String> map, String prefix) {
        if (prefix == null) {
            return;
        }

        Field[] fields = PolicyScheme.class.getFields();

        for (Field field : fields) {
            if (field.getName().startsWith(prefix)) {
                try {
                    map.put(field.getInt(null), field.getName());
                } catch (Exception ex) {
                    PSLog.e(TAG, "generateNameMap: failed ");
                }
            }
        }
    }

    public static boolean contains(int value) {
        int min = Integer.MAX_VALUE;
        int mask = 0;
        boolean result = false;

        if (value < 0) {
            return result;
        }

        if (value == 0) {
            return true;
        }

        // With masks 2 and 4, min is 2 and mask is 6, so any value from 2 to 6 passes, while 1 and
        // 7 fail.
        for (int item : sMaskCodes.keySet()) {
            if (min > item) {
                min = item;
            }

            mask |= item;
        }

        if (mask < 0) {
            throw new IllegalArgumentException("invalid value");
        }

        if (min <= value && value <= mask) {
            result = true;
        }

        return result;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Example: 6 yields both mask names joined by "|" in HashSet order, 2 yields
     * "MASK_KEY_TYPE_POLICY", and 0 yields the empty string because no mask is zero.
     */
    public static String stringValueOf(int policy) {
        Set<String> result = new HashSet<>();

        for (int key : sMaskCodes.keySet()) {
            if ((key & policy) == key) {
                String item = sMaskCodes.get(key);

                if (item != null) {
                    result.add(item);
                }
            }
        }

        return Joiner.on("|").join(result);
    }

    public int getPolicy() {
        return this.policy;
    }

    /**
     * Run by build. Every value the builder can produce (0, 2, 4 or 6) passes both checks.
     */
    public void validate() {
        if (this.policy == null) {
            throw new IllegalArgumentException("policy is null");
        }

        if (!contains(this.policy)) {
            throw new IllegalArgumentException("policy is invalid : " + this.policy);
        }
    }

    public static final class Builder {
        /**
         * Starts at 0, which means full key type in enforcing mode. The setters only OR bits in,
         * so they can be called in any order, and repeating one has no further effect.
         */
        private Integer policy = SCHEME_DEFAULT;

        private Builder() {
            this.policy = PolicyScheme.SCHEME_DEFAULT;
        }

        public PolicyScheme build() {
            final PolicyScheme result = new PolicyScheme(this);

            result.validate();

            return result;
        }

        public Builder setKeyModePermissive() {
            this.policy |= PolicyScheme.SCHEME_KEY_MODE_PERMISSIVE;

            return this;
        }

        public Builder setKeyTypeContinuous() {
            this.policy |= PolicyScheme.SCHEME_KEY_TYPE_CONTINUOUS;

            return this;
        }
    }
}
