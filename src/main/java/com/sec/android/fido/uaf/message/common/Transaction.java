/*
 * Holds a transaction for display as an immutable, validated message: a content type, base64url
 * content, and optional PNG display characteristics. The builder takes the two mandatory strings
 * up front and the optional descriptor through a chained setter, and build validates the result;
 * fromJson fills the fields through GsonHelper and validates the same way. validate checks its own
 * strings and then calls the descriptor's validate when one is set, so a bad descriptor fails the
 * whole transaction.
 */
package com.sec.android.fido.uaf.message.common;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.metadata.statement.DisplayPngCharacteristicsDescriptor;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class Transaction implements Message {

    private final String contentType;
    private final String content;
    private final DisplayPngCharacteristicsDescriptor tcDisplayPNGCharacteristics;

    private Transaction(Transaction.Builder builder) {
        contentType                 = builder.contentType;
        content                     = builder.content;
        tcDisplayPNGCharacteristics = builder.tcDisplayPNGCharacteristics;
    }

    /**
     * Builder for <code>Transaction</code>
     */
    public static final class Builder implements Message.Builder {

        // mandatory
        private String contentType;
        private String content;
        // optional
        private DisplayPngCharacteristicsDescriptor tcDisplayPNGCharacteristics;

        private Builder(String contentType, String content) {
            this.contentType                 = contentType;
            this.content                     = content;
            // Starts as null, so a transaction built without calling the setter has no descriptor,
            // and validate skips that part.
            this.tcDisplayPNGCharacteristics = null;
        }

        /**
         * Returns the same builder so calls can be chained before build; passing null clears any
         * value set earlier.
         */
        public Builder setTcDisplayPngCharacteristics(DisplayPngCharacteristicsDescriptor tcDisplayPNGCharacteristics) {
            this.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
            return this;
        }

        @Override
        public Transaction build() {
            Transaction message = new Transaction(this);
            message.validate();
            return message;
        }
    }

    /**
     * Static method for getting the Builder object
     * 
     * Ex. Transaction.newBuilder(contentType, content).build()
     * 
     * @param contentType   Mandatory field of Transaction
     * @param content       Mandatory field of Transaction
     * @return Builder object
     */
    public static Builder newBuilder(String contentType, String content) {
        return new Transaction.Builder(contentType, content);
    }

    /**
     * Static method for getting the Transaction object
     *
     * Ex. Transaction.fromJson(msgStr)
     * 
     * @param json  JSON formatted string
     * @return      The Transaction object if succeed
     * @throws IllegalArgumentException  if the JSON cannot be parsed
     */
    public static Transaction fromJson(String json) {
        Transaction obj;
        try {
            // Gson sets the fields without going through the builder, so nothing is checked until
            // validate runs below.
            obj = GsonHelper.fromJson(json, Transaction.class);
            Preconditions.checkArgument(obj != null, "gson.fromJson() return NULL");
        } catch (JsonSyntaxException e) {
            throw new IllegalArgumentException(e);

        } catch (NullPointerException e) {
            throw new IllegalArgumentException(e);

        } catch (ClassCastException e) {
            throw new IllegalArgumentException(e);

        } catch (JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        // Runs outside the try, so an IllegalStateException from validate, or whatever the
        // descriptor's validate throws, reaches the caller unwrapped.
        obj.validate();
        return obj;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * May return null when no descriptor was set on the builder or none came from the JSON.
     */
    public DisplayPngCharacteristicsDescriptor getTcDisplayPngCharacteristics() {
        return tcDisplayPNGCharacteristics;
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        // The descriptor is left out of this text form; only the two strings appear.
        return "Transaction{" +
                "contentType='" + contentType + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public void validate() {
        // content type
        Preconditions.checkState(contentType != null, "contentType is NULL");
        Preconditions.checkState(!contentType.isEmpty(), "contentType is EMPTY");

        // content
        Preconditions.checkState(content != null, "content is NULL");
        Preconditions.checkState(!content.isEmpty(), "content is EMPTY");
        // content must be non-empty and, once passed through the base64url decoder, must give at least one byte.
        // An IllegalArgumentException from that call becomes IllegalStateException.
        try {
            // Decodes the whole content only to learn its length; the bytes themselves are not
            // kept.
            byte[] buf = BaseEncoding.base64Url().decode(content);
            // checkArgument throws IllegalArgumentException, so a failure here is caught just
            // below and reported with the base64url message rather than its own.
            Preconditions.checkArgument(buf.length >= 1, "Length of decoded content is smaller than 1(%d)", buf.length);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("content is NOT encoded as base64url");
        }

        // tcDisplayPNGCharacteristics
        if (tcDisplayPNGCharacteristics != null) {
            // Anything the descriptor's validate throws propagates unchanged from here.
            tcDisplayPNGCharacteristics.validate();
        }
    }
}
