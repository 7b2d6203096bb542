package com.quaberex.cmp.client.util;

/**
 * Loads the key-store specific crypto engines (HSM, GPKI, TZ...) by class name; an engine whose
 * class is not in the program is no engine.
 */
public final class PluginLoader {
    private PluginLoader() {
    }

    public static boolean isAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /** A new engine of the class for the algorithm, or null when the class or its constructor is missing. */
    public static Object createInstance(String className, String algorithm) {
        try {
            return Class.forName(className).getConstructor(String.class).newInstance(algorithm);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
