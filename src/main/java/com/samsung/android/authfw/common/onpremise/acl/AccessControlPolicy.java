package com.samsung.android.authfw.common.onpremise.acl;

import com.google.common.base.Splitter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * the access control policy.
 */

public final class AccessControlPolicy {

    /**
     * Both sets are parsed once in the constructor and the fields are never reassigned.
     */
    private final Set<Integer> mTypeSet;
    private final Set<Integer> mMethodSet;

    /**
     * create the policy.
     *
     * @param types   The comma separated set of available types.
     * @param methods The comma separated set of available authentication methods.
     */
    public AccessControlPolicy(String types, String methods) {
        // A non-numeric entry such as "1,x" makes Integer.valueOf throw NumberFormatException.
        this.mTypeSet = this.convertToSet(types);
        this.mMethodSet = this.convertToSet(methods);
    }

    /**
     * convert comma separated string to Set<Integer>.
     *
     * @param data the comma separated integers
     * @return Set<Integer>
     */
    private Set<Integer> convertToSet(String data) {
        // split on commas, then parse each trimmed part as an integer
        // Splits on commas and trims each part, so "1, 2 ,3" yields {1, 2, 3}. Null input throws
        // NullPointerException before any splitting happens.
        // Integer.valueOf accepts an optional sign, and duplicate entries collapse into one set
        // element.
        return FluentIterable.from(Splitter.on(',').trimResults().split(data))
                .transform(Integer::valueOf).toSet();
    }


    /**
     * check whether the policy contains the specific type
     *
     * @param type the type to check
     * @return whether the policy contains the specific type
     */
    public boolean containsType(int type) {
        return mTypeSet.contains(type);
    }

    /**
     * check whether the policy contains the specific authentication method
     *
     * @param method the authentication method to check
     * @return whether the policy contains the specific authentication method
     */
    public boolean containsMethod(int method) {
        return mMethodSet.contains(method);
    }

    /**
     * get the set of available types.
     *
     * @return the set of available types.
     */
    public Set<Integer> getTypeSet() {
        // The set is returned through ImmutableSet.copyOf rather than as the field itself.
        return ImmutableSet.copyOf(mTypeSet);
    }

    /**
     * get the set of available authentication methods.
     *
     * @return the set of available authentication methods.
     */
    public Set<Integer> getMethodSet() {
        return ImmutableSet.copyOf(mMethodSet);
    }
}
