package com.samsung.android.authfw.fido2.domain.interactor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticationExtensionsClientInputs;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticationExtensionsPRFInputs;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticationExtensionsPRFValues;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialCreationOptions;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialParameters;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRequestOptions;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRpEntity;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialUserEntity;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.entity.PublicKeyCredentialSourceClient;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.NotSupportedException;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.exception.SyntaxException;
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorData;
import com.samsung.android.authfw.fido2.domain.authenticator.message.AuthenticatorExtensionsOutput;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PRF extension: request values become hmac-secret salts, and the secrets come back as results. */
@RunWith(RobolectricTestRunner.class)
public class ClientExtensionProcessTest {
    private static final byte[] CRED = {5, 6, 7};
    private final ClientExtensionProcess process = new ClientExtensionProcess();

    private static byte[] salt(byte[] input) throws Exception {
        ByteArrayOutputStream toHash = new ByteArrayOutputStream();
        toHash.write("WebAuthn PRF".getBytes("UTF-8"));
        toHash.write(0);
        toHash.write(input);
        return MessageDigest.getInstance("SHA-256").digest(toHash.toByteArray());
    }

    private static AuthenticationExtensionsClientInputs prf(AuthenticationExtensionsPRFValues eval,
            Map<String, AuthenticationExtensionsPRFValues> byCredential) {
        return new AuthenticationExtensionsClientInputs(null, null, null, null, null, null, null, null, null,
                new AuthenticationExtensionsPRFInputs(eval, byCredential));
    }

    private static PublicKeyCredentialRequestOptions request(AuthenticationExtensionsClientInputs extensions, byte[]... allowed) {
        PublicKeyCredentialRequestOptions.Builder get = new PublicKeyCredentialRequestOptions.Builder();
        get.setChallenge(new byte[] {1});
        get.setRpId("example.com");
        get.setExtensions(extensions);
        List<PublicKeyCredentialDescriptor> list = new ArrayList<>();
        for (byte[] id : allowed) list.add(new PublicKeyCredentialDescriptor("public-key", id, null));
        get.setAllowCredentials(list);
        return get.build();
    }

    private static String key(byte[] id) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(id);
    }

    @Test
    public void prfValuesBecomeSaltsAndSecretsBecomeResults() throws Exception {
        byte[] first = {1}, second = {2}, mine = {3};
        byte[] both = new byte[64];
        System.arraycopy(salt(first), 0, both, 0, 32);
        System.arraycopy(salt(second), 0, both, 32, 32);
        assertArrayEquals(both, process.processingBeforeInvokingAuthenticator(
                request(prf(new AuthenticationExtensionsPRFValues(first, second), null))).getHmacGetSecret());
        // the allowed credential's own value goes before eval
        assertArrayEquals(salt(mine), process.processingBeforeInvokingAuthenticator(request(
                prf(new AuthenticationExtensionsPRFValues(first, null),
                        Collections.singletonMap(key(CRED), new AuthenticationExtensionsPRFValues(mine, null))),
                CRED)).getHmacGetSecret());

        AuthenticationExtensionsPRFValues results = process.processingAuthenticationAfterInvokingAuthenticator(
                new AuthenticatorData(new byte[32], true, true, 1, null, new AuthenticatorExtensionsOutput(null, both)))
                .getPrf().getResults();
        assertArrayEquals(salt(first), results.getFirst());
        assertArrayEquals(salt(second), results.getSecond());
    }

    @Test
    public void theValueOfTheCredentialInUseIsChosen() throws Exception {
        byte[] other = {8, 8};
        Map<String, AuthenticationExtensionsPRFValues> byCredential = new LinkedHashMap<>();
        byCredential.put(key(other), new AuthenticationExtensionsPRFValues(new byte[] {1}, null));
        byCredential.put(key(CRED), new AuthenticationExtensionsPRFValues(new byte[] {2}, null));
        PublicKeyCredentialRequestOptions options = request(prf(null, byCredential), other, CRED);
        options.setPkcs(new PublicKeyCredentialSourceClient(CRED, new byte[] {4}, "example.com", "Example",
                new byte[] {7}, "Jo", null, "jo", 0));
        assertArrayEquals(salt(new byte[] {2}),
                process.processingBeforeInvokingAuthenticator(options).getHmacGetSecret());
    }

    @Test
    public void perCredentialValuesOutsideTheRulesAreRefused() {
        Map<String, AuthenticationExtensionsPRFValues> byCredential =
                Collections.singletonMap(key(CRED), new AuthenticationExtensionsPRFValues(new byte[] {3}, null));
        assertThrows(NotSupportedException.class,
                () -> process.processingBeforeInvokingAuthenticator(request(prf(null, byCredential))));
        assertThrows(SyntaxException.class,
                () -> process.processingBeforeInvokingAuthenticator(request(prf(null, byCredential), new byte[] {9})));

        PublicKeyCredentialCreationOptions.Builder create = new PublicKeyCredentialCreationOptions.Builder();
        create.setRp(new PublicKeyCredentialRpEntity("example.com", null, "Example"));
        create.setUser(new PublicKeyCredentialUserEntity(new byte[] {7}, "Jo", null, "jo"));
        create.setChallenge(new byte[] {1});
        create.setPubKeyCredParams(Collections.singletonList(new PublicKeyCredentialParameters("public-key", -7)));
        create.setExtensions(prf(null, byCredential));
        assertThrows(NotSupportedException.class, () -> process.processingBeforeInvokingAuthenticator(create.build()));
    }
}
