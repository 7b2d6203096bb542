/*
 * Keeps one Gson instance, built once in a static initializer, that the messages' toJson and
 * fromJson methods share.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class GsonHelper {

    private static final Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        // HTML characters are written as they are, not escaped
        builder.disableHtmlEscaping();
        gson = builder.create();
    }

    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Message message) {
        return gson.toJson(message);
    }

    public static <T extends Message> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * This overload takes a Type, so generic targets such as a parameterized list can be read. It
     * is not limited to Message.
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
