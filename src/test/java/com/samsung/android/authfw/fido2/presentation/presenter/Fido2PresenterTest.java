package com.samsung.android.authfw.fido2.presentation.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import androidx.fragment.app.FragmentActivity;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KeyProvisioningManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.TrustZoneApplication;
import com.samsung.android.authfw.domain.common.shared.message.MessageUtil;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorAssertionResponse;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorAttestationResponse;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialCreationOptions;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialDescriptor;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialParameters;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRequestOptions;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRpEntity;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialUserEntity;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorErrorResponse;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.AuthenticatorSelectionCriteria;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import java.util.concurrent.TimeUnit;
import com.samsung.android.authfw.fido2.biometric.Biometric;
import com.samsung.android.authfw.fido2.biometric.prompt.BiometricPrompt;
import com.samsung.android.authfw.fido2.domain.interactor.ClientExtensionProcess;
import com.samsung.android.authfw.fido2.domain.interactor.CreateCredential;
import com.samsung.android.authfw.fido2.domain.interactor.IsUserVerifyingPlatformAuthenticatorAvailable;
import com.samsung.android.authfw.fido2.domain.interactor.RequestCredential;
import com.samsung.android.authfw.fido2.ext.authenticator.detector.AuthenticatorDetectorImpl;
import com.samsung.android.authfw.fido2.ext.authenticator.noneasf.NoneAsfAuthenticator;
import com.samsung.android.authfw.fido2.ext.authenticator.packed.TzAuthenticator;
import com.samsung.android.authfw.fido2.ext.storage.database.AuthenticatorRepository;
import com.samsung.android.authfw.fido2.presentation.view.ExecView;
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.lang.reflect.Proxy;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import keystore.AndroidKeyStoreProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

/** The FIDO2 jobs through the presenters and use cases, with the authenticators the detector gives. */
@RunWith(RobolectricTestRunner.class)
public class Fido2PresenterTest {
    /** Gives EC pairs whose x coordinate takes fewer than 32 bytes unsigned, for the key store to hand out. */
    public static class SmallX extends KeyPairGeneratorSpi {
        private final KeyPairGenerator ec;

        public SmallX() throws Exception {
            // the EC generator of the provider that comes after this one
            ec = KeyPairGenerator.getInstance("EC", Security.getProviders("KeyPairGenerator.EC")[1]);
        }

        @Override public void initialize(AlgorithmParameterSpec spec, SecureRandom random) throws InvalidAlgorithmParameterException {
            ec.initialize(spec, random);
        }

        @Override public void initialize(int keysize, SecureRandom random) {
            ec.initialize(keysize, random);
        }

        @Override public KeyPair generateKeyPair() {
            KeyPair pair = ec.generateKeyPair();
            while (((ECPublicKey) pair.getPublic()).getW().getAffineX().bitLength() > 248) {
                pair = ec.generateKeyPair();
            }
            return pair;
        }
    }

    /** The user passes the prompt: the signature handed in comes back unlocked. */
    static final Biometric PASSING = new Biometric() {
        @Override public boolean isUserVerifyingPlatformAuthenticatorAvailable() { return true; }
        @Override public Single<Resp> authenticate(Param param) { return Single.just(new Resp(param.getSignature())); }
    };

    private final Map<String, Intent> results = new HashMap<>();
    private final ExecView view = new ExecView() {
        @Override public void sendErrorResult(Intent intent) { results.put("error", intent); }
        @Override public void sendResult(Intent intent) { results.put("ok", intent); }
    };
    private FragmentActivity activity;
    private AuthenticatorRepository repository;
    private AuthenticatorDetectorImpl detector;

    @SuppressWarnings("unchecked")
    private static <T> T unused(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> { throw new AssertionError(method.getName()); });
    }

    @Before
    public void setUp() {
        Security.addProvider(new AndroidKeyStoreProvider());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        repository = new AuthenticatorRepository(activity);
        detector = detector(PASSING);
    }

    private AuthenticatorDetectorImpl detector(Biometric biometric) {
        return new AuthenticatorDetectorImpl(new NoneAsfAuthenticator(biometric, repository),
                new TzAuthenticator(unused(TrustZoneApplication.class), biometric, repository,
                        unused(KeyProvisioningManager.class)));
    }

    private static PublicKeyCredentialCreationOptions.Builder creation() {
        PublicKeyCredentialCreationOptions.Builder create = new PublicKeyCredentialCreationOptions.Builder();
        create.setRp(new PublicKeyCredentialRpEntity("example.com", null, "Example"));
        create.setUser(new PublicKeyCredentialUserEntity(new byte[] {7, 7}, "Jo Doe", null, "jo"));
        create.setChallenge(new byte[] {1, 2, 3, 4});
        create.setPubKeyCredParams(Collections.singletonList(new PublicKeyCredentialParameters("public-key", -7)));
        return create;
    }

    private String errorCode(Intent intent) {
        return MessageUtil.fromJson(intent.getStringExtra("FIDO2_KEY_ERROR_EXTRA"), AuthenticatorErrorResponse.class)
                .get().getErrorCode();
    }

    @After
    public void tearDown() {
        Security.removeProvider("AndroidKeyStore");
        Security.removeProvider("SmallX");
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private String run(Presenter presenter, String message) {
        results.clear();
        presenter.setView(view);
        presenter.execute(message);
        assertTrue("no result: " + results, results.containsKey("ok"));
        Intent intent = results.get("ok");
        assertEquals(null, intent.getStringExtra("FIDO2_KEY_ERROR_EXTRA"));
        return intent.getStringExtra("message");
    }

    @Test
    public void createdCredentialSignsAnAssertion() throws Exception {
        // the key store makes its keys through the JCA: here with an x coordinate shorter than 32 bytes
        Security.insertProviderAt(new Provider("SmallX", "1", "EC pairs with a short x") {{
            put("KeyPairGenerator.EC", SmallX.class.getName());
        }}, 1);
        String created = run(new CreateCredentialPresenter(activity, new CreateCredential(detector, new ClientExtensionProcess())),
                MessageUtil.toJson(creation().build()).get());
        AuthenticatorAttestationResponse attestation =
                MessageUtil.fromJson(created, AuthenticatorAttestationResponse.class).get();
        ECPublicKey credentialKey = (ECPublicKey) KeyFactory.getInstance("EC")
                .generatePublic(new X509EncodedKeySpec(attestation.getPublicKey()));
        assertTrue(credentialKey.getW().getAffineX().bitLength() <= 248);
        assertEquals("{\"type\":\"webauthn.create\",\"challenge\":\"AQIDBA\",\"origin\":\"https://example.com\"}",
                new String(attestation.getClientDataJSON(), "UTF-8"));

        PublicKeyCredentialRequestOptions.Builder get = new PublicKeyCredentialRequestOptions.Builder();
        get.setChallenge(new byte[] {9, 8, 7});
        get.setRpId("example.com");
        get.setAllowCredentials(Collections.singletonList(
                new PublicKeyCredentialDescriptor("public-key", attestation.getCredentialId(), null)));
        get.setPkcs(attestation.getPkcs());
        String asserted = run(new RequestCredentialPresenter(activity, new RequestCredential(detector, new ClientExtensionProcess())),
                MessageUtil.toJson(get.build()).get());
        AuthenticatorAssertionResponse assertion =
                MessageUtil.fromJson(asserted, AuthenticatorAssertionResponse.class).get();

        assertArrayEquals(attestation.getCredentialId(), assertion.getCredentialId());
        assertEquals(1, assertion.getSignCounter());
        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(credentialKey);
        verifier.update(assertion.getAuthenticatorData());
        verifier.update(MessageDigest.getInstance("SHA-256").digest(assertion.getClientDataJSON()));
        assertTrue(verifier.verify(assertion.getSignature()));
    }

    @Test
    public void secondCredentialAtTheSameRpLeavesTheFirstOnesKey() throws Exception {
        AuthenticatorAttestationResponse first = MessageUtil.fromJson(
                run(new CreateCredentialPresenter(activity, new CreateCredential(detector, new ClientExtensionProcess())),
                        MessageUtil.toJson(creation().build()).get()), AuthenticatorAttestationResponse.class).get();
        PublicKeyCredentialCreationOptions.Builder second = creation();
        second.setUser(new PublicKeyCredentialUserEntity(new byte[] {8, 8}, "Al Roe", null, "al"));
        run(new CreateCredentialPresenter(activity, new CreateCredential(detector, new ClientExtensionProcess())),
                MessageUtil.toJson(second.build()).get());

        PublicKeyCredentialRequestOptions.Builder get = new PublicKeyCredentialRequestOptions.Builder();
        get.setChallenge(new byte[] {9, 8, 7});
        get.setRpId("example.com");
        get.setAllowCredentials(Collections.singletonList(
                new PublicKeyCredentialDescriptor("public-key", first.getCredentialId(), null)));
        get.setPkcs(first.getPkcs());
        AuthenticatorAssertionResponse assertion = MessageUtil.fromJson(
                run(new RequestCredentialPresenter(activity, new RequestCredential(detector, new ClientExtensionProcess())),
                        MessageUtil.toJson(get.build()).get()), AuthenticatorAssertionResponse.class).get();

        Signature verifier = Signature.getInstance("SHA256withECDSA");
        verifier.initVerify(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(first.getPublicKey())));
        verifier.update(assertion.getAuthenticatorData());
        verifier.update(MessageDigest.getInstance("SHA-256").digest(assertion.getClientDataJSON()));
        assertTrue(verifier.verify(assertion.getSignature()));
    }

    @Test
    public void reportsWhetherTheUserCanBeVerified() {
        Presenter presenter = new IsUserVerifyingPlatformAuthenticatorAvailablePresenter(activity,
                new IsUserVerifyingPlatformAuthenticatorAvailable(new BiometricPrompt(activity)));
        presenter.setView(view);
        ShadowBiometricManager biometrics = Shadow.extract(activity.getSystemService(BiometricManager.class));
        for (boolean enrolled : new boolean[] {true, false}) {
            biometrics.setCanAuthenticate(enrolled);
            results.clear();
            presenter.execute(null);
            assertEquals(enrolled, results.get("ok").getBooleanExtra("is_uvpaa", !enrolled));
        }
    }

    @Test
    public void promptLeftUnansweredTimesOutAsNotAllowed() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Presenter presenter = new CreateCredentialPresenter(activity, new CreateCredential(detector(new Biometric() {
            @Override public boolean isUserVerifyingPlatformAuthenticatorAvailable() { return true; }
            @Override public Single<Resp> authenticate(Param param) { return Single.never(); }
        }), new ClientExtensionProcess()));
        presenter.setView(view);
        PublicKeyCredentialCreationOptions.Builder create = creation();
        create.setTimeout(45000L);
        create.setAuthenticatorSelection(new AuthenticatorSelectionCriteria(null, null, false, "required"));
        presenter.execute(MessageUtil.toJson(create.build()).get());

        clock.advanceTimeBy(44999, TimeUnit.MILLISECONDS);
        assertTrue(results.isEmpty());
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        assertEquals("NotAllowedError", errorCode(results.get("ok")));
    }

    @Test
    public void failuresReachTheCallerWithTheirCodes() throws Exception {
        // a message that breaks its dictionary's rules runs nothing
        String created = MessageUtil.toJson(creation().build()).get();
        Presenter presenter = new CreateCredentialPresenter(activity, new CreateCredential(detector, new ClientExtensionProcess()));
        presenter.setView(view);
        presenter.execute(created.replace("\"challenge\":[1,2,3,4]", "\"challenge\":[]"));
        assertEquals(null, results.get("error").getExtras());
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        assertEquals(0, keys.size());

        // a refused prompt is an unknown error
        results.clear();
        presenter = new CreateCredentialPresenter(activity, new CreateCredential(detector(new Biometric() {
            @Override public boolean isUserVerifyingPlatformAuthenticatorAvailable() { return true; }
            @Override public Single<Resp> authenticate(Param param) {
                return Single.error(new IllegalStateException("onAuthenticationError"));
            }
        }), new ClientExtensionProcess()));
        presenter.setView(view);
        presenter.execute(created);
        assertEquals("UnknownError", errorCode(results.get("ok")));

        // an assertion with no allowed credential is not supported by the authenticator
        results.clear();
        PublicKeyCredentialRequestOptions.Builder get = new PublicKeyCredentialRequestOptions.Builder();
        get.setChallenge(new byte[] {9});
        get.setRpId("example.com");
        get.setPkcs(MessageUtil.fromJson(run(new CreateCredentialPresenter(activity,
                new CreateCredential(detector, new ClientExtensionProcess())), created),
                AuthenticatorAttestationResponse.class).get().getPkcs());
        presenter = new RequestCredentialPresenter(activity, new RequestCredential(detector, new ClientExtensionProcess()));
        presenter.setView(view);
        presenter.execute(MessageUtil.toJson(get.build()).get());
        assertEquals("NotSupportedError", errorCode(results.get("ok")));
    }
}
