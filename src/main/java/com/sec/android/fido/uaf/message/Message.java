package com.sec.android.fido.uaf.message;

/**
 * A UAF message: a JSON object that checks its own fields. Each class builds through its Builder,
 * whose build() validates the result.
 */
public interface Message {

    String toJson();

    /** Throws IllegalArgumentException or IllegalStateException when a field breaks the specification. */
    void validate();

    interface Builder {
        Message build();
    }
}
