/*
 * Reads authentication state attributes from a content provider and turns them into booleans,
 * strings or lists of known authenticator types. queryAttribute does the raw lookup by attribute
 * name, optionally with an extra integer argument. getStringAttribute and getBooleanAttribute map
 * missing or empty values to "" and false. The authenticator getters split comma-separated values
 * and drop names absent from AuthTypes.authTypes. toString runs each of these lookups in turn to
 * build one diagnostic line, so it makes one provider query per attribute.
 */
package auth;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public final class AuthStateReader {
    public final Context context;

    public AuthStateReader(Context context) {
        this.context = context;
    }

    /**
     * Returns a new list, empty for null or empty input. Example: "Fingerprint,Iris,Foo" gives
     * [Fingerprint, Iris] and logs a warning for Foo. Matching is exact and nothing is trimmed, so
     * "Fingerprint, Iris" keeps only Fingerprint because " Iris" starts with a space.
     */
    public static ArrayList parseAuthenticators(String str) {
        ArrayList arrayList = new ArrayList();
        if (TextUtils.isEmpty(str)) {
            PassLog.logWarn("p", "null authenticators");
            return arrayList;
        }
        Collections.addAll(arrayList, str.split(","));
        ArrayList validTypes = new ArrayList();
        for (String type : (ArrayList<String>) arrayList) {
            if (AuthTypes.authTypes.contains(type)) {
                validTypes.add(type);
            } else {
                PassLog.logWarn("p", "Invalid auth type : "+type);
            }
        }
        return validTypes;
    }

    /**
     * When i is 0 only the attribute name is passed as a selection argument; otherwise i is added
     * as a second argument. Returns null when the resolver gives no cursor or no rows. With
     * several matching rows the last row's value wins, because the loop overwrites value on each
     * row.
     */
    public static String queryAttribute(int i, Context context, String str) {
        Uri parse = Uri.parse("content://com.samsung.android.samsungpass.provider.SamsungPassProvider/states");
        String[] strArr = i == 0 ? new String[]{str} : new String[]{str, Integer.toString(i)};
        Cursor query = context.getContentResolver().query(parse, null, "attribute = ?", strArr, null);
        String value = null;
        if (query == null) {
            Log.e("p", "status cursor is null");
            return null;
        }
        if (query.moveToFirst()) {
            do {
                value = query.getString(query.getColumnIndex("value"));
            } while (query.moveToNext());
        }
        // The cursor is closed only on this path; the null-cursor branch has nothing to close.
        query.close();
        return value;
    }

    /**
     * Empty or missing values give false. Boolean.parseBoolean accepts "true" in any letter case,
     * and any other text, such as "1", yields false.
     */
    public final boolean getBooleanAttribute(String str) {
        PassLog.logInfo("p", "getBooleanAttribute : "+str);
        String queryAttribute = queryAttribute(0, context, str);
        if (TextUtils.isEmpty(queryAttribute)) {
            PassLog.logWarn("p", "empty : "+str);
            return false;
        }
        return Boolean.parseBoolean(queryAttribute);
    }

    /**
     * i is passed through to queryAttribute as the extra selection argument; toString passes 0.
     */
    public final ArrayList getEnabledAuthenticators(int i) {
        PassLog.logInfo("p", "getEnabledAuthenticators");
        String stringAttribute = getStringAttribute(i, "enabled_authenticators");
        PassLog.logInfo("p", "Enabled Authenticators : "+stringAttribute);
        return parseAuthenticators(stringAttribute);
    }

    public final ArrayList getEnrolledAuthenticators() {
        PassLog.logInfo("p", "getEnrolledAuthenticators");
        String stringAttribute = getStringAttribute(0, "enrolled_authenticators");
        PassLog.logInfo("p", "Enrolled authenticators : "+stringAttribute);
        return parseAuthenticators(stringAttribute);
    }

    public final ArrayList getRegisteredAuthenticators() {
        PassLog.logInfo("p", "getRegisteredAuthenticators");
        String stringAttribute = getStringAttribute(0, "registered_authenticators");
        PassLog.logInfo("p", "Registered Authenticators : "+stringAttribute);
        return parseAuthenticators(stringAttribute);
    }

    /**
     * Never returns null: a null or empty query result becomes "".
     */
    public final String getStringAttribute(int i, String str) {
        PassLog.logInfo("p", "getStringAttribute : "+str);
        String queryAttribute = queryAttribute(i, context, str);
        if (TextUtils.isEmpty(queryAttribute)) {
            PassLog.logWarn("p", "empty : "+str);
            return "";
        }
        return queryAttribute;
    }

    public final ArrayList getSupportedAuthenticators() {
        PassLog.logInfo("p", "getSupportedAuthenticators");
        String stringAttribute = getStringAttribute(0, "supported_authenticators");
        PassLog.logInfo("p", "Supported Authenticators : "+stringAttribute);
        return parseAuthenticators(stringAttribute);
    }

    /**
     * Each bracketed segment makes its own lookup, so the string is a snapshot taken over several
     * separate provider queries. The installed-package check is independent of the provider.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("isDeviceSupported[");
        sb.append(PackageChecker.isSamsungPassInstalled(context));
        sb.append("], isSignedIn[");
        PassLog.logInfo("p", "isSignedIn");
        boolean booleanAttribute = getBooleanAttribute("is_signed_in");
        if (!booleanAttribute) {
            PassLog.logWarn("p", "Signed Out");
        }
        sb.append(booleanAttribute);
        sb.append("], isLocked[");
        PassLog.logInfo("p", "isLocked");
        boolean booleanAttribute2 = getBooleanAttribute("is_fmm_locked");
        if (booleanAttribute2) {
            PassLog.logWarn("p", "Fmm Locked");
        }
        sb.append(booleanAttribute2);
        sb.append("], isTamperedDevice[");
        PassLog.logInfo("p", "isTamperedDevice");
        boolean booleanAttribute3 = getBooleanAttribute("is_tampered");
        if (booleanAttribute3) {
            PassLog.logWarn("p", "TamperedDevice");
        }
        sb.append(booleanAttribute3);
        sb.append("], isUsedInSamsungAccount[");
        boolean booleanAttribute4 = getBooleanAttribute("use_in_samsung_account");
        PassLog.logInfo("p", "isUsedInSamsungAccount : "+booleanAttribute4);
        sb.append(booleanAttribute4);
        sb.append("], getSupportedAuthenticators[");
        sb.append(getSupportedAuthenticators());
        sb.append("], getRegisteredAuthenticators[");
        sb.append(getRegisteredAuthenticators());
        sb.append("], getEnabledAuthenticators[");
        sb.append(getEnabledAuthenticators(0));
        sb.append("], getPreferredAuthenticator[");
        PassLog.logInfo("p", "getPreferredAuthenticator");
        String stringAttribute = getStringAttribute(0, "preferred_authenticator");
        PassLog.logInfo("p", "Preferred Authenticator : "+stringAttribute);
        // The preferred authenticator is a single value rather than a list; an unknown or empty
        // value is shown as empty.
        if (!AuthTypes.authTypes.contains(stringAttribute)) {
            PassLog.logWarn("p", "Invalid auth type : "+stringAttribute);
            stringAttribute = "";
        }
        sb.append(stringAttribute);
        sb.append("], getEnrolledAuthenticators[");
        sb.append(getEnrolledAuthenticators());
        sb.append("]");
        return sb.toString();
    }
}
