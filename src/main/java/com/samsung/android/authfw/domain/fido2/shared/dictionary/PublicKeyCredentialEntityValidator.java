/*
 * Checks a credential entity's icon and name through Precondition, which throws
 * IllegalArgumentException on failure. The outer static validate forwards to the Companion.
 */
package com.samsung.android.authfw.domain.fido2.shared.dictionary;

import com.samsung.android.authfw.domain.common.shared.message.Precondition;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PublicKeyCredentialEntityValidator {

    public static final Companion Companion = new Companion(null);
    private PublicKeyCredentialEntityValidator() {
    }

    public static final void validate(String icon, String name) {
        Companion.validate(icon, name);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void validate(String icon, String name) {
            // icon is optional, so null passes, but a present icon must hold at least one
            // character.
            if (icon != null) {
                Precondition.Companion.checkArgStringMinSize(icon, 1, "icon");
            }
            // name is required, so both null and "" throw here.
            Precondition.Companion.checkArgStringMinSize(name, 1, "name");
        }
    }
}
