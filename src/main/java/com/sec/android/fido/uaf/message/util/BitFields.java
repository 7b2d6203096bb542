/*
 * Turns a bit field into a "|"-joined string of the names of all known flags whose bits are fully
 * present in value.
 */
package com.sec.android.fido.uaf.message.util;

import com.google.common.base.Joiner;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BitFields {
    public static <T extends Number> String stringValueOf(Map<T, String> validFields, int value) {
        // The HashSet drops duplicate names, and the join order is unspecified.
        Set<String> fields = new HashSet<>();

        for (T field : validFields.keySet()) {
            // A flag matches only if all of its bits are set in value, so a key of 0 always
            // matches. For example, keys 1 and 2 with value 3 yield both names.
            if ((field.intValue() & value) == field.intValue()) {
                String name = validFields.get(field);

                if (name != null) {
                    fields.add(name);
                }
            }
        }

        return Joiner.on("|").join(fields);
    }
}
