package com.samsung.android.authfw.domain.common.shared.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.authfw.domain.common.shared.message.MessageWithSerializer;

import java.lang.reflect.Type;
import java.util.Optional;
import java.util.TreeMap;


import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Util functions to handle Json data.
 */
public final class JsonUtil {
    public static final Companion Companion = new Companion(null);

    private JsonUtil() {
    }

    /**
     * One Gson shared by every call and thread, configured once in the static block below.
     */
    private static final Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        gson = builder.create();
    }

    /**
     * Deserialize with the specified Json string.
     *
     * @param json   Json as input
     * @param classOfT Json is deserialized into an object of T
     * @return Deserialized object
     */
    public static final <T> Optional<T> fromJson(final String json, final Class<T> classOfT) {
        return Companion.fromJson(json, classOfT);
    }

    /**
     * Deserialize with the specified Json string.
     *
     * @param json   Json as input
     * @param typeOfT Json is deserialized into an object of typeOfT
     * @return Deserialized object
     */
    public static final <T> Optional<T> fromJson(final String json, final Type typeOfT) {
        return Companion.fromJson(json, typeOfT);
    }

    /**
     * Serializes an object of T to the specified json text.
     *
     * @param obj    object to serialize to json text
     * @return Serialized Json
     */
    public static final <T> Optional<String> toJson(final T obj) {
        return Companion.toJson(obj);
    }

    public static final <T> Optional<String> toJson(final T obj, final Gson gson) {
        return Companion.toJson(obj, gson);
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Deserialize with the specified Json string.
         *
         * @param json   Json as input
         * @param classOfT Json is deserialized into an object of T
         * @return Deserialized object
         */
        public final <T> Optional<T> fromJson(final String json, final Class<T> classOfT) {
            Intrinsics.checkNotNullParameter(classOfT, "classOfT");
            Optional<T> result;
            try {
                // A null parse result makes Optional.of throw NullPointerException. The catch
                // turns that into an empty result as well.
                result = Optional.of(gson.fromJson(json, classOfT));
                Intrinsics.checkNotNull(result);
            } catch (Exception e) {
                result = Optional.empty();
                Intrinsics.checkNotNull(result);
            }
            return result;
        }

        /**
         * Deserialize with the specified Json string.
         *
         * @param json   Json as input
         * @param typeOfT Json is deserialized into an object of typeOfT
         * @return Deserialized object
         */
        public final <T> Optional<T> fromJson(final String json, final Type typeOfT) {
            Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
            Optional<T> result;
            try {
                // Gson returns null for a null or empty string. Optional.of then throws and the
                // catch below returns empty.
                result = Optional.of(gson.fromJson(json, typeOfT));
                Intrinsics.checkNotNull(result);
            } catch (Exception e) {
                result = Optional.empty();
                Intrinsics.checkNotNull(result);
            }
            return result;
        }

        /**
         * Serializes an object of T to the specified json text, with keys in sorted order.
         *
         * @param obj object to serialize to json text
         * @return Serialized Json
         */
        public final <T> Optional<String> toJson(final T obj) {
            return toJson(obj, JsonUtil.gson);
        }

        /**
         * Same as toJson(obj), written through the given Gson.
         */
        public final <T> Optional<String> toJson(final T obj, final Gson gson) {
            // Serializes with Gson, reads the text back into a TreeMap, then serializes again, so
            // top-level keys come out sorted. For example {"b":1,"a":2} becomes {"a":2,"b":1}.
            try {
                Optional<String> result;
                // A null object gives empty without touching Gson.
                if (obj == null) {
                    result = Optional.empty();
                    Intrinsics.checkNotNull(result);
                } else {
                    final String json = gson.toJson(obj);
                    final ObjectMapper mapper = new ObjectMapper();
                    // Raw TreeMap class. The generic arguments are erased, so they do not limit
                    // the value types read back.
                    final Class mapType = new TreeMap<String, String>().getClass();
                    if (json == null) {
                        throw new IllegalArgumentException("argument \"content\" is null");
                    }
                    Object readValue;
                    try {
                        readValue = mapper.readValue(json, mapType);
                    } catch (JsonProcessingException e) {
                        throw e;
                    }
                    Intrinsics.checkNotNullExpressionValue(readValue, "readValue(...)");
                    // The sorted map is what gets written, not the first Gson output.
                    result = Optional.ofNullable(gson.toJson((TreeMap) readValue));
                    Intrinsics.checkNotNull(result);
                }
                return result;
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        /**
         * Serializes an object of T to json text in a specific order.
         * Needs a reified type, so a direct call with a non-null object throws.
         *
         * @param obj object to serialize to json text
         * @return Serialized Json
         */
        public final <T extends MessageWithSerializer> Optional<String> toOrderedJson(final T obj) {
            // Only a null argument returns normally, as empty. Any non-null argument throws before
            // anything is serialized.
            if (obj != null) {
                new GsonBuilder();
                throw new UnsupportedOperationException("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
            }
            Optional<String> result = Optional.empty();
            Intrinsics.checkNotNull(result);
            return result;
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is erased, so the original throwable is rethrown as is. The
            // RuntimeException return type only lets callers write "throw".
            throw (T) thrown;
        }
    }
}
