package com.samsung.android.authfw.sdk.pass.message;

/**
 * A pass message: a JSON object that checks its own fields. Each class builds through its Builder,
 * whose build() validates the result, and its fromJson validates what Gson read.
 */
public interface Message {

    String toJson();

    /** Throws IllegalArgumentException when a field is invalid. */
    void validate();

    interface Builder<T extends Message> {
        T build();
    }
}
