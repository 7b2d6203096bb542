/*
 * Holds the paging counters of one whitelist server reply: the items on this page, the total
 * items, the total pages and the page number. Instances come from the Builder or from JSON, and
 * both paths run validate, which rejects any missing field with IllegalArgumentException. toJson
 * and toString write the same four fields back out.
 */
package com.samsung.android.authfw.pass.net.message;

import com.google.common.base.Preconditions;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

 public class WhiteListPageInfo implements Message {
    private final Integer count;
    private final Integer totalCount;
    private final Integer totalPages;
    private final Integer pageNum;

    /**
     * Stores the four values as given and checks none of them until build() runs.
     */
    public static final class Builder implements Message.Builder
    {
        private final Integer count;
        private final Integer totalCount;
        private final Integer totalPages;
        private final Integer pageNum;

        public Builder(Integer count, Integer totalCount, Integer totalPages, Integer pageNum) {
            this.count = count;
            this.totalCount = totalCount;
            this.totalPages = totalPages;
            this.pageNum = pageNum;
        }

        /**
         * Declared to return the Message interface, so callers cast the result to
         * WhiteListPageInfo to use the getters.
         */
        public Message build()
        {
            WhiteListPageInfo whiteListPageInfoInstance = new WhiteListPageInfo(this);
            whiteListPageInfoInstance.validate();
            return whiteListPageInfoInstance;
        }
    }

    /**
     * Copies the builder's values without validating; build() and fromJson call validate
     * afterwards.
     */
    public WhiteListPageInfo(Builder builder) {
        this.count = builder.count;
        this.totalCount = builder.totalCount;
        this.totalPages = builder.totalPages;
        this.pageNum = builder.pageNum;
    }

    /**
     * A Gson parse failure, a wrong type or a null parse result is rethrown as
     * IllegalArgumentException; a null result fails inside validate with a NullPointerException. A
     * missing field already fails validate with IllegalArgumentException, so callers only need to
     * catch that one type.
     */
    public static WhiteListPageInfo fromJson(String json) {
        try
        {
            WhiteListPageInfo returnCommand = (WhiteListPageInfo) GsonHelper.fromJson(json, (Type) WhiteListPageInfo.class);
            returnCommand.validate();
            return returnCommand;
        }
        catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException exception)
        {
            throw new IllegalArgumentException(exception);
        }
    }

    public static WhiteListPageInfo.Builder newBuilder(Integer count, Integer totalCount, Integer totalPages, Integer pageNum) {
        return new WhiteListPageInfo.Builder(count, totalCount, totalPages, pageNum);
    }

    /**
     * Each getter unboxes its Integer field, so it throws NullPointerException if the field is
     * null; validated instances rule that out.
     */
    @SuppressWarnings("unused")
    public int getCount() {
        return this.count;
    }

    @SuppressWarnings("unused")
    public int getPageNum() {
        return this.pageNum;
    }

    @SuppressWarnings("unused")
    public int getTotalCount() {
        return this.totalCount;
    }

    @SuppressWarnings("unused")
    public int getTotalPages() {
        return this.totalPages;
    }

    public String toJson()
    {
        return GsonHelper.getGson().toJson(this);
    }

    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("WhiteListPageInfo{");
        stringBuilder.append("count = ").append(this.count);
        stringBuilder.append(", totalCount = ").append(this.totalCount);
        stringBuilder.append(", totalPages = ").append(this.totalPages);
        stringBuilder.append(", pageNum = ").append(this.pageNum);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    /**
     * Checks only that each field is present, so negative or inconsistent values such as a pageNum
     * beyond totalPages still pass.
     */
    public void validate()
	{
        Preconditions.checkArgument(count != null, "count is invalid!");
        Preconditions.checkArgument(totalCount != null, "totalCount is invalid!");
        Preconditions.checkArgument(totalPages != null, "totalPages is invalid!");
        Preconditions.checkArgument(pageNum != null, "pageNum is invalid!");
    }
}
