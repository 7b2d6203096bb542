/*
 * Maps each supported FIDO key algorithm to a one-byte type code. The Companion's from() walks the
 * constants in declaration order and returns the first one whose algorithm matches. Callers
 * therefore get null for any algorithm that has no constant here.
 */
package com.samsung.android.authfw.kpm.skpm;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.FidoKeyInfo;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum KeyType {
    ECC_P256((byte) 1, FidoKeyInfo.Algorithm.ECC_P256),
    RSA_2048((byte) 2, FidoKeyInfo.Algorithm.RSA_2048);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final Companion Companion = new Companion(null);
    private final FidoKeyInfo.Algorithm alg;
    private final byte type;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Returns the key type matching the given algorithm, or null if none matches.
        public final KeyType from(FidoKeyInfo.Algorithm algorithm) {
            // A null algorithm throws here before the loop runs, while an unmatched non-null one
            // falls through to the null return.
            Intrinsics.checkNotNullParameter(algorithm, "alg");
            for (KeyType type : KeyType.values()) {
                // This compares by reference, so the argument must be the very object held as alg.
                // For example, passing FidoKeyInfo.Algorithm.RSA_2048 returns RSA_2048.
                if (type.getAlg() == algorithm) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Static shortcut so that Java callers need not go through Companion.
     */
    public static KeyType from(FidoKeyInfo.Algorithm algorithm) {
        return Companion.from(algorithm);
    }

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    private KeyType(byte type, FidoKeyInfo.Algorithm algorithm) {
        this.type = type;
        this.alg = algorithm;
    }

    public final FidoKeyInfo.Algorithm getAlg() {
        return this.alg;
    }

    public final byte getType() {
        return this.type;
    }
}
