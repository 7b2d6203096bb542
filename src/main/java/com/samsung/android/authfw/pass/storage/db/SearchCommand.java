/*
 * Declares two search modes, ByID and ByPackage, as plain constants.
 */
package com.samsung.android.authfw.pass.storage.db;

public enum SearchCommand {
    ByID,
    ByPackage,
}
