/*
 * Combines a list of OxygenContext entries with an RpContext held as a JSON string, and requires
 * at least one of the two. Both build and fromJson run validate. validate checks each list entry
 * and checks the string by parsing it through RpContext.fromJson, then discards the parsed object.
 * getO2ContextList returns an immutable copy, or null when no list is held.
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

public class Context implements Message {
    private final List<OxygenContext> o2Context;
    private final String              rpContext;

    private Context(Builder builder) {
        o2Context = builder.o2Context;
        rpContext = builder.rpContext;
    }

    public static Context fromJson(String str) {
        Context context = null;

        try {
            // Uses the shared Gson instance directly. Parse, null and cast errors become
            // IllegalArgumentException.
            context = GsonHelper.getGson().fromJson(str, Context.class);
        } catch (JsonSyntaxException|NullPointerException|ClassCastException|JsonIOException e) {
            throw new IllegalArgumentException(e);
        }

        Checks.checkArgument("gson.fromJson() return NULL", (null != context));
        context.validate();

        return context;
    }

    public static Builder newBuilder(List<OxygenContext> o2ContextList, String rpContextData) {
        return new Builder(o2ContextList, rpContextData);
    }

    public List<OxygenContext> getO2ContextList() {
        if (null != o2Context) return ImmutableList.copyOf(o2Context);
        return null;
    }

    public String getRpContext() {
        return rpContext;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Context{");
        sb.append("o2Context=").append(o2Context);
        sb.append(", rpContext='").append(rpContext).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Either part may be absent, but not both: a null list with a non-empty rpContext that
     * RpContext.fromJson accepts passes, while both null fails. A present list must be non-empty
     * and contain no null entries.
     */
    @Override
    public void validate() {
        Checks.checkArgument((null != o2Context || null != rpContext), "o2Context and rpContext is NULL");

        if (null != o2Context) {
            Checks.checkArgument((!o2Context.isEmpty()), "o2Context is EMPTY");

            for (OxygenContext context : o2Context) {
                Checks.checkArgument((null != context), "o2Context has NULL");
                context.validate();
            }
        }

        if (null != rpContext) {
            Checks.checkArgument((!rpContext.isEmpty()), "rpContext is EMPTY");
            // Parsing here serves only as a check. Malformed JSON raises IllegalArgumentException
            // from fromJson, and a token inside the parsed object is validated. The raw string is
            // what stays stored.
            RpContext.fromJson(rpContext);
        }
    }

    public static final class Builder implements Message.Builder {
        private List<OxygenContext> o2Context;
        private String              rpContext;

        private Builder(List<OxygenContext> o2ContextList, String rpContextData) {
            // A null list stays null, so validate treats it as absent. Otherwise it is copied, so
            // changes to the caller's list do not affect the built context.
            if (null != o2ContextList) {
                this.o2Context = new ArrayList<>(o2ContextList);     // NOSONAR
            }

            this.rpContext = rpContextData;
        }

        @Override
        public Context build() {
            Context context = new Context(this);
            context.validate();
            return context;
        }
    }
}
