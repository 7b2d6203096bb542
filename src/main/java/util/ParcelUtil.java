package util;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

/**
 * Looks up a provider's implementation class for a service ("Cipher", "Signature", "MessageDigest"...)
 * from its registered properties, aliases included.
 */
public final class ParcelUtil {
    private ParcelUtil() {
    }

    /** The class name the provider registers for the Cipher transformation, or null. */
    public static String lookupClassName(String transformation, Provider provider) throws NoSuchAlgorithmException {
        if (provider == null) {
            throw new NoSuchAlgorithmException("no provider for " + transformation);
        }
        return className("Cipher", transformation, provider);
    }

    /** A new instance of the provider's implementation, in element 0, with the provider in element 1. */
    public static Object[] getImplementation(String type, String algorithm, Provider provider) {
        return new Object[] {newInstance(type, algorithm, provider), provider};
    }

    /** A new instance of the provider's implementation of type.algorithm, or null when it has none. */
    public static Object newInstance(String type, String algorithm, Provider provider) {
        String name = className(type, algorithm, provider);
        if (name == null) {
            return null;
        }
        try {
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    private static String className(String type, String algorithm, Provider provider) {
        String name = provider.getProperty(type + "." + algorithm);
        if (name == null) {
            String alias = provider.getProperty("Alg.Alias." + type + "." + algorithm);
            if (alias != null) {
                name = provider.getProperty(type + "." + alias);
            }
        }
        return name;
    }
}
