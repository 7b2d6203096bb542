/*
 * Abstract base for messages that validate themselves and serialize to JSON through one Gson
 * instance shared by every subclass.
 */
package com.sec.android.fido.uaf.message.internal;

import com.google.gson.Gson;

public abstract class Message {

    protected static final Gson gson = new Gson();

    abstract public void    validate();

    public String           toJson() {
        // this is the runtime subclass instance, so the shared Gson serializes that subclass's
        // fields.
        return gson.toJson(this);
    }

    /**
     * Builder for abstract builder
     */
    abstract public static class Builder {

        abstract public Message build();
    }
}
