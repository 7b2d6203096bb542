/*
 * Static helpers over primitive arrays: hash codes and equality for byte and char arrays, a byte
 * comparison whose run time does not depend on where the arrays differ, a byte array copy, and a
 * read-only iterator over object arrays. Every array helper accepts null: hashes map it to 0,
 * equality treats two nulls as equal and one null as unequal, and the copy returns null. The
 * methods keep no state, so they can be called in any order.
 */
package org.c.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayUtils {
    /**
     * figure and return a hash code for the passed in byte array(s).
     * @param data data to be hashed.
     * @return the hashcode for the data passed in.
     */
    public static int computeHash(
            byte[] data) {
        if (data == null) {
            return 0;
        }

        // Seeding with length + 1 keeps an empty array (hash 1) apart from null (hash 0) and mixes
        // the length into the result.
        int value = data.length + 1;

        // Walks from the last element down, multiplying by 257 and XOR-ing in each element. For
        // {1} the value goes 2 -> 2*257 ^ 1 = 515. Negative bytes are sign-extended before the
        // XOR, and overflow simply wraps.
        for (int i = data.length - 1; i >= 0; i--) {
            value = (value * 257) ^ data[i];
        }

        return value;
    }

    public static int computeHash(
            char[] data) {
        if (data == null) {
            return 0;
        }

        int value = data.length + 1;

        // Uses the same scheme as the byte version, but chars are zero-extended, so no sign bits
        // reach the XOR.
        for (int i = data.length - 1; i >= 0; i--) {
            value = (value * 257) ^ data[i];
        }

        return value;
    }


    public static boolean areEqual(
            byte[] data1,
            byte[] data2) {
        boolean same = false;

        if (data1 == data2) {
            same = true;
        }
        else if (data1 == null || data2 == null) {
            same = false;
        }
        else if (data1.length != data2.length) {
            same = false;
        }
        else {
            same = true;

            // Stops at the first differing index, so the run time depends on where the arrays
            // differ.
            for (int i = 0; i != data1.length; i++) {
                if (data1[i] != data2[i]) {
                    same = false;
                    break;
                }
            }
        }

        return same;
    }

    public static boolean areEqual(
            char[] data1,
            char[] data2) {
        boolean same = false;

        if (data1 == data2) {
            same = true;
        }
        else if (data1 == null || data2 == null) {
            same = false;
        }
        else if (data1.length != data2.length) {
            same = false;
        }
        else {
            same = true;

            for (int i = 0; i != data1.length; i++) {
                if (data1[i] != data2[i]) {
                    same = false;
                    break;
                }
            }
        }

        return same;
    }

    /**
     * figure out if the two arrays are equal - this is a constant time equality test.
     * <b>NOTE:</b> If the arrays are different lengths this method will <b>immediately</b> return false.
     */
    public static boolean areEqualConstantTime(
            byte[] data1,
            byte[] data2) {
        boolean same = false;

        if (data1 == data2) {
            same = true;
        }
        else if (data1 == null || data2 == null) {
            same = false;
        }
        else if (data1.length != data2.length) {
            same = false;
        }
        else {
            // ORs together the XOR of every pair instead of breaking early, so any difference
            // leaves error nonzero and every index is visited. Only a null or a length mismatch
            // returns without scanning.
            int error = 0;

            for (int i = 0; i != data1.length; i++) {
                error |= (data1[i] ^ data2[i]);
            }

            same = (error == 0);
        }

        return same;
    }

    public static byte[] cloneArray(
            byte[] data) {
        byte[] newData = null;

        if (data == null) {
            newData = null;
        }
        else {
            // The result is a new array of the same length, so later writes to either array do not
            // affect the other.
            newData = new byte[data.length];
            System.arraycopy(data, 0, newData, 0, data.length);
        }

        return newData;
    }

    /**
     * Walks the given array in index order without copying it, so changes made to the array show
     * up in the iteration. Elements can never be removed.
     */
    public static class ArrayIterator<T>
            implements Iterator<T> {
        private final T[] array;
        private int index = 0;

        public ArrayIterator(T[] array) {
            this.array = array;
        }

        @Override
        public boolean hasNext() {
            return (index < array.length);
        }

        @Override
        public T next() {
            // Once index reaches the length, further calls to next throw instead of reading past
            // the end. A null array fails with NullPointerException on first use.
            if (index == array.length) {
                throw new NoSuchElementException("Out of elements: " + index);
            }

            return array[index++];
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Cannot remove element from an Array.");
        }
    }

}
