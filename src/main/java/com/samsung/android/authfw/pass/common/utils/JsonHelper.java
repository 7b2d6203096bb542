/*
 * Wraps one Gson instance, built once with HTML escaping off, so callers of these helpers share
 * the same settings.
 */
package com.samsung.android.authfw.pass.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.authfw.sdk.pass.message.Message;

import java.lang.reflect.Type;

public class JsonHelper {
    private static final Gson gson;

    static {
        gson = new GsonBuilder().disableHtmlEscaping().create();
    }

    public static Gson getGson() {
        return gson;
    }

    public static String toJson(Message msg) {
        return gson.toJson(msg);
    }

    public static <T extends Message> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    /**
     * Use this overload for generic targets such as a list type, whose element type a Class cannot
     * carry.
     */
    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
