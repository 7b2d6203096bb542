// Stand-in for the ellazo security library's configuration (com.ellazo.a.a.a), which no registry
// serves: the algorithms that an installed configuration names. None is installed here, so a() is
// null and the CMP client keeps its own defaults.
package com.ellazo.a.a;

public class a {
    private static a installed;

    private final Section crypto;

    public a(String cipher, String signature, String digest) {
        crypto = new Section(cipher, signature, digest);
    }

    /** The installed configuration, or null. */
    public static a a() {
        return installed;
    }

    public static void a(a configuration) {
        installed = configuration;
    }

    /** The crypto section. */
    public Section b() {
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
        public Value a() {
            return cipher;
        }

        /** The signature algorithm. */
        public Value b() {
            return signature;
        }

        /** The digest algorithm. */
        public Value c() {
            return digest;
        }
    }

    public static final class Value {
        private final String value;

        Value(String value) {
            this.value = value;
        }

        public String a() {
            return value;
        }
    }
}
