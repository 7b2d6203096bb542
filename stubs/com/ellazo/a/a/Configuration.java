// Stand-in for the ellazo security library's configuration (package com.ellazo.a.a), which no
// registry serves: the algorithms that an installed configuration names. None is installed here, so
// getInstalled() is null and the CMP client keeps its own defaults.
package com.ellazo.a.a;

public class Configuration {
    private static Configuration installed;

    private final Section crypto;

    public Configuration(String cipher, String signature, String digest) {
        crypto = new Section(cipher, signature, digest);
    }

    /** The installed configuration, or null. */
    public static Configuration getInstalled() {
        return installed;
    }

    public static void install(Configuration configuration) {
        installed = configuration;
    }

    /** The crypto section. */
    public Section getCryptoSection() {
        return crypto;
    }

    public static final class Section {
        private final Value cipher;
        private final Value signature;
        private final Value digest;

        Section(String cipher, String signature, String digest) {
            this.cipher = new Value(cipher);
            this.signature = new Value(signature);
            this.digest = new Value(digest);
        }

        /** The symmetric cipher transformation. */
        public Value getCipher() {
            return cipher;
        }

        /** The signature algorithm. */
        public Value getSignature() {
            return signature;
        }

        /** The digest algorithm. */
        public Value getDigest() {
            return digest;
        }
    }

    public static final class Value {
        private final String value;

        Value(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
