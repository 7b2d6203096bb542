package com.samsung.android.authfw.client.trustedfacet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.protocol.TrustedFacets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UafTrustedFacetValidatorTest {
    private static final String APK_FACET = "android:apk-key-hash:2jmj7l5rSw0yVb/vlWAYkK/YBwk";

    private static TrustedFacets facets(String... ids) {
        return TrustedFacets.newBuilder(Version.newBuilder(1, 0).build(), Arrays.asList(ids)).build();
    }

    /** Only https facets under the app ID's registrable domain, and Android facets, are trusted. */
    @Test
    public void keepsFacetsOfTheAppIdsDomainAndAndroidFacets() {
        TrustedFacets trustedFacets = facets(
                "https://login.example.co.uk",
                "https://example.co.uk:8443/fido",
                "https://example.com",
                "http://example.co.uk",
                "https://co.uk",
                APK_FACET,
                "ios:bundle-id:com.example");

        assertEquals(new HashSet<>(Arrays.asList("https://login.example.co.uk", "https://example.co.uk:8443/fido", APK_FACET)),
                new UafTrustedFacetValidator().getValidatedFacetIdList(trustedFacets, "https://www.example.co.uk/facets.json"));
    }

    /** An app ID whose host is a bare public suffix or malformed trusts nothing. */
    @Test
    public void appIdWithoutRegistrableDomainTrustsNothing() {
        TrustedFacets trustedFacets = facets("https://co.uk", APK_FACET);
        UafTrustedFacetValidator validator = new UafTrustedFacetValidator();

        assertTrue(validator.getValidatedFacetIdList(trustedFacets, "https://co.uk/facets.json").isEmpty());
        assertTrue(validator.getValidatedFacetIdList(trustedFacets, "not a url").isEmpty());
        assertTrue(validator.getValidatedFacetIdList(null, "https://www.example.co.uk/facets.json").isEmpty());
    }
}
