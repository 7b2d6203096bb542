package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

/**
 * Envelope holding a UAF protocol message as raw JSON text plus optional caller data. Only
 * getOperationType parses the text.
 */
public class UafMessage implements Message
{
    private final String uafProtocolMessage;
    private final Object additionalData;

    private UafMessage(Builder builder) {
        uafProtocolMessage = builder.uafProtocolMessage;
        additionalData = builder.additionalData;
    }

    /**
     * Deserialize from a JSON text into this object.
     *
     * @param json JSON text
     * @return UafMessage object this JSON text represents
     */
    public static UafMessage fromJson(String json)
    {
        UafMessage ret;
        boolean isNotNull;
        try {
            // Gson sets the fields directly, so validate() is called to reject a missing or empty
            // uafProtocolMessage.
            ret = GsonHelper.fromJson(json, UafMessage.class);

            isNotNull = null != ret;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            throw new IllegalArgumentException(e);
        }
        Preconditions.checkState(isNotNull, "gson.fromJson() return NULL");

        ret.validate();

        return ret;
    }

    /**
     * Generate instance for {@link UafMessage}.
     *
     * @param uafProtocolMessage JSON text of a valid {@link RegistrationRequestList},
     *                           {@link RegistrationResponseList}, {@link AuthenticationRequestList}
     *                           or {@link AuthenticationResponseList}
     * @return new Builder instance
     */
    public static Builder newBuilder(String uafProtocolMessage) {
        return new Builder(uafProtocolMessage);
    }

    /**
     * Get additional data that was built with a {@link UafMessage}
     *
     * @return additional data Object
     */
    public Object getAdditionalData() {
        return additionalData;
    }

    /**
     * Get operation type included in this.uafProtocolMessage("Reg" or "Auth")
     *
     * IMPORTANT NOTE: This is NOT a validation method. It does not check whether 'uafProtocolMessage' is a
     * correct UAF message format. Only check whether it includes a 'op' field.
     *
     * @return operation type included in uafProtocolMessage("Reg" or "Auth")
     * @throws IllegalArgumentException if preconditions are not met
     */
    public String getOperationType() throws IllegalArgumentException {
        try {
            JsonParser parser = new JsonParser();

            JsonElement jsonMessagesList = parser.parse(uafProtocolMessage);

            // A top-level object or primitive is refused; only a JSON array of messages is
            // accepted.
            if (!(jsonMessagesList instanceof JsonArray)) {
                throw new IllegalStateException("Not a JSON Array: " + jsonMessagesList);
            }

            JsonArray messagesList = (JsonArray) jsonMessagesList;
            if (messagesList.size() == 0) {
                throw new IllegalArgumentException("uafProtocolMessage array is emptied");
            }

            // retrieve the first element
            JsonObject firstMessage = messagesList.get(0).getAsJsonObject();

            if (!firstMessage.has("header")) {
                throw new IllegalArgumentException("uafProtocolMessage doesn't contain 'header'");
            }

            JsonObject headerObj = (JsonObject) firstMessage.get("header");
            if (!headerObj.has("op")) {
                throw new IllegalArgumentException("uafProtocolMessage doesn't contain 'header.op'");
            }

            return headerObj.get("op").getAsString();
        } catch (JsonIOException | IllegalStateException | IllegalArgumentException | JsonSyntaxException e) {
            throw new IllegalArgumentException("Invalid uafProtocolMessage format", e);
        }
    }

    /**
     * Get UAF Protocol message JSON text
     *
     * @return JSON text of a valid UAF Protocol messages
     */
    public String getUafProtocolMessage()
    {
        return uafProtocolMessage;
    }

    @Override
    public String toJson()
    {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString()
    {
        return "UafMessage{" +
                "uafProtocolMessage='" + uafProtocolMessage + '\'' +
                ", additionalData=" + additionalData +
                '}';
    }

    @Override
    public void validate()
    {
        // Only presence is checked. Malformed JSON text passes here and surfaces later, for
        // example in getOperationType.
        boolean isNotNull = null != uafProtocolMessage;
        Preconditions.checkArgument(isNotNull, "uafProtocolMessage is NULL");

        boolean isNotEmpty = !uafProtocolMessage.isEmpty();
        Preconditions.checkArgument(isNotEmpty, "uafProtocolMessage is EMPTY");
    }

    /**
     * This builder correctly generates instance that can include additionalData
     */
    public static final class Builder implements com.sec.android.fido.uaf.message.Message.Builder
    {
        private String uafProtocolMessage;
        private Object additionalData;

        private Builder(String uafProtocolMessage) {
            this.uafProtocolMessage = uafProtocolMessage;
            // additionalData is optional and stays null unless setAdditionalData is called.
            this.additionalData = null;
        }

        /**
         * Configure additional data.
         *
         * @param additionalData additional data. This can be any Object.
         * @return configured Builder instance itself
         */
        public Builder setAdditionalData(Object additionalData) {
            // Any object is accepted without checks, and calling this again replaces the earlier
            // value.
            this.additionalData = additionalData;

            return this;
        }

        @Override
        public UafMessage build()
        {
            UafMessage ret = new UafMessage(this);
            ret.validate();

            return ret;
        }
    }
}
