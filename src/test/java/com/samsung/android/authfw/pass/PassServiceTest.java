package com.samsung.android.authfw.pass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Base64;

import app.trusted.AuthManager;

import com.google.common.io.BaseEncoding;
import com.quavotix.android.agent.SkpmAgentBinder;
import com.samsung.android.auth.client.AuthServiceClient;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KpmStatus;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.sdk.pass.message.AccountSignUpRequest;
import com.samsung.android.authfw.sdk.pass.message.BioChallengeRequest;
import com.samsung.android.authfw.sdk.pass.message.CreateDataExchangeKeyRequest;
import com.samsung.android.authfw.sdk.pass.message.EncryptionCreateNonceRequest;
import com.samsung.android.authfw.sdk.pass.message.FidoVerifyOperationRequest;
import com.samsung.android.authfw.sdk.pass.message.FidoVerifyOperationResponse;
import com.samsung.android.authfw.sdk.pass.message.GenerateKeyPairRequest;
import com.samsung.android.authfw.sdk.pass.message.GetRandomNumberRequest;
import com.samsung.android.authfw.sdk.pass.message.KmxGenerateCredentialRequest;
import com.samsung.android.authfw.sdk.pass.message.ProcessPreBindRequest;
import com.samsung.android.authfw.sdk.pass.message.UpdateNavigationBarReqeust;
import com.samsung.android.authfw.sdk.pass.message.VerifyAuthAuthTokenRequest;
import com.samsung.android.pass.PassCallback;
import com.samsung.android.pass.PassCallbackStub;
import com.samsung.android.pass.PassChecker;
import com.samsung.android.pass.PassCheckerStub;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAaid;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAssertionInfoSign;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAuthAssertion;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvAuthenticatorNonce;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvCountersSign;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtension;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionData;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionId;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvExtensionNormal;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvFinalChallenge;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvKeyId;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvSignature;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvSignedData;
import com.sec.android.fido.uaf.message.internal.tag.uafv1tlv.TlvTransactionContentHash;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pass service's jobs as a client calls them: PassService binds IPassOperation (built by the
 * app's DI component) and the client talks to it through the interface's proxy. With no TrustZone
 * here (README "Stand-ins"), each job that reaches the trusted application answers with the
 * program's own failure value.
 */
@RunWith(RobolectricTestRunner.class)
public class PassServiceTest {
    private static final String MANAGE_PASS = "com.samsung.android.pass.permissions.MANAGE_PASS_SERVICE";

    private PassService service;
    private IPassOperation client;

    @Before
    public void bind() throws ReflectiveOperationException {
        // The TrustZone clients keep the first test's application weakly; each test has a new one.
        AuthManager.instance = null;
        Field authServiceClient = AuthServiceClient.class.getDeclaredField("instance");
        authServiceClient.setAccessible(true);
        authServiceClient.set(null, null);
        service = Robolectric.buildService(PassService.class).create().get();
        client = new IPassOperation.Stub.Proxy(service.onBind(new Intent(IPassOperation.DESCRIPTOR)));
    }

    private Intent execute(String operation, String message) throws RemoteException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MANAGE_PASS);
        return client.execute(new Intent().putExtra("operation", operation).putExtra("message_request", message));
    }

    @Test
    public void refusesACallerWithoutThePassPermission() throws RemoteException {
        try {
            client.execute(new Intent().putExtra("operation", "operation_device_check_tamper"));
            fail("a caller without MANAGE_PASS got an answer");
        } catch (SecurityException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Not permitted application."));
        }
    }

    @Test
    public void answersNoResultForARequestWithoutOperationOrWithAnUnknownOne() throws RemoteException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MANAGE_PASS);
        assertNull(client.execute(new Intent()).getExtras());

        Intent unknown = execute("operation_no_such_thing", "{}");
        assertEquals("operation_no_such_thing", unknown.getStringExtra("operation"));
        assertFalse(unknown.hasExtra("message_response"));
    }

    @Test
    public void permissionCheckerRefusesAPackageOffItsList() throws RemoteException {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        PassChecker checker = PassCheckerStub.asInterface(service.onBind(new Intent("com.samsung.android.pass.IPassChecker")));
        assertNull(checker.hasPermission("com.example.notes"));
    }

    @Test
    public void answersStatusQueries() throws RemoteException {
        assertEquals(5, client.getVersion());
        Intent tamper = execute("operation_device_check_tamper", null);
        assertEquals("operation_device_check_tamper", tamper.getStringExtra("operation"));
        assertFalse(tamper.getBooleanExtra("message_response", true));
        // no key provisioning agent here, so no device key is there
        assertFalse(execute("operation_check_device_key_exist", "FIDO_FINGERPRINT").getBooleanExtra("message_response", true));
    }

    @Test
    public void opensTheTrustedApplicationOnlyWhereItLoads() throws RemoteException {
        // the trusted application's image is not on this machine, so it does not open; closing always ends
        assertFalse(execute("operation_pass_open_ta", null).getBooleanExtra("message_response", true));
        assertTrue(execute("operation_pass_close_ta", null).getBooleanExtra("message_response", false));
    }

    @Test
    public void accountSignUpEndsAtTrustZoneWithAnEmptyAnswer() throws RemoteException {
        String request = AccountSignUpRequest.newBuilder(1L, 2L, new byte[32]).build().toJson();
        assertEquals("", execute("operation_account_sign_up", request).getStringExtra("message_response"));
    }

    @Test
    public void authAuthTokenVerifyEndsAtTrustZoneWithAnEmptyAnswer() throws RemoteException {
        String cert = Base64.encodeToString(new byte[16], Base64.NO_WRAP);
        String request = VerifyAuthAuthTokenRequest.newBuilder(cert, cert, new byte[64], "event", new byte[32],
                new byte[32], null).build().toJson();
        assertEquals("", execute("operation_verify_auth_auth_token", request).getStringExtra("message_response"));
    }

    @Test
    public void certificateKeyPairEndsAtTrustZoneWithAnEmptyAnswer() throws RemoteException {
        String request = GenerateKeyPairRequest.newBuilder("SHA256withECDSA", new byte[32], new byte[16]).build().toJson();
        assertEquals("", execute("operation_cmp_generate_key_pair", request).getStringExtra("message_response"));
    }

    @Test
    public void refusesACertificateKeyPairRequestWithoutAlgorithm() throws RemoteException {
        try {
            execute("operation_cmp_generate_key_pair", "{}");
            fail("a request without algorithm was taken");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("algorithm is invalid"));
        }
    }

    @Test
    public void nonceEndsAtTrustZoneWithNoBytes() throws RemoteException {
        String request = EncryptionCreateNonceRequest.newBuilder(new byte[32], "PIN").build().toJson();
        assertArrayEquals(new byte[0], execute("operation_encryption_create_nonce", request).getByteArrayExtra("message_response"));
    }

    @Test
    public void bulkEncryptAndDecryptCallBackOnceWithAnEmptyList() throws RemoteException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MANAGE_PASS);
        List<List<String>> results = new ArrayList<>();
        IDecryptBulkCompleteCallback callback = new IDecryptBulkCompleteCallback.Stub() {
            @Override
            public void complete(List<String> result) {
                results.add(result);
            }
        };
        client.encryptBulk(Collections.singletonList("AQID"), new byte[32], callback);
        client.decryptBulk(Collections.singletonList("AQID"), new byte[32], new byte[16], callback);
        assertEquals(Arrays.asList(Collections.emptyList(), Collections.emptyList()), results);
    }

    @Test
    public void provisionOfAnUnknownKeyTypeCompletesWithUnknown() throws RemoteException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MANAGE_PASS);
        List<Integer> statuses = new ArrayList<>();
        client.provisionDeviceKey("NO_SUCH_KEY", new IProvisionDeviceKeyResultCallback.Stub() {
            @Override
            public void complete(int result) {
                statuses.add(result);
            }
        });
        assertEquals(Collections.singletonList(KpmStatus.UNKNOWN.getCode()), statuses);
    }

    @Test
    public void provisionOfAFidoKeyCompletesWithTheAgentsNetworkError() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MANAGE_PASS);
        // the key provisioning agent, installed as on a device (README "Stand-ins")
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.quavotix.android.agent.SkpmService").setPackage("com.quavotix.android.agent"),
                new ComponentName("com.quavotix.android.agent", "com.quavotix.android.agent.SkpmService"), new SkpmAgentBinder());
        BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
        IProvisionDeviceKeyResultCallback callback = new IProvisionDeviceKeyResultCallback.Stub() {
            @Override
            public void complete(int result) {
                statuses.add(result);
            }
        };
        for (String keyType : new String[] {"FIDO_FINGERPRINT", "FIDO_IRIS"}) {
            client.provisionDeviceKey(keyType, callback);
            Integer status = nextOnMainThread(statuses); // the agent's connection comes on the main thread
            // the agent holds no key and cannot reach its key server (-41): a network error
            assertEquals(Integer.valueOf(KpmStatus.KPM_NETWORK_ERROR.getCode()), status);
        }
    }

    private static TlvExtension extension(String id) {
        byte[] bytes = id.getBytes(StandardCharsets.UTF_8);
        return TlvExtensionNormal.newBuilder(TlvExtensionId.newBuilder(bytes).build(), TlvExtensionData.newBuilder(bytes).build()).build();
    }

    private static String assertion(TlvExtension... extensions) {
        TlvSignedData signedData = TlvSignedData.newBuilder(TlvAaid.newBuilder("0015#0001".getBytes(StandardCharsets.UTF_8)).build(),
                TlvAssertionInfoSign.newBuilder((short) 1, (byte) 1, (short) 1).build(), TlvAuthenticatorNonce.newBuilder(new byte[8]).build(),
                TlvFinalChallenge.newBuilder(new byte[32]).build(), TlvTransactionContentHash.newBuilder().build(),
                TlvKeyId.newBuilder(new byte[32]).build(), TlvCountersSign.newBuilder(0).build()).setTlvExtensionList(Arrays.asList(extensions)).build();
        return BaseEncoding.base64Url().encode(TlvAuthAssertion.newBuilder(signedData, TlvSignature.newBuilder(new byte[64]).build()).build().encode());
    }

    @Test
    public void fidoVerifyAnswersTheTokensOfAnAssertionThatCarriesBoth() throws RemoteException {
        TlvExtension aat = extension("SEC_EXT_PASS_AAT");
        String both = assertion(extension("SEC_EXT_PASS_CAT"), aat);
        FidoVerifyOperationResponse answer = FidoVerifyOperationResponse.fromJson(execute("operation_fido_verify_operation",
                FidoVerifyOperationRequest.newBuilder(both).build().toJson()).getStringExtra("message_response"));
        assertArrayEquals(aat.encode(), answer.getAuthAuthToken());
        assertArrayEquals("SEC_EXT_PASS_CAT".getBytes(StandardCharsets.UTF_8), answer.getCryptoAuthToken());
        assertEquals("", execute("operation_fido_verify_operation", FidoVerifyOperationRequest.newBuilder(assertion(aat)).build().toJson())
                .getStringExtra("message_response"));

        // the SDK's client, bound to the pass service as an app binds it, reaches the same operation
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), PassService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IPassOperation.DESCRIPTOR).setComponent(name), name, client.asBinder());
        com.samsung.android.authfw.sdk.pass.PassOperation.initialize(RuntimeEnvironment.getApplication(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(aat.encode(),
                com.samsung.android.authfw.sdk.pass.PassOperation.getInstance().fidoVerifyOperationResponse(both).getAuthAuthToken());
    }

    @Test
    public void saasPreBindEndsAtTrustZoneWithAnEmptyAnswer() throws RemoteException {
        String request = ProcessPreBindRequest.newBuilder(new byte[32], new byte[16], new byte[32], new byte[32], 1)
                .build().toJson();
        assertEquals("", execute("operation_saas_bind_process_pre_bind", request).getStringExtra("message_response"));
    }

    @Test
    public void mdlRandomNumberEndsAtTrustZoneWithAnEmptyAnswer() throws RemoteException {
        String request = GetRandomNumberRequest.newBuilder(16).build().toJson();
        assertEquals("", execute("operation_mdl_get_random_number", request).getStringExtra("message_response"));
    }

    @Test
    public void dataExchangeKeyEndsAtTrustZoneWithAnEmptyAnswer() throws RemoteException {
        String request = CreateDataExchangeKeyRequest.newBuilder(1L, 2L, new byte[32]).build().toJson();
        assertEquals("", execute("operation_create_data_exchange_key", request).getStringExtra("message_response"));
    }

    @Test
    public void fingerprintChallengeIsRefusedWithoutTheAuthenticatorService() throws RemoteException {
        String request = BioChallengeRequest.newBuilder(new byte[] {1}, new byte[32]).build().toJson();
        assertFalse(execute("operation_set_fingerprint_challenge", request).getBooleanExtra("message_response", true));
    }

    @Test
    public void navigationBarIsLeftAloneWithoutAStatusBarService() throws RemoteException {
        String request = UpdateNavigationBarReqeust.newBuilder(true).build().toJson();
        assertFalse(execute("operation_update_navigation_bar", request).getBooleanExtra("message_response", true));
    }

    @Test
    public void escrowCredentialEndsAtTrustZoneWithAnEmptyAnswer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair keyPair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=hsm");
        byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 3600000),
                name, keyPair.getPublic()).build(new JcaContentSignerBuilder("SHA256withECDSA").build(keyPair.getPrivate())).getEncoded();
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.encodeToString(der, Base64.DEFAULT) + "-----END CERTIFICATE-----\n";
        String request = KmxGenerateCredentialRequest.newBuilder(new byte[] {1}, new byte[] {2}, pem, new byte[32]).build().toJson();
        assertEquals("", execute("operation_kmx_generate_credential", request).getStringExtra("message_response"));
    }

    @Test
    public void onlineCertificateVerifyAnswersUnderItsOwnOperationCode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.samsung.android.pass.permissions.USE_PASS_SERVICE");
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        PassCallback callback = new PassCallbackStub() {
            @Override
            public void onResult(String resultJson) {
                results.add(resultJson);
            }
        };
        // no certificate authority has code 0, so the operation ends with its error result
        new PartnerOperation(RuntimeEnvironment.getApplication()).ocspVerify(1000, callback, new byte[] {1}, 0, "http://localhost", null);
        String result = nextOnMainThread(results); // the result is posted to the main thread
        assertEquals(52, ResultDataArgs.fromJson(result).getOperationCode());
    }

    /** Runs the main looper until the queue holds an item, for at most about ten seconds. */
    public static <T> T nextOnMainThread(BlockingQueue<T> queue) throws InterruptedException {
        T item = null;
        for (int i = 0; item == null && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            item = queue.poll(10, TimeUnit.MILLISECONDS);
        }
        return item;
    }
}
