/*
 * Argument checks that either return quietly or throw IllegalArgumentException, with a
 * caller-supplied message or one built from sizes. The outer static methods only forward to the
 * shared Companion instance, which holds the logic, so both entry points behave the same. The list
 * and single-message checks call validate() on each message, so a nested message's own failures
 * surface through these calls. A null array, string, list or message is always treated as a
 * failure, never as empty.
 */
package com.samsung.android.authfw.domain.common.shared.message;

import java.util.List;

import kotlin.Unit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Precondition {
    public static final Companion Companion = new Companion(null);

    private Precondition() {
    }

    public static final void checkArgBoolean(boolean condition, String errorMessage) {
        Companion.checkArgBoolean(condition, errorMessage);
    }

    public static final void checkArgByteArrayMaxSize(byte[] bytes, int maxSize, String field) {
        Companion.checkArgByteArrayMaxSize(bytes, maxSize, field);
    }

    public static final void checkArgByteArrayMinSize(byte[] bytes, int minSize, String field) {
        Companion.checkArgByteArrayMinSize(bytes, minSize, field);
    }

    public static final void checkArgEmptyableValidateMessageList(List<? extends Message> list, String nullListMessage, String nullElementMessage) {
        Companion.checkArgEmptyableValidateMessageList(list, nullListMessage, nullElementMessage);
    }

    public static final void checkArgNotEmptyValidateMessageList(List<? extends Message> list, String nullOrEmptyListMessage, String nullElementMessage) {
        Companion.checkArgNotEmptyValidateMessageList(list, nullOrEmptyListMessage, nullElementMessage);
    }

    public static final void checkArgStringMaxSize(String value, int maxLength, String field) {
        Companion.checkArgStringMaxSize(value, maxLength, field);
    }

    public static final void checkArgStringMinSize(String value, int minLength, String field) {
        Companion.checkArgStringMinSize(value, minLength, field);
    }

    public static final void checkArgValidateMessage(Message message, String nullCaseMessage) {
        Companion.checkArgValidateMessage(message, nullCaseMessage);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; this just delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Shared by both list checks. A null element throws with nullElementMessage, while a
         * present element runs its own validate(), whose exceptions propagate unchanged.
         */
        private final void validateListElement(Message message, String nullElementMessage) {
            // Unit is only set once the element was present and validated
            Unit unit = null;
            if (message != null) {
                message.validate();
                unit = Unit.INSTANCE;
            }
            if (unit == null) {
                throw new IllegalArgumentException(nullElementMessage);
            }
        }

        public final void checkArgBoolean(boolean condition, String errorMessage) {
            Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
            if (!condition) {
                throw new IllegalArgumentException(errorMessage);
            }
        }

        /**
         * Passes only when the array exists and its length is at most maxSize. For example,
         * maxSize 32 with a 33-byte array named "id" throws "At most 32 byte(s) id is required,
         * but : 33". A null array prints "null" in place of the length.
         */
        public final void checkArgByteArrayMaxSize(byte[] bytes, int maxSize, String field) {
            Intrinsics.checkNotNullParameter(field, "field");
            if (bytes != null && bytes.length <= maxSize) {
                return;
            }
            throw new IllegalArgumentException("At most " + maxSize + " byte(s) " + field + " is required, but : " + (bytes != null ? Integer.valueOf(bytes.length) : "null"));
        }

        /**
         * The null test comes first, so a zero or negative minSize still rejects a null array
         * while accepting any present one.
         */
        public final void checkArgByteArrayMinSize(byte[] bytes, int minSize, String field) {
            Intrinsics.checkNotNullParameter(field, "field");
            if (bytes != null && bytes.length >= minSize) {
                return;
            }
            throw new IllegalArgumentException("At least " + minSize + " byte(s) " + field + " is required, but : " + (bytes != null ? Integer.valueOf(bytes.length) : "null"));
        }

        /**
         * An empty list passes, since the loop simply does not run. Only a null list or a null or
         * invalid element fails.
         */
        public final void checkArgEmptyableValidateMessageList(List<? extends Message> list, String nullListMessage, String nullElementMessage) {
            Intrinsics.checkNotNullParameter(nullListMessage, "nullListMessage");
            Intrinsics.checkNotNullParameter(nullElementMessage, "nullElementMessage");
            if (list == null) {
                throw new IllegalArgumentException(nullListMessage);
            }
            // Stops at the first failing element, so later elements are never validated.
            for (Message message : list) {
                Companion.validateListElement(message, nullElementMessage);
            }
        }

        public final void checkArgNotEmptyValidateMessageList(List<? extends Message> list, String nullOrEmptyListMessage, String nullElementMessage) {
            Intrinsics.checkNotNullParameter(nullOrEmptyListMessage, "nullOrEmptyListMessage");
            Intrinsics.checkNotNullParameter(nullElementMessage, "nullElementMessage");
            // Unlike the emptyable variant, a null list and an empty list fail with the same
            // message.
            if (list != null && !list.isEmpty()) {
                for (Message message : list) {
                    Companion.validateListElement(message, nullElementMessage);
                }
                return;
            }
            throw new IllegalArgumentException(nullOrEmptyListMessage);
        }

        /**
         * length() counts UTF-16 code units, so a character outside the Basic Multilingual Plane
         * uses two of maxLength.
         */
        public final void checkArgStringMaxSize(String value, int maxLength, String field) {
            Intrinsics.checkNotNullParameter(field, "field");
            if (value != null && value.length() <= maxLength) {
                return;
            }
            throw new IllegalArgumentException("At most " + maxLength + " length " + field + " is required, but : " + (value != null ? Integer.valueOf(value.length()) : "null"));
        }

        /**
         * With minLength 1, both null and "" fail; for example, "" reports "At least 1 length
         * <field> is required, but : 0".
         */
        public final void checkArgStringMinSize(String value, int minLength, String field) {
            Intrinsics.checkNotNullParameter(field, "field");
            if (value != null && value.length() >= minLength) {
                return;
            }
            throw new IllegalArgumentException("At least " + minLength + " length " + field + " is required, but : " + (value != null ? Integer.valueOf(value.length()) : "null"));
        }

        /**
         * Uses the same null-then-validate pattern as validateListElement, but for a single
         * message with its own null message.
         */
        public final void checkArgValidateMessage(Message message, String nullCaseMessage) {
            Intrinsics.checkNotNullParameter(nullCaseMessage, "nullCaseMessage");
            Unit unit = null;
            if (message != null) {
                message.validate();
                unit = Unit.INSTANCE;
            }
            if (unit == null) {
                throw new IllegalArgumentException(nullCaseMessage);
            }
        }
    }
}
