/*
 * Wraps a parsed EncodedStructure, built from raw bytes or given directly, and exposes its body
 * attributes; equality and hashing follow the structure alone, so wrappers of equal structures act
 * as the same key.
 */
package app.wrapper;

import ab.MalformedDataException;
import ab.ParsingUtil;

import java.io.IOException;

import qb.Attributes;
import qb.EncodedStructure;

public class EncodedWrapper {
    public final EncodedStructure structure;
    public final Attributes attributes;

    public EncodedWrapper(byte[] data) throws IOException {
        this(parseBytes(data));
    }

    public EncodedWrapper(EncodedStructure structure) {
        this.structure = structure;
        // Read once here, so the structure and its body must be non-null, and later swaps of the
        // body's attributes object are not seen.
        this.attributes = structure.body.attributes;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return (obj instanceof EncodedWrapper) && this.structure.equals(((EncodedWrapper) obj).structure);
    }

    @Override
    public final int hashCode() {
        return this.structure.hashCode();
    }

    /**
     * Turns the cast and argument errors raised while reading the bytes into one
     * MalformedDataException that keeps the original as its cause.
     */
    private static EncodedStructure parseBytes(byte[] data) throws IOException {
        try {
            return EncodedStructure.getInstance(ParsingUtil.parse(data));
        } catch (ClassCastException e) {
            throw new MalformedDataException("malformed data: " + e.getMessage(), e, 2);
        } catch (IllegalArgumentException e) {
            throw new MalformedDataException("malformed data: " + e.getMessage(), e, 2);
        }
    }
}
