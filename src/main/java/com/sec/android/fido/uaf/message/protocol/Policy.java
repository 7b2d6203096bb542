/*
 * Holds an authenticator policy as a list of accepted groups, each a non-empty list of
 * MatchCriteria, plus an optional non-empty list of disallowed criteria. Instances come either
 * from fromJson, which reads through GsonHelper, or from newBuilder followed by Builder.build.
 * Both paths call validate before returning, so callers only receive a policy whose lists and
 * criteria have passed the checks. Getters hand out immutable Guava copies, so the stored lists
 * cannot be changed through them.
 */
package com.sec.android.fido.uaf.message.protocol;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * groups of accepted authenticator criteria and an optional list of disallowed criteria
 */
public class Policy implements Message {
    /*****************************************************
     * MEMBER VARIABLE DEFINITIONS
     *****************************************************/
    private final List<List<MatchCriteria>> accepted;
    /**
     * Null means there is no disallowed list; when present, validate requires it to be non-empty,
     * so "none" must be passed as null, not as an empty list.
     */
    private final List<MatchCriteria> disallowed;

    /*****************************************************
     * LIFECYCLE METHOD DEFINITIONS
     *****************************************************/
    /* private */
    private Policy(Builder builder) {
        accepted = builder.accepted;
        disallowed = builder.disallowed;
    }

    /*****************************************************
     * STATIC FACTORY METHOD DEFINITIONS
     *****************************************************/
    public static Policy fromJson(String json) {
        Policy policy = null;
        boolean isParsed;
        try {
            // Deserialisation bypasses the builder, so no copies are made and nothing is checked
            // until validate runs below.
            policy = GsonHelper.fromJson(json, Policy.class);
            isParsed = policy != null;
        } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
            // Parse failures are rethrown as IllegalArgumentException, the same type a null result
            // raises on the next check.
            throw new IllegalArgumentException(e);
        }

        Preconditions.checkArgument(isParsed, "gson.fromJson() return NULL");

        policy.validate();
        return policy;
    }

    public static Builder newBuilder(List<List<MatchCriteria>> accepted) {
        return new Builder(accepted);
    }

    /*****************************************************
     * INTERFACE METHOD DEFINITIONS(OVERRIDE)
     *****************************************************/
    @Override
    public void validate() {
        // An empty outer list passes, since only null is rejected; each group must be non-null and
        // non-empty and hold only non-null criteria, and each criterion runs its own validate.
        Preconditions.checkState(accepted != null, "accepted is NULL");
        for (List<MatchCriteria> criterias : accepted) {
            Preconditions.checkState(criterias != null, "accepted has NULL criteria list");
            Preconditions.checkState(!criterias.isEmpty(), "accepted has EMPTY criteria list");
            for (MatchCriteria criteria : criterias) {
                Preconditions.checkState(criteria != null, "Criteria list of accepted has NULL criteria");
                criteria.validate();
            }
        }

        if (disallowed != null) {
            // Example: disallowed=[] fails here, while disallowed=null skips this whole block.
            Preconditions.checkState(!disallowed.isEmpty(), "disallowed is EMPTY");
            for (MatchCriteria criteria : disallowed) {
                Preconditions.checkState(criteria != null, "disallowed has NULL criteria");
                criteria.validate();
            }
        }
    }

    /*****************************************************
     * GETTER AND SETTER DEFINITIONS
     *****************************************************/
    public List<List<MatchCriteria>> getAcceptedGroups() {
        // defensive copy
        List<List<MatchCriteria>> copy = new ArrayList<>();
        // Relies on validate having run: a null accepted would throw here, and
        // ImmutableList.copyOf rejects null elements.
        for (List<MatchCriteria> criteria : accepted) {
            copy.add(ImmutableList.copyOf(criteria));
        }
        return ImmutableList.copyOf(copy);
    }

    public List<MatchCriteria> getDisallowedList() {
        // Null is passed through rather than turned into an empty list, matching the
        // null-means-absent rule in validate.
        return (disallowed == null) ? null : ImmutableList.copyOf(disallowed);
    }


    /*****************************************************
     * OVERRIDE DEFINITIONS(Object)
     *****************************************************/
    @Override
    public String toString() {
        return "Policy{" +
                "accepted=" + accepted +
                ", disallowed=" + disallowed +
                '}';
    }

    /*****************************************************
     * PUBLIC METHOD DEFINITIONS
     *****************************************************/
    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    /*****************************************************
     * NESTED CLASS DEFINITIONS
     *****************************************************/
    public static final class Builder implements Message.Builder {
        private List<List<MatchCriteria>> accepted;
        private List<MatchCriteria> disallowed;

        /* private */
        private Builder(List<List<MatchCriteria>> accepted) {
            if (accepted != null) {
                // The outer list is copied first, then each non-null group is replaced by its own
                // copy, so the builder owns both levels; a null group is kept and later rejected
                // by validate in build, and a null argument leaves accepted null so build fails
                // with "accepted is NULL".
                this.accepted = new ArrayList<>(accepted);
                // perform a deep copy
                for (int i = 0; i < accepted.size(); ++i) {
                    if (accepted.get(i) != null) {
                        this.accepted.set(i, new ArrayList<>(accepted.get(i)));
                    }
                }
            }
        }

        public Builder setDisallowedList(List<MatchCriteria> disallowed) {
            // Passing null keeps any list set earlier instead of clearing it; a non-null list is
            // copied one level deep.
            if (disallowed != null) {
                this.disallowed = new ArrayList<>(disallowed);
            }
            return this;
        }

        @Override
        public Policy build() {
            Policy policy = new Policy(this);
            // Validation runs on the built object, so bad builder input surfaces as
            // IllegalStateException from build rather than from the setters.
            policy.validate();
            return policy;
        }
    }
}
