package com.samsung.android.authfw.common.onpremise.acl;

import e3.m_2;
import e3.o_2;
import e3.u_2;
import e3.v_2;

import f3.d_2;
import f3.e_2;
import f3.k_2;
import f3.l_2;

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
        v_2 commaSplitter = v_2.a(',');
        m_2 trimMatcher = m_2.e;
        trimMatcher.getClass();
        // Splits on commas and trims each part, so "1, 2 ,3" yields {1, 2, 3}.
        v_2 trimmingSplitter = new v_2(commaSplitter.c, true, trimMatcher, commaSplitter.d);
        // Forces a NullPointerException for null input before any splitting happens.
        data.getClass();
        u_2 split = new u_2(trimmingSplitter, data);
        e_2 fluentSplit;
        if ((Object) split instanceof e_2) {
            fluentSplit = (e_2) (Object) split;
        } else {
            fluentSplit = new d_2(split, split);
        }
        o_2 apply = new o_2() {
            @Override
            public Object apply(Object input) {
                return apply((String) input);
            }

            public Integer apply(String input) {
                // Integer.valueOf accepts an optional sign, and duplicate entries collapse into
                // one set element.
                return Integer.valueOf(input);
            }
        };
        Iterable items = (Iterable) fluentSplit.a.n0(fluentSplit);
        items.getClass();
        return new l_2(items, apply).a();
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
        // The set is returned through k_2.r rather than as the field itself.
        return k_2.r(mTypeSet);
    }

    /**
     * get the set of available authentication methods.
     *
     * @return the set of available authentication methods.
     */
    public Set<Integer> getMethodSet() {
        return k_2.r(mMethodSet);
    }
}
