package com.samsung.android.authfw.client.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.sec.android.fido.uaf.message.asm.AuthenticatorInfo;
import com.sec.android.fido.uaf.message.common.Version;
import com.sec.android.fido.uaf.message.protocol.MatchCriteria;
import com.sec.android.fido.uaf.message.protocol.Policy;
import com.sec.android.fido.uaf.message.registry.UserVerification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PolicyEngineTest {
    private static final AuthenticatorInfo FINGERPRINT = authenticator("FFFF#FC01", UserVerification.USER_VERIFY_FINGERPRINT);
    private static final AuthenticatorInfo PASSCODE = authenticator("FFFF#FC02", UserVerification.USER_VERIFY_PASSCODE);

    private static AuthenticatorInfo authenticator(String aaid, int userVerification) {
        return AuthenticatorInfo.newBuilder(1, Collections.singletonList(Version.newBuilder(1, 0).build()), true, false,
                aaid, "UAFV1TLV", (short) 1, Collections.singletonList((short) 0x3E07), userVerification,
                (short) 2, (short) 2, 1, false, false, new ArrayList<String>(), (short) 0).build();
    }

    private static MatchCriteria aaid(String aaid) {
        return MatchCriteria.newBuilder().setAaidList(Collections.singletonList(aaid)).build();
    }

    private static MatchCriteria userVerification(int userVerification) {
        // without an AAID, a criteria names the algorithms and assertion schemes it accepts
        return MatchCriteria.newBuilder().setUserVerification(userVerification)
                .setAuthenticationAlgorithmList(Collections.singletonList((short) 1))
                .setAssertionSchemeList(Collections.singletonList("UAFV1TLV")).build();
    }

    private static List<List<AuthenticatorInfo>> match(Policy policy) {
        List<List<AuthenticatorInfo>> groups = new ArrayList<>();
        for (MatchedAuthenticators matched : new PolicyEngine("https://example.com/facets.json")
                .getAvailableAuthenticators(ImmutableList.of(FINGERPRINT, PASSCODE), policy)) {
            groups.add(new ArrayList<>(matched.getAuthenticatorInfoSet()));
        }
        return groups;
    }

    /** Each accepted group needs an authenticator for every criteria; disallowed ones never count. */
    @Test
    public void acceptedGroupsMatchOnlyAllowedAuthenticatorsForEveryCriteria() {
        List<List<MatchCriteria>> accepted = Arrays.asList(
                Collections.singletonList(userVerification(UserVerification.USER_VERIFY_FINGERPRINT)),
                Collections.singletonList(aaid("FFFF#FC02")),
                Arrays.asList(aaid("FFFF#FC02"), userVerification(UserVerification.USER_VERIFY_VOICEPRINT)));

        assertEquals(Arrays.asList(Collections.singletonList(FINGERPRINT), Collections.singletonList(PASSCODE)),
                match(Policy.newBuilder(accepted).build()));
        assertEquals(Collections.singletonList(Collections.singletonList(PASSCODE)),
                match(Policy.newBuilder(accepted).setDisallowedList(Collections.singletonList(aaid("FFFF#FC01"))).build()));
        assertTrue(match(Policy.newBuilder(accepted.subList(0, 1))
                .setDisallowedList(Collections.singletonList(userVerification(UserVerification.USER_VERIFY_FINGERPRINT))).build()).isEmpty());
    }

    /** A criteria naming a vendor ID matches that vendor's authenticators (the AAID's first four characters). */
    @Test
    public void vendorIdMatchesTheAaidsVendor() {
        MatchCriteria vendor = MatchCriteria.newBuilder().setVendorIdList(Collections.singletonList("FFFF"))
                .setUserVerification(UserVerification.USER_VERIFY_PASSCODE)
                .setAuthenticationAlgorithmList(Collections.singletonList((short) 1))
                .setAssertionSchemeList(Collections.singletonList("UAFV1TLV")).build();

        assertEquals(Collections.singletonList(Collections.singletonList(PASSCODE)),
                match(Policy.newBuilder(Collections.singletonList(Collections.singletonList(vendor))).build()));
    }
}
