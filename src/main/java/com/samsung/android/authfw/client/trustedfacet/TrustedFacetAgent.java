package com.samsung.android.authfw.client.trustedfacet;

import android.content.Context;

import com.sec.android.fido.uaf.message.protocol.TrustedFacetsList;

public interface TrustedFacetAgent {

    /**
     * Returns a TrustedFacetsList object for given appId
     *
     * @param appId : https URL
     * @return
     */
    TrustedFacetsList getTrustedFacetsList(Context context, String appId);

    /**
     * Drops any cached facet lists; TrustedFacetManager.stop() calls this.
     */
    void clearCachedFacetsList();
}
