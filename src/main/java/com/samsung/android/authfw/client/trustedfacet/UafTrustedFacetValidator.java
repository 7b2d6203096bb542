/*
 * Implements the FIDO UAF trusted-facet checks for a calling app: whether the package holds the
 * browser permission, which "android:apk-key-hash:" facet IDs its signing certificates produce,
 * and which IDs in a TrustedFacets list are accepted for an AppID. An ID is accepted either when
 * it is an https URL whose public suffix plus one label matches the AppID's, or when
 * TrustedFacetManager recognizes it as an Android facet ID. The methods share no mutable state.
 * Null or unresolvable input gives false or an empty set instead of an exception.
 */
package com.samsung.android.authfw.client.trustedfacet;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.support.v4.media.session.Checks;
import android.webkit.URLUtil;

import com.samsung.android.authfw.client.CSLog;
import com.samsung.android.authfw.common.utils.HashUtil;
import com.sec.android.fido.uaf.message.protocol.TrustedFacets;

import com.google.common.io.BaseEncoding;

import com.google.common.net.InternetDomainName;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

class UafTrustedFacetValidator implements TrustedFacetValidator {
	private static final String TAG = UafTrustedFacetValidator.class.getSimpleName();
	/**
	 * Permission looked up for the requesting package by checkPermissionOfRequestingApp.
	 */
	private static final String sCheckPermission = "org.fidoalliance.uaf.permissions.ACT_AS_WEB_BROWSER";

	public UafTrustedFacetValidator() {}

	@Override
	public boolean checkPermissionOfRequestingApp(PackageManager packageManager, String packageName) {
		CSLog.v(TAG, "checkPermissionOfRequestingApp() is called");

		/* check input parameters */
		if (packageManager == null) {
			CSLog.w(TAG, "packageManager is null.");
			return false;
		}
		if (packageName == null) {
			CSLog.w(TAG, "packageName is null.");
			return false;
		}

		/* check permission */
		int result = packageManager.checkPermission(sCheckPermission, packageName);
		// Any result other than PERMISSION_GRANTED, including PERMISSION_DENIED, falls through to
		// false.
		if (PackageManager.PERMISSION_GRANTED == result) {
			return true;
		}

		/* return false */
		CSLog.w(TAG, packageName + " doesn't have permission " + sCheckPermission);
		return false;
	}

	@Override
	public Set<String> getHashOfSignature(PackageManager packageManager, String packageName) {
		CSLog.v(TAG, "getHashOfSignature() is called");
		// Created before the input checks so that every early exit returns an empty, non-null set.
		Set<String> hashSet = new HashSet<String>();

		/* check input parameters */
		if (packageManager == null) {
			CSLog.w(TAG, "packageManager is null.");
			return hashSet;
		}
		if (packageName == null) {
			CSLog.w(TAG, "packageName is null.");
			return hashSet;
		}

		/* get signature */
		try {
			PackageInfo packageInfo;
			// An unknown name normally ends the lookup, but the shared-uid name
			// "android.uid.system:1000" is mapped to this framework's own package, so that
			// package's signatures are used; the outer catch covers that second lookup failing
			// too.
			try {
				packageInfo = packageManager.getPackageInfo(
						packageName, PackageManager.GET_SIGNATURES);
			} catch (NameNotFoundException e1) {
				if (packageName.equals("android.uid.system:1000")) {
					packageInfo = packageManager.getPackageInfo(
							"com.samsung.android.authfw", PackageManager.GET_SIGNATURES);
				} else {
					CSLog.w(TAG, "PackageManager.getPackageInfo() occur NameNotFoundException B");
					return hashSet;
				}
			}

			/* get hash (SHA-1) of signatures */
			for (Signature signature : packageInfo.signatures) {
				// A digest that comes back empty skips only that signature, so the other
				// signatures still contribute their facet IDs.
				byte[] sha1 = HashUtil.digest(signature.toByteArray(), "SHA-1");
				if (sha1.length == 0) {
					CSLog.e(TAG, "failed to SHA-1 digest");
					continue;
				}
				// A 20-byte SHA-1 encodes to 28 base64 characters ending in one '='; without
				// padding the facet ID carries 27.
				String b64sha1 = BaseEncoding.base64().omitPadding().encode(sha1);
				CSLog.v(TAG, "Encoded message digest is " + b64sha1);
				hashSet.add("android:apk-key-hash:" + b64sha1);
			}
		} catch (NameNotFoundException ex) {
			CSLog.w(TAG, "PackageManager.getPackageInfo() occur NameNotFoundException A");
		}
		return hashSet;
	}

	@Override
	public Set<String> getValidatedFacetIdList(TrustedFacets trustedFacets, String appId) {
		Set<String> facetIdSet = new HashSet<String>();

		/* check input parameters */
		if (trustedFacets == null) {
			CSLog.w(TAG, "trustedFacets is null.");
			return facetIdSet;
		}
		// The AppID must itself reduce to a suffix-plus-one domain, otherwise no ID can be
		// compared and the result stays empty.
		String domainNameL = getPublicDomainNameSuffixPlusOne(appId);
		if (domainNameL == null) {
			/* already logged by getPublicDomainNameSuffixPlusOne() */
			return facetIdSet;
		}

		/* check TrustedFacets */
		Checks.checkNotNull("trustedFacets.getIdList() is null", trustedFacets.getIdList());
		for (String id : trustedFacets.getIdList()) {
			if (URLUtil.isHttpsUrl(id)) {
				String domainNameR = getPublicDomainNameSuffixPlusOne(id);
				if (domainNameR == null) {
					/* already logged by getPublicDomainNameSuffixPlusOne() */
				} else if (domainNameL.equalsIgnoreCase(domainNameR)) {
					facetIdSet.add(id);
				} else {
					/* URL Suffix+1 of id doesn't match with url of appId */
				}
			} else {
				if (TrustedFacetManager.isAndroidFacetId(id)) {
					facetIdSet.add(id);
				} else {
					/* id is not Android Facet ID format */
				}
			}
		}

		return facetIdSet;
	}

	/**
	 * Returns the public suffix of the URL's host plus one more label, or null.
	 */
	private String getPublicDomainNameSuffixPlusOne(String url) {

		URL paseredUrl;
		try {
			paseredUrl = new URL(url);
		} catch (MalformedURLException e) {
			CSLog.v(TAG, "The url is malformed.(url=" + url + ")");
			return null;
		}
		final String hostName = paseredUrl.getHost();
		if (! InternetDomainName.isValid(hostName)) {
			CSLog.v(TAG, "The hostName is malformed.(hostName=" + hostName + ")");
			return null;
		}
		InternetDomainName local = InternetDomainName.from(hostName);
		// Fails for a host that is itself a public suffix, such as "com" or "co.uk", because the
		// host must sit strictly below its suffix.
		if (! local.isUnderPublicSuffix()) {
			CSLog.v(TAG, "The hostName is not public suffix.(hostName=" + hostName + ")");
			return null;
		}
		InternetDomainName publicSuffix = local.publicSuffix();
		if (publicSuffix == null) {
			CSLog.v(TAG, "The hostName has invalid publicSuffix");
			return null;
		}
		// Index of the label just left of the suffix: for a.b.example.co.uk there are 5 parts and
		// the suffix co.uk has 2, so index 2 gives "example.co.uk".
		int index = local.parts().size() - publicSuffix.parts().size() - 1;
		String domainNamePlusOne = index >= 0 ?
				local.parts().get(index) + "." + publicSuffix.toString() :
				publicSuffix.toString();
		return domainNamePlusOne;
	}
}
