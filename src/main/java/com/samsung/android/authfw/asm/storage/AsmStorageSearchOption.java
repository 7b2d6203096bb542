/*
 * Describes the shape of a record search: an optional order code, group code and row limit, each
 * null when unset. The codes are short constants from OrderBy and GroupBy, and build() checks them
 * against the allowed sets. The SQLite storage later maps each code to SQL text and turns the
 * limit into a LIMIT string.
 */
package com.samsung.android.authfw.asm.storage;

import android.support.v4.media.session.Checks;

import java.util.HashSet;
import java.util.Set;

public class AsmStorageSearchOption {
    /**
     * The allowed codes are filled once in the static block. A new constant must be added both
     * here and to the SQLite storage's mapping: if it is missing here build() rejects it, and if
     * it is missing there the search throws.
     */
    private static Set<Short> sOrderBys = new HashSet<Short>();
    private static Set<Short> sGroupBys = new HashSet<>();

    static {
        sOrderBys.add(OrderBy.OPTION_ORDER_BY_TIMESTAMP_DESC);
        sOrderBys.add(OrderBy.OPTION_ORDER_BY_APPID_ASC);
        sGroupBys.add(GroupBy.OPTION_GROUP_BY_APPID);
    }

    private Short mOptionOrderBy;
    private Short mOptionGroupBy;
    /**
     * No range check is applied; the storage passes the value on as the LIMIT text.
     */
    private Short mOptionLimit;

    private AsmStorageSearchOption(final Builder builder) {
        this.mOptionOrderBy = Builder.getOptionOrderBy2(builder);
        this.mOptionGroupBy = Builder.getOptionGroupBy2(builder);
        this.mOptionLimit = Builder.getOptionLimit2(builder);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public Short getOptionGroupBy() {
        return mOptionGroupBy;
    }

    public Short getOptionLimit() {
        return mOptionLimit;
    }

    public Short getOptionOrderBy() {
        return mOptionOrderBy;
    }

    @Override
    public String toString() {
        return "AsmStorageSearchOption { mOptionOrderBy = " + mOptionOrderBy
                + ", mOptionGroupBy = " + mOptionGroupBy
                + ", mOptionLimit = " + mOptionLimit
                + " }";
    }

    /**
     * Rejects unknown codes, so an order code of 3, which is not in sOrderBys, fails here, while
     * null codes pass. The limit is not checked.
     */
    public void validate() {
        if (mOptionOrderBy != null) {
            Checks.checkArgument(sOrderBys.contains(mOptionOrderBy), "mOptionOrderBy is INVALID");
        }
        if (mOptionGroupBy != null) {
            Checks.checkArgument(sGroupBys.contains(mOptionGroupBy), "mOptionGroupBy is INVALID");
        }
    }

    public static final class Builder {
        private Short mOptionOrderBy;
        private Short mOptionGroupBy;
        private Short mOptionLimit;

        private Builder() {
            this.mOptionOrderBy = null;
            this.mOptionGroupBy = null;
            this.mOptionLimit = null;
        }

        private static Short getOptionGroupBy2(final Builder builder) {
            return builder.mOptionGroupBy;
        }

        private static Short getOptionLimit2(final Builder builder) {
            return builder.mOptionLimit;
        }

        private static Short getOptionOrderBy2(final Builder builder) {
            return builder.mOptionOrderBy;
        }

        public AsmStorageSearchOption build() {
            final AsmStorageSearchOption searchOption = new AsmStorageSearchOption(this);
            searchOption.validate();
            return searchOption;
        }

        /**
         * The setter takes a primitive short, so once it is called the value cannot be null; not
         * calling it is the only way to leave the field unset.
         */
        public Builder setOptionGroupBy(final short mOptionGroupBy) {
            this.mOptionGroupBy = mOptionGroupBy;
            return this;
        }

        public Builder setOptionLimit(final short mOptionLimit) {
            this.mOptionLimit = mOptionLimit;
            return this;
        }

        public Builder setOptionOrderBy(final short mOptionOrderBy) {
            this.mOptionOrderBy = mOptionOrderBy;
            return this;
        }
    }

    /**
     * GroupBy and OrderBy codes both start at 1 and share values, so a code's meaning depends only
     * on which setter received it.
     */
    public static final class GroupBy {
        public static final short OPTION_GROUP_BY_APPID = (short)1;
    }

    public static final class OrderBy {
        public static final short OPTION_ORDER_BY_TIMESTAMP_DESC = (short)1;
        public static final short OPTION_ORDER_BY_APPID_ASC = (short)2;
    }
}
