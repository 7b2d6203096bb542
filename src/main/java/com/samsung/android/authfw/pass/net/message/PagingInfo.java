/*
 * Carries paging counters for a list result: the items in this page, the total items, the total
 * pages and the current page number. Objects come from the Builder, whose build() validates, or
 * from fromJson, which parses and validates inside a single try block. The constructor is public,
 * so an object made by calling it directly has not been through validate.
 */
package com.samsung.android.authfw.pass.net.message;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class PagingInfo implements Message {
    private final Integer count;
    private final Integer totalCount;
    private final Integer totalPages;
    private final Integer pageNum;

    public static final class Builder implements Message.Builder {
        private final Integer totalCount;
        private final Integer count;
        private final Integer pageNum;
        private final Integer totalPages;

        /**
         * Takes boxed Integers, so callers may pass null; build() is where validate catches a
         * null.
         */
        public Builder(Integer count, Integer totalCount, Integer totalPages, Integer pageNum) {
            this.count = count;
            this.totalCount = totalCount;
            this.totalPages = totalPages;
            this.pageNum = pageNum;
        }

        @Override
        public Message build() {
            PagingInfo pagingInfo = new PagingInfo(this);
            pagingInfo.validate();
            return pagingInfo;
        }
    }

    public PagingInfo(Builder builder) {
        this.count = builder.count;
        this.totalCount = builder.totalCount;
        this.totalPages = builder.totalPages;
        this.pageNum = builder.pageNum;
    }

    public static PagingInfo fromJson(String jsonStr) {
        try {
            PagingInfo ret = GsonHelper.fromJson(jsonStr, PagingInfo.class);
            // If parsing yields null, this call throws NullPointerException, and the catch below
            // turns it into IllegalArgumentException.
            ret.validate();
            return ret;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public static Builder newBuilder(Integer count, Integer totalCount, Integer totalPages, Integer pageNum) {
        return new Builder(count, totalCount, totalPages, pageNum);
    }

    /**
     * Unboxing throws NullPointerException if the field is null; objects that passed validate
     * never hold null here.
     */
    public int getCount() {
        return this.count.intValue();
    }

    public int getPageNum() {
        return this.pageNum.intValue();
    }

    public int getTotalCount() {
        return this.totalCount.intValue();
    }

    public int getTotalPages() {
        return this.totalPages.intValue();
    }

    @Override
    public String toJson() {
        // Serializes the boxed fields directly through the shared Gson.
        return GsonHelper.getGson().toJson(this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PagingInfo{");
        sb.append("count = " + this.count);
        sb.append(", totalCount = " + this.totalCount);
        sb.append(", totalPages = " + this.totalPages);
        sb.append(", pageNum = " + this.pageNum);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void validate() {
        // Only presence is checked, so a value such as pageNum 5 with totalPages 3 is accepted.
        Checks.checkArgument("count is invalid!", this.count != null);
        Checks.checkArgument("totalCount is invalid!", this.totalCount != null);
        Checks.checkArgument("totalPages is invalid!", this.totalPages != null);
        Checks.checkArgument("pageNum is invalid!", this.pageNum != null);
    }
}
