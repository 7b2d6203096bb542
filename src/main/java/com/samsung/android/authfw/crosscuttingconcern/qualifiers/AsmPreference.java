/*
 * Marker annotation kept in class files but not readable by reflection at runtime.
 */
package com.samsung.android.authfw.crosscuttingconcern.qualifiers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface AsmPreference {
}
