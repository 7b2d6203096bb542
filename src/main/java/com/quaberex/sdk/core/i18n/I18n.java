package com.quaberex.sdk.core.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts by key, from the "com.quaberex.sdk.core.i18n.messages" bundle of the default locale.
 * A key the bundle lacks (or a missing bundle) translates to the key itself.
 */
public final class I18n {
    private static final String BUNDLE = "com.quaberex.sdk.core.i18n.messages";

    private I18n() {
    }

    public static String translate(String message) {
        try {
            return ResourceBundle.getBundle(BUNDLE, Locale.getDefault()).getString(message);
        } catch (MissingResourceException e) {
            return message;
        }
    }

    /** The key's text followed by the original exception's message. */
    public static String translate(String message, Exception original) {
        String text = translate(message);
        if (original == null || original.getMessage() == null) {
            return text;
        }
        return text + " Original Exception was " + original.getClass().getName() + " and message "
                + original.getMessage();
    }
}
