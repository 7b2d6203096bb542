/*
 * Represents one extension entry: an id, base64url-encoded data, and a flag telling the receiver
 * whether to fail on an extension it does not recognize. All three values are required, and both
 * Builder.build() and fromJson run validate before returning an instance. The flag is stored
 * boxed, so a parse that leaves it unset shows up as null and is rejected. The builder only
 * accepts a primitive value.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class Extension implements Message {

    //---------------------- Members ----------------------//

    private final String id;

    private final String data;

    private final Boolean fail_if_unknown;


    //---------------------- Constructors ----------------------//

    private Extension(Builder builder) {
        id = builder.id;
        data = builder.data;
        fail_if_unknown = builder.fail_if_unknown;
    }


    //---------------------- Static Factory Constructors ----------------------//

    public static Extension fromJson(final String json) {
        Extension ext;
        try {
            ext = GsonHelper.fromJson(json, Extension.class);
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkArgument(ext != null, "gson.fromJson() return NULL");
        // Parsing bypasses the builder, so validate is the only check applied to JSON input.
        ext.validate();
        return ext;
    }


    //---------------------- Builder constructors ----------------------//

    public static Builder newBuilder(String id, String data,
                                     boolean fail_if_unknown) {
        return new Builder(id, data, fail_if_unknown);
    }


    //---------------------- Getters ----------------------//

    public String getData() {
        return data;
    }

    /**
     * Unboxes the stored Boolean; validate guarantees it is non-null on every instance this class
     * returns.
     */
    public boolean getFailIfUnknown() {
        return fail_if_unknown;
    }

    public String getId() {
        return id;
    }


    //---------------------- Implementations ----------------------//

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return  "Extension{" +
                "id='" + id + '\'' +
                ", data='" + data + '\'' +
                ", fail_if_unknown=" + fail_if_unknown +
                '}';
    }

    @Override
    public void validate() {
        Preconditions.checkState(id != null, "id is NULL");
        // Empty ids fail here with IllegalStateException, so the range check that follows can only
        // fail for ids longer than 32 characters. For example, a 33-character id gives
        // IllegalArgumentException.
        Preconditions.checkState(!id.isEmpty(), "id is EMPTY");

        // id length must be within [1, 32]
        Preconditions.checkArgument(Range.closed(Integer.valueOf(1), Integer.valueOf(32)).contains(Integer.valueOf(id.length())),
                "Length of id is invalid(cur:%s, max:32)",
                new Object[]{Integer.valueOf(id.length())});

        Preconditions.checkState(data != null, "data is NULL");
        try {
            // Only the encoding is checked and the decoded bytes are discarded; a failure is
            // rethrown as IllegalStateException.
            BaseEncoding.base64Url().decode(data);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("data is NOT encoded as base64url");
        }

        // The flag can be null only through fromJson, since the builder takes a primitive boolean.
        Preconditions.checkState(fail_if_unknown != null, "fail_if_unknown is NULL");
    }


    //---------------------- Nested Builder classes ----------------------//

    public static final class Builder implements Message.Builder {

        private String id;

        private String data;

        private Boolean fail_if_unknown;


        private Builder(String id, String data, boolean fail_if_unknown) {
            this.id = id;
            this.data = data;
            // The primitive argument is autoboxed, so a built Extension always has a non-null
            // flag.
            this.fail_if_unknown = fail_if_unknown;
        }


        @Override
        public Extension build() {
            Extension ext = new Extension(this);
            ext.validate();
            return ext;
        }
    }
}
