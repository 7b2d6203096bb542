package com.samsung.android.authfw.pass.common.utils;

import com.b.b.f;
import com.b.b.g;
import com.samsung.android.authfw.pass.common.message.Message;

import java.lang.reflect.Type;

/**
 * Holds one shared instance that is built once in the static initializer, and every method here
 * delegates to it.
 */
public class JsonHelper {
    private static final f gson;

    static {
        gson = new g().a().b();
    }

    public static f getGson() {
        return gson;
    }

    public static String toJson(Message msg) {
        return gson.a((Object) msg);
    }

    public static <T extends Message> T fromJson(String json, Class<T> classOfT) {
        return (T) gson.a(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.a(json, typeOfT);
    }
}
