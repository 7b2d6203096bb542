/*
 * Maps names to ImageData entries, each holding a verifier string and a map of string flags;
 * getOptional and getFlag wrap absent values in Guava Optional instead of returning null.
 */
package com.samsung.android.authfw.pass.Operation.tid;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

public class ImageDeliveryList extends HashMap<String, ImageDeliveryList.ImageData> {

    /**
     * Created only through of, which starts with an empty flag map; the setters return the same
     * object so calls chain.
     */
    public static class ImageData {
        private String verifier;
        private Map<String, String> flags;

        private ImageData(String verifier) {
            flags = new HashMap<>();
            this.verifier = verifier;
        }

        public static ImageData of(String verifier) {
            return new ImageData(verifier);
        }

        public Optional<String> getFlag(String name) {
            return Optional.fromNullable(flags.get(name));
        }

        public String getVerifier() {
            return verifier;
        }

        public ImageData setFlag(String name, String value) {
            this.flags.put(name, value);
            return this;
        }

        public ImageData setVerifier(String verifier) {
            this.verifier = verifier;
            return this;
        }
    }

    /**
     * Returns absent both when name has no entry and when it maps to null, since HashMap allows
     * null values.
     */
    public Optional<ImageData> getOptional(String name) {
        return Optional.fromNullable(get(name));
    }
}
