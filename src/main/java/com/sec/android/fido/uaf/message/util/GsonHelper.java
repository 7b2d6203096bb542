/*
 * Holds one Gson, built once in the static block with HTML escaping off, and routes all Message
 * JSON conversion through it.
 */
package com.sec.android.fido.uaf.message.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sec.android.fido.uaf.message.Message;

import java.lang.reflect.Type;

public class GsonHelper {
    private static final Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gson = gsonBuilder.create();
    }

    public static <T extends Message> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        // Unchecked cast: if T does not match typeOfT, the ClassCastException appears at the
        // caller's assignment.
        return (T) gson.fromJson(json, typeOfT);
    }

    /**
     * Every caller shares this one instance.
     */
    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Message message) {
        return gson.toJson(message);
    }
}
