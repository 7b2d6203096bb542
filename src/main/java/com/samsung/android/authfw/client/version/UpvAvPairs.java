/*
 * Keeps a set of upv/av Version pairs in a TreeMap keyed by a "major.minor:major.minor" string,
 * built through the nested Builder, whose build() rejects a null or empty map. The contains
 * queries scan every value for a matching upv or av. The getHighest methods take the pair under
 * the last key in string order. The remove methods delete matching pairs in place and return how
 * many went, and getShallowCopy gives a new map that shares the same pair objects, so removals on
 * the copy leave the original alone.
 */
package com.samsung.android.authfw.client.version;

import android.support.v4.media.session.Checks;

import com.sec.android.fido.uaf.message.common.Version;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

class UpvAvPairs {

    /**
     * Keys sort as strings, not numerically, so "10.0:1.0" comes before "2.0:1.0", and "highest"
     * means last in that string order.
     */
    private TreeMap<String, UpvAvPair> mVersionPairs;

    private UpvAvPairs(final Builder builder) {
        // The builder's map is taken as is, not copied, so later add() calls on the same Builder
        // also change this instance.
        mVersionPairs = builder.getVersionPairs();
    }

    public static UpvAvPairs.Builder newBuilder() {
        return new Builder();
    }

    public static UpvAvPairs.Builder newBuilder(final TreeMap<String, UpvAvPair> versionPairs) {
        return new Builder(versionPairs);
    }

    /**
     * Fails through Checks.checkArgument when the map is null or empty; build() calls this, but
     * later removals can still empty a built instance.
     */
    public static void validatePairs(UpvAvPairs pairs) {
        pairs.validate();
    }

    private void validate() {
        Checks.checkArgument((mVersionPairs != null), "mVersionPairs is NULL.");
        Checks.checkArgument((!mVersionPairs.isEmpty()), "mVersionPairs is empty.");
    }

    public boolean containsAsmVersion(final Version version) {
        for (Map.Entry<String, UpvAvPair> entry : mVersionPairs.entrySet()) {
            UpvAvPair pair = entry.getValue();
            if (version.equals(pair.getAv())) {
                return true;
            }
        }
        return false;
    }

    public boolean containsUafProtocolVersion(final Version version) {
        for (Map.Entry<String, UpvAvPair> entry : mVersionPairs.entrySet()) {
            UpvAvPair pair = entry.getValue();
            if (version.equals(pair.getUpv())) {
                return true;
            }
        }
        return false;
    }

    public Version getHighestAv() {
        if (mVersionPairs.isEmpty()) {
            return null;
        } else {
            // The first key of the descending key set is the greatest string key, e.g. of
            // "1.0:1.0" and "1.1:1.0" it picks "1.1:1.0".
            final Iterator<String> iterator = mVersionPairs.descendingKeySet().iterator();
            String key = iterator.next();
            return mVersionPairs.get(key).getAv();
        }
    }

    public Version getHighestUpv() {
        if (mVersionPairs.isEmpty()) {
            return null;
        } else {
            final Iterator<String> iterator = mVersionPairs.descendingKeySet().iterator();
            final String key = iterator.next();
            return mVersionPairs.get(key).getUpv();
        }
    }

    public UpvAvPairs getShallowCopy() {
        //Shallow Copy
        TreeMap<String, UpvAvPair> versionPairs = new TreeMap<>();
        // putAll copies the entries into a fresh map; the UpvAvPair values themselves are shared,
        // not duplicated.
        versionPairs.putAll(this.mVersionPairs);

        // Going through build() runs validation again, so copying an instance whose pairs were all
        // removed fails.
        return newBuilder(versionPairs).build();
    }

    /**
     * Returns the live map, so changes made through it change this instance.
     */
    public TreeMap<String, UpvAvPair> getVersionPairs() {
        return mVersionPairs;
    }

    /**
     * Removes through the entry iterator so deleting during the scan is allowed; returns the
     * number removed, 0 when nothing matches.
     */
    public int removeAllPairsByAsmVersion(final Version asmVersion) {
        int count = 0;
        final Iterator<Map.Entry<String, UpvAvPair>> entryIterator = mVersionPairs.entrySet().iterator();

        while (entryIterator.hasNext()) {
            final Map.Entry<String, UpvAvPair> entry = entryIterator.next();
            if (entry.getValue().getAv().equals(asmVersion)) {
                entryIterator.remove();
                count++;
            }
        }

        return count;
    }

    /**
     * Same in-place removal as removeAllPairsByAsmVersion, matching on upv instead of av.
     */
    public int removeAllPairsByUafProtocolVersion(final Version upv) {
        int count = 0;
        final Iterator<Map.Entry<String, UpvAvPair>> iterator = mVersionPairs.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry<String, UpvAvPair> entry = iterator.next();
            if (entry.getValue().getUpv().equals(upv)) {
                iterator.remove();
                count++;
            }
        }

        return count;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("UpvAvPairs{\n");
        for (Map.Entry<String, UpvAvPair> entry : mVersionPairs.entrySet()) {
            UpvAvPair versionPair = entry.getValue();
            sb.append("Upv");
            sb.append(versionPair.getUpv().toString());
            sb.append(",Av");
            sb.append(versionPair.getAv().toString());
            sb.append("\n");
        }
        sb.append("}");

        return sb.toString();
    }

    public static final class Builder {

        private TreeMap<String, UpvAvPair> mVersionPairs;

        private Builder() {
            mVersionPairs = new TreeMap<String, UpvAvPair>();
        }

        /**
         * Uses the given map itself; getShallowCopy passes a freshly filled map here.
         */
        private Builder(final TreeMap<String, UpvAvPair> mVersionPairs) {
            this.mVersionPairs = mVersionPairs;
        }

        public UpvAvPairs.Builder add(final Version upv, final Version av) {
            // Only major and minor go into the key, so adding upv 1.0 with av 1.1 twice leaves one
            // entry, the later pair replacing the earlier.
            final String upvAvKey = String.format("%d.%d:%d.%d", upv.getMajor(), upv.getMinor(), av.getMajor(), av.getMinor());
            mVersionPairs.put(upvAvKey, UpvAvPair.newUpvAvPair(upv, av));

            return this;
        }

        public UpvAvPairs build() {
            final UpvAvPairs VersionPairs = new UpvAvPairs(this);

            validatePairs(VersionPairs);

            return VersionPairs;
        }

        protected TreeMap<String, UpvAvPair> getVersionPairs() {
            return mVersionPairs;
        }
    }
}
