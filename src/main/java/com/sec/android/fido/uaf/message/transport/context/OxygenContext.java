/*
 * Groups a list of ContextData entries under an identifier that ContextId must contain. build and
 * fromJson both run validate. validate checks the id and the list, then validates each ContextData
 * in turn, so an error in any nested entry or its Version fails the whole object.
 */
package com.sec.android.fido.uaf.message.transport.context;

import android.support.v4.media.session.Checks;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class OxygenContext implements Message {
    private final String            id;
    private final List<ContextData> data;

    private OxygenContext(Builder builder) {
        this.id = builder.id;
        this.data = builder.data;
    }

    public static OxygenContext fromJson(String str) {
        OxygenContext oxygenContext = null;

        try {
            oxygenContext = GsonHelper.fromJson(str, OxygenContext.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        Checks.checkArgument("gson.fromJson() return NULL", (null != oxygenContext));
        oxygenContext.validate();

        return oxygenContext;
    }

    public static Builder newBuilder(String id, List<ContextData> data) {
        return new Builder(id, data);
    }

    /**
     * Copies the list into an immutable list so callers cannot change the stored data; validate
     * has required the list to be non-null.
     */
    public List<ContextData> getDataList() {
        return ImmutableList.copyOf(data);
    }

    public String getId() {
        return id;
    }

    @Override
    public String toJson() {
        return GsonHelper.getGson().toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("OxygenContext{");
        sb.append("id='").append(id).append('\'');
        sb.append(", data=").append(data);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Both null checks run before either isEmpty call, so a null id or null list fails its own
     * check rather than being dereferenced. The id must then be a known ContextId: "LOCATION"
     * passes, "" fails as empty, and "location" fails as unknown because matching is exact.
     */
    @Override
    public void validate() {
        Checks.checkArgument((null != id), "id is NULL");
        Checks.checkArgument((null != data), "data is NULL");
        Checks.checkArgument((!id.isEmpty()), "id is EMPTY");
        Checks.checkArgument((!data.isEmpty()), "data is EMPTY");
        Checks.checkArgument(ContextId.contains(id), "id is NOT ContextId");

        for (ContextData contextData : data) {
            Checks.checkArgument((null != contextData), "data has NULL");
            contextData.validate();
        }
    }

    public static final class Builder implements Message.Builder {
        private String            id;
        private List<ContextData> data;

        private Builder(String id, List<ContextData> dataList) {
            this.id = id;

            // A null list stays null, so validate reports it as null. Otherwise the list is
            // copied, detaching it from the caller's list.
            if (null != dataList) {
                this.data = new ArrayList<>(dataList);    // NOSONAR
            }
        }

        @Override
        public OxygenContext build() {
            OxygenContext o2Context = new OxygenContext(this);
            o2Context.validate();
            return o2Context;
        }
    }
}
