/*
 * Keeps one Gson instance that every argument class uses for both parsing and writing JSON, so all
 * of them share the same settings.
 */
package com.samsung.android.authfw.pass.common.args;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonHelper {

    private static final Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        gson = builder.create();
    }

    public static <T extends Arguments> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Arguments data) {
        return gson.toJson(data);
    }
}
