package com.sec.android.fido.uaf.message.internal;

import com.b.b.f;

/**
 * All subclasses share the one static f instance. Each subclass supplies its own validate.
 */
public abstract class Message {

    protected static final f gson = new f();

    abstract public void    validate();

    public String           toJson() {
        return gson.a(this);
    }

    /**
     * Builder for abstract builder
     */
    abstract public static class Builder {

        abstract public Message build();
    }
}
