package com.samsung.android.authfw.client.trustedfacet;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.URLUtil;

import com.samsung.android.authfw.client.CSLog;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.protocol.TrustedFacets;
import com.sec.android.fido.uaf.message.protocol.TrustedFacetsList;

import com.google.common.collect.Sets;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides, as a single shared instance for the process, which facet ID a calling app may act under
 * for a given UAF appId. determineFacetId first collects the caller's facet IDs through
 * getCallerFacetIdList and settles the simple cases locally. Otherwise it fetches the appId's
 * trusted facets through the agent, picks the entry whose version equals the message version, has
 * the validator extract the permitted IDs, and returns one that the caller also owns. The agent
 * and validator start as the UAF implementations and can be replaced through the chained setters.
 * Header and query maps are stored here per URL, and the agent consumes each one once when it
 * requests that URL.
 */
public class TrustedFacetManager {
    private static final String TAG = TrustedFacetManager.class.getSimpleName();

    /**
     * Keyed by the URL the agent is about to fetch. Each entry is removed on its first read, so it
     * must be set again before every fetch that needs it.
     */
    private ConcurrentHashMap<String, Map<String, String>> mHeaderData = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Map<String, String>> mQueryData = new ConcurrentHashMap<>();

    /**
     * static instance variable that holds the instance of this class.
     */
    private static final TrustedFacetManager INSTANCE = new TrustedFacetManager();

    private TrustedFacetAgent mAgent = null;
    private TrustedFacetValidator mValidator = null;

    /**
     * private constructor for singleton pattern
     */
    private TrustedFacetManager() {
        mAgent = new UafTrustedFacetAgent();
        mValidator = new UafTrustedFacetValidator();
    }

    public static TrustedFacetManager getInstance() {
        return INSTANCE;
    }

    /**
     * An Android facet ID starts with "android:apk-key-hash:" followed by the hash; null never
     * counts as one.
     */
    public static boolean isAndroidFacetId(String callerFacetId) {
        if (null == callerFacetId) {
            return false;
        }
        String androidFacetPrefix = "android:apk-key-hash:";
        return callerFacetId.startsWith(androidFacetPrefix);
    }

    /**
     * Returns "" when the string cannot be parsed as a URL, and determineFacetId then rejects the
     * appId.
     */
    private String getHostName(String url) {
        String host;
        try {
            URL tempUrl = new URL(url);
            host = tempUrl.getHost();
        } catch (MalformedURLException e) {
            CSLog.v(TAG, "The constructor of URL(" + url + ") occur MalformedURLException.");
            host = "";
        }
        return host;
    }
    /**
     * The comparison relies on Version.equals; a null entry never matches.
     */
    private static boolean isVersionMatch(Version version, TrustedFacets trustedFacets) {
        if (null == trustedFacets) {
            return false;
        }

        Version trustedFacetsVersion = trustedFacets.getVersion();
        return trustedFacetsVersion.equals(version);
    }

    /**
     * Determine Facet ID
     * 
     * @param context : application context
     * @param callerPackageName : package name of caller
     * @param appId : An application identifier for applications which want to use a different App ID than the default
     *            App ID
     * @param origin : an origin optionally passed by FIDO client to FIDO service
     * @param uafMessageVersion : Version object of UAF message protocol
     * @return Determined facet ID
     */
    public String determineFacetId(Context context, String callerPackageName, String appId, String origin,
            Version uafMessageVersion) {
        // Any missing argument ends the lookup with null, which callers read as no facet ID.
        if (null == context) {
            CSLog.w(TAG, "context is null.");
            return null;
        }

        if (null == callerPackageName || callerPackageName.isEmpty()) {
            CSLog.w(TAG, "callerPackageName is invalid.");
            return null;
        }

        if (null == uafMessageVersion) {
            CSLog.w(TAG, "uafMessageVersion is null.");
            return null;
        }
        CSLog.v(TAG, "determineFacetId is called." + "(" + "context=" + context.toString() + ", callerPackageName="
                + callerPackageName + ", appId=" + appId + ", origin=" + origin + ", uafMessageVersion="
                + uafMessageVersion.toString() + ")");

        // The third argument is the origin. If it is present and the caller has permission, the
        // set holds only that origin; otherwise it holds the caller's signature hashes.
        Set<String> callerFacetIdList = getCallerFacetIdList(context, callerPackageName, origin);
        if (null == callerFacetIdList || callerFacetIdList.isEmpty()) {
            CSLog.w(TAG, "callerFacetId is empty.");
            return null;
        }

        /* Caller facet ID is determined when FIDO client do not have a appId parameter.*/
        if (null == appId || appId.isEmpty()) {
            // Without an appId, the caller's own facet ID is used: the first element in the set's
            // iteration order.
            return callerFacetIdList.iterator().next();
        }

        /* Android facet ID is not use the appId.*/
        if (!URLUtil.isHttpsUrl(appId)) {
            // A non-https appId is accepted only as an Android facet ID that the caller itself
            // owns. For example, any "http:" appId, or an apk-key-hash the caller does not have,
            // yields null.
            if (isAndroidFacetId(appId)) {
                if (callerFacetIdList.contains(appId)) {
                    return appId;
                }
            }
            return null;
        }

        String appIdHostName = getHostName(appId);
        if (appIdHostName.isEmpty()) {
            CSLog.w(TAG, "Host name is empty.(appid=" + appId + ")");
            return null;
        }

        // Shortcut with no network fetch: a caller with exactly one facet ID, that ID an https URL
        // on the same host as the appId, gets that ID directly. Hosts are compared ignoring case.
        if (1 == callerFacetIdList.size()) {
            Iterator<String> iterator = callerFacetIdList.iterator();
            String callerFacetId = iterator.next();
            if (URLUtil.isHttpsUrl(callerFacetId)) {
                if (appIdHostName.equalsIgnoreCase(getHostName(callerFacetId))) {
                    return callerFacetId;
                }
            }
        }

        // The network step. It may block during the fetch and returns null on any fetch, redirect
        // or parse failure.
        TrustedFacetsList trustedFacetsList = mAgent.getTrustedFacetsList(context, appId);
        if (null == trustedFacetsList) {
            CSLog.w(TAG, "trustedFacetsList is null.");
            return null;
        }

        TrustedFacets selectedTrustedFacets = null;
        List<TrustedFacets> trustedFacetsListObject = trustedFacetsList.getTrustedFacetsList();
        Iterator<TrustedFacets> iterator = trustedFacetsListObject.iterator();
        // The first entry whose version equals uafMessageVersion is used; later entries with the
        // same version are ignored.
        while (iterator.hasNext()) {
            TrustedFacets tempTrustedFacets = iterator.next();
            if (TrustedFacetManager.isVersionMatch(uafMessageVersion, tempTrustedFacets)) {
                selectedTrustedFacets = tempTrustedFacets;
                break;
            }
        }

        if (null == selectedTrustedFacets) {
            CSLog.w(TAG, "selectedTrustedFacets is null.");
            return null;
        }

        Set<String> validatedFacetIdList = mValidator.getValidatedFacetIdList(selectedTrustedFacets, appId);
        if (validatedFacetIdList.isEmpty()) {
            CSLog.w(TAG, "validatedFacetIdList is empty.");
            return null;
        }

        // Guava's intersection is a live view that iterates in validatedFacetIdList's order, so
        // the returned ID is the first validated ID the caller also owns.
        Sets.SetView<String> intersectionSet = Sets.intersection(validatedFacetIdList, callerFacetIdList);
        if (intersectionSet.isEmpty()) {
            CSLog.w(TAG, "matchedFacetIds is empty.");
            return null;
        }

        Iterator<String> intersectionIterator = intersectionSet.iterator();
        String facetId = intersectionIterator.next();
        return facetId;
    }

    /**
     * Get caller's facet ID list
     * 
     * @param context : Context
     * @param callerPackageName : package name of caller application
     * @return caller facet ID list
     */
    public Set<String> getCallerFacetIdList(Context context, String callerPackageName, String appId2) {
        if (null == context) {
            CSLog.w(TAG, "context is null.");
            return null;
        }

        // With no origin, the facet IDs are the signature hashes of the calling package, as the
        // validator computes them.
        if (null == appId2 || appId2.isEmpty()) {
            PackageManager packageManager = context.getPackageManager();
            Set<String> facetIdList = mValidator.getHashOfSignature(packageManager, callerPackageName);
            return facetIdList;
        }

        /*
         * Only an application that passes checkPermissionOfRequestingApp() can use the given origin.
         * Otherwise, just return null.
         */
        PackageManager packageManager = context.getPackageManager();
        // An origin is used only if the validator's permission check passes for the calling
        // package. The origin then becomes the caller's single facet ID, which determineFacetId
        // compares with the appId or the trusted list.
        if (!mValidator.checkPermissionOfRequestingApp(packageManager, callerPackageName)) {
            CSLog.d(TAG, "checkPermissionOfRequestingApp() is failed");
            return null;
        }

        Set<String> dummyFacetIdSet = new HashSet<String>();
        dummyFacetIdSet.add(appId2);
        return dummyFacetIdSet;
    }

    public Map<String, String> getHeaderData(String componentId) {
        // Checking with containsKey and then removing makes the data one-shot: the first fetch for
        // this key consumes it, and a later fetch gets null.
        if (!mHeaderData.containsKey(componentId)) {
            return null;
        }
        return mHeaderData.remove(componentId);
    }

    public Map<String, String> getQueryData(String componentId) {
        if (!mQueryData.containsKey(componentId)) {
            return null;
        }
        return mQueryData.remove(componentId);
    }

    public void setHeaderData(String componentId, Map<String, String> headerData) {
        mHeaderData.put(componentId, headerData);
    }

    public void setQueryData(String componentId, Map<String, String> queryData) {
        mQueryData.put(componentId, queryData);
    }

    public void start() {
        CSLog.v(TAG, "start() is called");
    }

    public void stop() {
        // Dropping the agent's cached lists is the only effect besides logging; start() only logs.
        CSLog.v(TAG, "stop() is called");
        mAgent.clearCachedFacetsList();
    }

    /**
     * Returns this so the setters can be chained. Because the instance is shared, a replacement
     * affects every later call.
     */
    public TrustedFacetManager setTrustedFacetAgent(TrustedFacetAgent agent) {
        mAgent = agent;
        return this;
    }

    public TrustedFacetManager setTrustedFacetValidator(TrustedFacetValidator validator) {
        mValidator = validator;
        return this;
    }
}
