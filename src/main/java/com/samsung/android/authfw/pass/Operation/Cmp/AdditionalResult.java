/*
 * Holds an optional subject DN and error message that Gson can serialize to JSON and read back.
 * Instances come either from Builder.build or from fromJson, and both paths run validate, which
 * rejects an object whose two fields are both null. The public constructors that take an int
 * ignore that argument and only forward to the private constructors.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.authfw.pass.common.args.Arguments;
import com.samsung.android.authfw.pass.common.args.JsonHelper;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.lang.reflect.Type;

public class AdditionalResult implements Arguments {
    private String SubjectDN = null;
    private String ErrorMessage = null;

    /**
     * The int argument is ignored; the private constructor copies both fields out of the builder.
     */
    public AdditionalResult(Builder builder, int i) {
        this(builder);
    }

    public static final class Builder implements Arguments.Builder {
        private String ErrorMessage = null;
        private String SubjectDN = null;

        /**
         * These static accessors let the outer class's private constructor read the builder's
         * private fields.
         */
        public static String getErrorMessage(Builder builder) {
            return builder.ErrorMessage;
        }

        public static String getSubjectDN(Builder builder) {
            return builder.SubjectDN;
        }

        public Builder(int i) {
            this();
        }

        private Builder() {
        }

        @Override // com.samsung.android.authfw.pass.common.args.Arguments.Builder
        public AdditionalResult build() {
            AdditionalResult additionalResult = new AdditionalResult(this, 0);
            additionalResult.validate();
            return additionalResult;
        }

        public Builder setSubjectDn(String subjectDn) {
            this.SubjectDN = subjectDn;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            this.ErrorMessage = errorMessage;
            return this;
        }
    }

    private AdditionalResult(Builder builder) {
        this.SubjectDN = Builder.getSubjectDN(builder);
        this.ErrorMessage = Builder.getErrorMessage(builder);
    }

    /**
     * Any of the listed parse failures is rethrown as IllegalArgumentException that wraps the
     * cause. A null parse result is returned as is, without validation.
     */
    public static AdditionalResult fromJson(String str) {
        AdditionalResult additionalResult;
        try {
            additionalResult = (AdditionalResult) GsonHelper.fromJson(str, (Type) AdditionalResult.class);
        } catch (JsonSyntaxException | ClassCastException | NullPointerException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        if (additionalResult != null) {
            additionalResult.validate();
        }
        return additionalResult;
    }

    public static Builder newBuilder() {
        return new Builder(0);
    }

    @Override // com.samsung.android.authfw.pass.common.args.Arguments
    public String toJson() {
        return JsonHelper.getGson().toJson(this);
    }

    @Override // com.samsung.android.authfw.pass.common.args.Arguments
    public void validate() {
        // One non-null field is enough to pass; only the case with both fields null throws.
        if (this.SubjectDN == null && this.ErrorMessage == null) {
            throw new IllegalStateException("data is null");
        }
    }
}
