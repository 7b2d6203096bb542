package com.samsung.android.authfw.client.trustedfacet;

import android.content.pm.PackageManager;

import com.sec.android.fido.uaf.message.protocol.TrustedFacets;

import java.util.Set;

/**
 * getValidatedFacetIdList must not return null, because determineFacetId calls isEmpty() on the
 * result. getHashOfSignature may return null or empty; determineFacetId then yields null.
 */
public interface TrustedFacetValidator {

    /**
     * Get validated facet ID list
     * 
     * @param selectedTrustedFacets : Validate appId from this trust list
     * @param appId:
     * @return validated facet list
     */
    Set<String> getValidatedFacetIdList(TrustedFacets selectedTrustedFacets, String appId);

    /**
     * Check if requesting has FIDO appID permission or not
     * 
     * @param packageManager
     * @param callerPackageName
     * @return true if requesting app has FIDO appID permission or not, false otherwise
     */
    boolean checkPermissionOfRequestingApp(PackageManager packageManager, String callerPackageName);

    /**
     * Get hash of the signature of given package
     * 
     * @param pacManager
     * @param packageName
     * @return set of hash values of signatures
     */
    Set<String> getHashOfSignature(PackageManager pacManager, String packageName);
}
