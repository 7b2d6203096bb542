package com.samsung.android.authfw.domain.common.shared.json;

import c1.k_2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.authfw.domain.common.shared.message.MessageWithSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Optional;
import java.util.TreeMap;

import k1.f_2;
import k1.j_2;
import k1.s_2;

import y7.e_2;
import y7.i_2;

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
        builder.i = false;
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

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(e_2 defaultConstructorMarker) {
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
            i_2.f("classOfT", classOfT);
            Optional<T> result;
            try {
                // A null parse result makes Optional.of throw NullPointerException. The catch
                // turns that into an empty result as well.
                result = Optional.of(gson.b(classOfT, json));
                i_2.c(result);
            } catch (Exception e) {
                result = Optional.empty();
                i_2.c(result);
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
            i_2.f("typeOfT", typeOfT);
            Optional<T> result;
            try {
                // Gson returns null for a null or empty string. Optional.of then throws and the
                // catch below returns empty.
                result = Optional.of(gson.fromJson(json, typeOfT));
                i_2.c(result);
            } catch (Exception e) {
                result = Optional.empty();
                i_2.c(result);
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
            // Serializes with Gson, reads the text back into a TreeMap, then serializes again, so
            // top-level keys come out sorted. For example {"b":1,"a":2} becomes {"a":2,"b":1}.
            try {
                Optional<String> result;
                // A null object gives empty without touching Gson.
                if (obj == null) {
                    result = Optional.empty();
                    i_2.c(result);
                } else {
                    final String json = gson.toJson(obj);
                    final s_2 mapper = new s_2(null);
                    // Raw TreeMap class. The generic arguments are erased, so they do not limit
                    // the value types read back.
                    final Class mapType = new TreeMap<String, String>().getClass();
                    if (json == null) {
                        throw new IllegalArgumentException("argument \"content\" is null");
                    }
                    final f_2 valueType = mapper.b.j(mapType);
                    Object readValue;
                    try {
                        readValue = mapper.c(mapper.a.F0(json), valueType);
                    } catch (k_2 e) {
                        throw e;
                    } catch (IOException e) {
                        throw j_2.e(e);
                    }
                    i_2.e("readValue(...)", readValue);
                    // The sorted map is what gets written, not the first Gson output.
                    result = Optional.ofNullable(gson.toJson((TreeMap) readValue));
                    i_2.c(result);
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
            i_2.c(result);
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
