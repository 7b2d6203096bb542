/*
 * Downloads the trusted facets list published at an appId URL and turns it into a
 * TrustedFacetsList. getTrustedFacetsList fetches through a TrustedFacetConnection and attaches
 * the header and query data the manager holds for each URL. It follows a 3xx response only when
 * the server marks the redirect as authorized, with at most five requests in total. The final body
 * goes to validateTrustedFacetsList, which parses it and rebuilds each entry with its ID list
 * capped at one hundred IDs.
 */
package com.samsung.android.authfw.client.trustedfacet;

import android.content.Context;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.client.CSLog;
import com.sec.android.fido.uaf.message.protocol.TrustedFacets;
import com.sec.android.fido.uaf.message.protocol.TrustedFacetsList;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Fetches the TrustedFacetsList of an appId, following authorized redirections.
 */
class UafTrustedFacetAgent implements TrustedFacetAgent {

    private static final String sTrustedAppsContentType = "application/fido.trusted-apps+json";
    private static final String sRedirectionHeaderName = "FIDO-AppID-Redirect-Authorized";
    /**
     * Largest number of facet IDs kept per parsed entry.
     */
    private static final int sMaxTrustedFacetsListCount = 100;
    /**
     * The fetch gives up once this many authorized redirects have arrived, so at most four
     * redirects are followed.
     */
    private static final int sRedirectionMaxCount = 5;
    private HashMap<String, TrustedFacetResponse> mCachedFacetsList = new HashMap<>();
    private static final String TAG = UafTrustedFacetAgent.class.getSimpleName();
    private TrustedFacetConnection mFidoConnection = new TrustedFacetConnection();

    /**
     * Returns a TrustedFacetsList for appId. Authorized redirections are followed up to sRedirectionMaxCount
     * times.
     *
     * @param appId appId for which TrustedFacetsList needs to be fetched
     * @return TrustedFacetsList, or null on failure
     */
    @Override
    public TrustedFacetsList getTrustedFacetsList(Context context, String appId) {
        CSLog.v(TAG, "getTrustedFacetsList is called");
        String tempAppId = appId;
        String trustedFacetsListString = null;
        int redirectCount = 0;

        do {
            try {
                CSLog.d(TAG, "Requested trusted facets list." + "(appId=" + tempAppId + ")");
                // The manager removes both maps when they are read, so they apply only to the
                // first request for this exact URL.
                Map<String, String> headerData = TrustedFacetManager.getInstance().getHeaderData(tempAppId);
                Map<String, String> queryData = TrustedFacetManager.getInstance().getQueryData(tempAppId);
                trustedFacetsListString = mFidoConnection.getFollowingRedirects(context, tempAppId,
                        sTrustedAppsContentType, headerData, queryData);
                CSLog.d(TAG, "Received  trusted facets list." + "(appId=" + tempAppId + ", trustedFacetsListString="
                        + trustedFacetsListString + ")");

                // A null body stands for any failed or unparsable fetch, so the loop never
                // inspects the status or headers of such a response.
                if (trustedFacetsListString == null) {
                    CSLog.w(TAG, "trustedFacetsListString is null.");
                    return null;
                }
            } catch (IllegalArgumentException e) {
                CSLog.w(TAG, "RestClient occurs IllegalArgumentException." + "(tempAppId=" + tempAppId + ")");
                return null;
            }

            // getLastResponse must run first, because it copies the response that isRedirection
            // and getResponseHeaders read. A non-3xx status ends the loop, and the current body
            // becomes the result.
            if ((mFidoConnection.getLastResponse() == null) || (!mFidoConnection.isRedirection())) {
                break;
            }
            CSLog.v(TAG, "isRedirection");
            Map<String, String> headers = mFidoConnection.getResponseHeaders();
            if (headers == null) {
                CSLog.w(TAG, "headers is null." + "(tempAppId=" + tempAppId + ")");
                return null;
            }

            String redirectionHeader = headers.get(sRedirectionHeaderName);
            // A redirect is followed only when the response carries FIDO-AppID-Redirect-Authorized
            // with the exact value "true". Any other value, or no such header, fails the whole
            // lookup.
            if ((redirectionHeader == null) || (!redirectionHeader.equals("true"))) {
                CSLog.w(TAG, "redirectionHeader is invalid." + "(tempAppId=" + tempAppId + ")");
                return null;
            }
            // The next URL comes from the "location" header and becomes the key for the next round
            // of header and query data.
            tempAppId = headers.get("location");
            if ((tempAppId == null) || (tempAppId.isEmpty())) {
                CSLog.w(TAG, "tempAppId is invalid." + "(tempAppId=" + tempAppId + ")");
                return null;
            }
            redirectCount++;
        } while (sRedirectionMaxCount > redirectCount);

        // Reaching the cap means five requests in a row all redirected. For example, four
        // redirects followed by a 200 leave redirectCount at 4, and that body is parsed.
        if (sRedirectionMaxCount == redirectCount) {
            CSLog.w(TAG, ".(The redirection count has been reached maximum." + "(sRedirectionMaxCount="
                    + sRedirectionMaxCount + ", AppId=" + appId + ")");
            return null;
        }

        return validateTrustedFacetsList(trustedFacetsListString);
    }

    /*
     * Parses the TrustedFacetsList string and rebuilds it; id lists longer than sMaxTrustedFacetsListCount
     * are passed through IdListIterable.
     */
    private TrustedFacetsList validateTrustedFacetsList(String trustedFacetsListString) {
        TrustedFacetsList trustedFacetsList = null;
        CSLog.v(TAG, "validateTrustedFacetsList(" + trustedFacetsListString + ") is called");

        // An empty string is rejected the same way as null.
        if ((trustedFacetsListString == null) || (trustedFacetsListString.isEmpty())) {
            CSLog.w(TAG, "trustedFacetsListString is invalid");
            return null;
        }

        try {
            trustedFacetsList = TrustedFacetsList.fromJson(trustedFacetsListString);
        } catch (IllegalArgumentException | IllegalStateException e) {
            CSLog.e(TAG, "TrustedFacetsList.fromJson(" + trustedFacetsListString + ") is failed");
            return null;
        }

        List<TrustedFacets> trustedFacetsList2 = new ArrayList<TrustedFacets>();
        List<TrustedFacets> trustedFacetsListObject = trustedFacetsList.getTrustedFacetsList();
        Iterator<TrustedFacets> iterator = trustedFacetsListObject.iterator();
        while (iterator.hasNext()) {
            TrustedFacets trustedFacets = iterator.next();
            Checks.checkNotNull("trustedFacets.getIdList() is null", trustedFacets.getIdList());
            List<String> idList = trustedFacets.getIdList();
            List<String> trustedFacetIdList = null;
            // Lists of up to 100 IDs are reused as they are. Longer lists keep their first 100 IDs
            // in order, so 150 IDs become IDs 1 to 100.
            if (sMaxTrustedFacetsListCount >= idList.size()) {
                trustedFacetIdList = idList;
            } else {
                Iterable<String> idListIterable = Iterables.limit(idList, sMaxTrustedFacetsListCount);
                Iterator<String> iterator2 = idListIterable.iterator();
                trustedFacetIdList = new ArrayList<String>();
                while (iterator2.hasNext()) {
                    trustedFacetIdList.add(iterator2.next());
                }
            }

            // Each entry is rebuilt from its version and the capped ID list, keeping the entries
            // in their original order.
            trustedFacetsList2.add(TrustedFacets.newBuilder(trustedFacets.getVersion(), trustedFacetIdList).build());
        }

        trustedFacetsList = TrustedFacetsList.newBuilder(trustedFacetsList2).build();

        return trustedFacetsList;
    }

    /**
     * Clean up cached TrustedFacetsList
     */
    @Override
    public void clearCachedFacetsList() {
        // Empties the response cache; TrustedFacetManager.stop calls this.
        mCachedFacetsList.clear();
    }
}
