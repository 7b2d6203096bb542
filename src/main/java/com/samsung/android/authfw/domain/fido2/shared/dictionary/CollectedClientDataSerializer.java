/*
 * Plugs CollectedClientData into Gson, forwarding the object, type and context unchanged to its
 * static serialize. The cast throws ClassCastException for any other object.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class CollectedClientDataSerializer implements JsonSerializer {
    @Override
    public final JsonElement serialize(Object obj, Type type, JsonSerializationContext jsonSerializationContext) {
        return CollectedClientData.serialize((CollectedClientData) obj, type, jsonSerializationContext);
    }
}
