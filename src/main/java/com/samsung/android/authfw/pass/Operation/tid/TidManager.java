/*
 * Keeps TID data on the device and drives secure-world commands for it. Wrapped PI, document info,
 * the TID hash, the sequence number and the payload are stored in SettingStorage, while wrap,
 * unwrap, keyed encryption and token generation or verification are sent to TzApp as encoded TLV
 * commands. Image JSON arrives in chunks into a static, lock-guarded cache; scrambleImages parses
 * each image type from it in parallel, scrambles it with a key derived from the Android ID, and
 * wraps the first 8192 bytes, giving head and tail pairs that storeImages saves or
 * encryptScrambledImages re-encrypts. PI and doc info are indexed by one verifier list and images
 * by another, so each list must be read before the entries it names are removed. Secure-world
 * failures come back as null or empty values, not exceptions.
 */
package com.samsung.android.authfw.pass.Operation.tid;

import android.util.Pair;
import android.text.TextUtils;

import com.google.common.base.Charsets;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.CommandGenerator;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.common.utils.CommonDevice;
import com.samsung.android.authfw.common.utils.HashUtil;
import com.samsung.android.authfw.common.utils.StringUtil;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAuthVerifyToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvGenEncSecretKeyCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvGenEncSecretKeyResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvGenSpTidTokenCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvGenSpTidTokenResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvKey32Iv16EncryptCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvKey32Iv16EncryptResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvPlainData;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvTypeString;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvUnwrapCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvUnwrapResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvVerifyArchTidTokenCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrapCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrapCommonResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrappedData;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvWrappedKey;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.image.Sjpg;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.auth.client.AuthServiceClient;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public final class TidManager {
    private static final String TAG = TidManager.class.getSimpleName();
    /**
     * Flag name set on the selfie entry of the delivery list, carrying that field's liveness value
     * from the cached JSON.
     */
    public static final String SELFIE_LIVENESS_FLAG = "selfieLiveness";

    /**
     * Number of leading bytes of each scrambled image that are wrapped in the secure world; the
     * rest stays as plain scrambled bytes, and an image must exceed this size to be kept.
     */
    private static final int HEAD_ENCODING_SIZE = 8192;
    /**
     * Prefixes joined with a verifier name to form per-verifier keys; KEY_TID_SIM_VERIFIER_LIST
     * indexes the PI and doc-info entries, KEY_TID_DOC_VERIFIER_LIST indexes the image head and
     * tail entries.
     */
    private static final String KEY_TID_DOC_INFO_PREFIX = "KEY_TID_WRAPPED_DOC_INFO_";
    private static final String KEY_TID_PI_PREFIX = "KEY_TID_WRAPPED_PI_";
    private static final String KEY_TID_SIM_VERIFIER_LIST = "KEY_TID_SIM_VERIFIER_LIST";
    private static final String KEY_TID_DOC_VERIFIER_LIST = "KEY_TID_DOC_VERIFIER_LIST";
    /**
     * Image keys add HEAD_ or TAIL_, then the verifier, an underscore and the image type, e.g.
     * KEY_TID_WRAP_SCRAMBLED_IMG_HEAD_v1_selfie for verifier v1 and type selfie.
     */
    private static final String KEY_TID_IMG_PREFIX = "KEY_TID_WRAP_SCRAMBLED_IMG_";

    /**
     * Fixed storage keys; issued() requires every constant here to be stored non-empty and reset()
     * removes every one, so a constant added here joins both.
     */
    private enum SettingKeys {
        KEY_TID_HASH("KEY_TID_HASH"),
        KEY_TID_IDV_SEQ_NO("KEY_TID_IDV_SEQ_NO"),
        KEY_TID_WRAPPED_PAYLOAD("KEY_TID_WRAPPED_PAYLOAD");

        private final String name;

        SettingKeys(final String name) {
            this.name = name;
        }

        @Override
        public String
        toString() {
            return this.name;
        }
    }

    /**
     * Result of genSpTidToken: the assembled JWT text plus the two certificates from the
     * secure-world reply. The getters return the same array references the constructor received,
     * not copies.
     */
    public static final class SpTidTokenInfo {
        private final String mJwt;
        private final byte[] mDrkCert;
        private final byte[] mServiceCert;

        SpTidTokenInfo(final String jwt, final byte[] drkCert, final byte[] serviceCert) {
            this.mJwt = jwt;
            this.mDrkCert = drkCert;
            this.mServiceCert = serviceCert;
        }

        public byte[] getDrkCert() {
            return this.mDrkCert;
        }

        public String getJwt() {
            return this.mJwt;
        }

        public byte[] getServiceCert() {
            return this.mServiceCert;
        }
    }

    /**
     * Guards the two fields below; every public method that touches the image cache synchronizes
     * on it.
     */
    private static final Object BASE64_IMAGE_CACHE_LOCK = new Object();

    /**
     * JSON text built up chunk by chunk by concatBase64ImageCache; it counts as usable only once
     * mBase64ImageAvailable is true.
     */
    private static String mBase64ImageCache = "";
    private static boolean mBase64ImageAvailable = false;

    /**
     * Caller must hold BASE64_IMAGE_CACHE_LOCK, as clearBase64ImageCache does.
     */
    private static void _clearBase64ImageCache() {
        mBase64ImageCache = "";
        mBase64ImageAvailable = false;
    }

    /**
     * Base64-decodes, unwraps in the secure world and reads the bytes as UTF-8. Returns "" both
     * for empty input and when unwrap yields no bytes; the argument must be non-null because
     * isEmpty is called on it.
     */
    private static String _retrievePi(final String base64WrappedPi) {
        String pi = "";
        if (base64WrappedPi.isEmpty()) {
            PSLog.w(TAG, "base64WrappedPi is empty");
        } else {
            final byte[] unwrappedPi = unwrap(Encoding.Base64.decode(base64WrappedPi));
            if (unwrappedPi.length == 0) {
                PSLog.e(TAG, "failed to unwrap pi");
            } else {
                pi = new String(unwrappedPi, Charsets.UTF_8);
            }
        }
        return pi;
    }

    /**
     * Runs all tasks on a pool of min(task count, CPU count) threads and waits for them; invokeAll
     * returns futures in task order, so results keep that order. If a task threw, get raises
     * ExecutionException, the loop stops, and only the results gathered before it are returned.
     */
    private static <R> Collection<R> asyncExecution(final Collection<Callable<R>> tasks) {
        final List<R> result = new ArrayList<>();
        try {
            final ExecutorService executor = getExecutorService(tasks.size());
            final List<Future<R>> futures = executor.invokeAll(tasks);
            executor.shutdown();
            for (final Future<R> future : futures) {
                // After invokeAll returns, every future is done, so this check passes for each
                // one.
                if (future.isDone()) {
                    result.add(future.get());
                }
            }
        } catch (final InterruptedException | ExecutionException e) {
            PSLog.e(TAG, "failed to perform async execution " + e.getMessage());
        }
        return result;
    }

    public static void clearBase64ImageCache() {
        synchronized(BASE64_IMAGE_CACHE_LOCK) {
            _clearBase64ImageCache();
        }
    }

    /**
     * Appends one chunk, so chunks must arrive in order. Passing isEndOfJson marks the cache
     * usable, and it stays usable until cleared even if more chunks are appended.
     */
    public static void concatBase64ImageCache(final String partOfJSon, final boolean isEndOfJson) {
        synchronized(BASE64_IMAGE_CACHE_LOCK) {
            mBase64ImageCache += partOfJSon;
            if (isEndOfJson) {
                mBase64ImageAvailable = true;
            }
        }
    }

    /**
     * All members are static; the throw blocks instantiation even through reflection.
     */
    private TidManager() {
        throw new AssertionError();
    }

    /**
     * Returns a map from image type to the encrypted head followed by the raw tail bytes. Images
     * that fail are left out, and if two images share a type, the later one in the list wins. The
     * early return keeps asyncExecution from building a zero-sized pool.
     */
    public static Map<String, byte[]> encryptScrambledImages(final List<TidImage> tidImages, final TlvWrappedKey sek) {
        if (tidImages.isEmpty()) {
            return new HashMap<>();
        }
        final List<Callable<Pair<String, byte[]>>> tasks = new ArrayList<>(tidImages.size());

        for (final TidImage tidImage : tidImages) {
            tasks.add(new EncryptScrambledImageTask(tidImage, sek));
        }
        return performDecryptingScrambledImages(tasks);
    }

    /**
     * Sends the DRK certificate to the secure world and returns the parsed reply, or null only
     * when no reply bytes came back; the status code inside the reply is left for the caller.
     */
    public static TlvGenEncSecretKeyResponse genEncSecretKey(final byte[] drkCert) {
        final TlvGenEncSecretKeyCommand tlvGenEncSecretKeyCommand = TlvGenEncSecretKeyCommand.newBuilder(TlvCertificate.newBuilder(drkCert).build()).build();
        final byte[] resp = TzApp.getInstance().execSecurely(tlvGenEncSecretKeyCommand.encode());
        if (resp.length == 0) {
            PSLog.e(TAG, "genEncSecretKey: execSecurely() failed");
            return null;
        }
        return new TlvGenEncSecretKeyResponse(resp);
    }

    /**
     * Builds the token-generation command and runs it through execSecurelyWithDrk. The TLVs are
     * built once, outside the generator, and captured by it, so only the key handle is added
     * inside. Returns null on an empty reply, a nonzero status, or empty plain data, signature or
     * certificate. audience and spNonce must be non-null.
     */
    public static SpTidTokenInfo genSpTidToken(final String encodedWrappedPayload, final byte[] serverReceivedNonce, final byte[] authVerifyToken, final String audience, final String spNonce, final String encodedPiHash, final String encodedDockInfoHash) {

        final TlvWrappedData tlvWrappedData = TlvWrappedData.newBuilder(Encoding.Base64.decode(encodedWrappedPayload)).build();
        final TlvNonce tlvNonce = TlvNonce.newBuilder(serverReceivedNonce).build();
        final TlvAuthVerifyToken tlvAuthVerifyToken = TlvAuthVerifyToken.newBuilder(authVerifyToken).build();
        final TlvTypeString tlvTypeStringAudience = TlvTypeString.newBuilder(audience.getBytes(Charset.forName("UTF-8"))).build();
        final TlvTypeString tlvTypeStringSpNonce = TlvTypeString.newBuilder(spNonce.getBytes(Charset.forName("UTF-8"))).build();
        final byte[] empty = new byte[0];
        // A null or empty hash becomes an empty TLV string rather than being left out, so the
        // command always carries both hash fields.
        final byte[] tlvEncodedPiHashBytes = (TextUtils.isEmpty(encodedPiHash) || encodedPiHash == null) ? empty : encodedPiHash.getBytes(Charset.forName("UTF-8"));
        final byte[] tlvEncodedDocInfoHashBytes = (TextUtils.isEmpty(encodedDockInfoHash) || encodedDockInfoHash == null) ? empty : encodedDockInfoHash.getBytes(Charset.forName("UTF-8"));
        final TlvTypeString tlvTypeStringBase64EncPiHash = TlvTypeString.newBuilder(tlvEncodedPiHashBytes).build();
        final TlvTypeString tlvTypeStringBase64EncDocInfoHash = TlvTypeString.newBuilder(tlvEncodedDocInfoHashBytes).build();
        final CommandGenerator generator = new CommandGenerator() {

            @Override
            public byte[] getCommand(final AuthServiceClient asc, final byte[] drkKeyHandleBytes) {
                // getCommand receives the key handle bytes as its second argument and puts them in
                // the command's last TLV.
                final TlvDrkKeyHandle tlvDrkKeyHandle = TlvDrkKeyHandle.newBuilder(drkKeyHandleBytes).build();
                final TlvGenSpTidTokenCommand tlvGenSpTidTokenCommand = TlvGenSpTidTokenCommand.newBuilder(tlvWrappedData, tlvNonce, tlvAuthVerifyToken, tlvTypeStringAudience, tlvTypeStringSpNonce, tlvTypeStringBase64EncPiHash, tlvTypeStringBase64EncDocInfoHash, tlvDrkKeyHandle).build();
                return tlvGenSpTidTokenCommand.encode();
            }

        };
        final byte[] resp = TzApp.getInstance().execSecurelyWithDrk(generator);
        if (resp.length == 0) {
            PSLog.e(TAG, "genSpTidToken: execSecurelyWithDrk() failed");
            return null;
        }
        final TlvGenSpTidTokenResponse tlvGenSpTidTokenResp = new TlvGenSpTidTokenResponse(resp);
        final short statusCode = tlvGenSpTidTokenResp.getTlvStatusCode().getStatusCode();
        if (statusCode != 0 || tlvGenSpTidTokenResp.getTlvPlainData().getPlainData().length == 0 || tlvGenSpTidTokenResp.getTlvSignature().getSignature().length == 0 || tlvGenSpTidTokenResp.getTlvDrkCertificate().getCertificate().length == 0 || tlvGenSpTidTokenResp.getTlvServiceCertificate().getCertificate().length == 0) {
            PSLog.e(TAG, "TlvGenSpTidTokenResponse failed : " + statusCode);
            return null;
        }
        // The JWT is the plain data text, a dot and the Base64url signature, e.g. plain data "h.p"
        // and a signature encoding to "s" give "h.p.s".
        final String plainDataBase64 = new String(tlvGenSpTidTokenResp.getTlvPlainData().getPlainData(), Charsets.UTF_8);
        final String signatureBase64UrlEncoded = Encoding.Base64Url.encode(tlvGenSpTidTokenResp.getTlvSignature().getSignature());
        final SpTidTokenInfo spTidTokenInfo = new SpTidTokenInfo(plainDataBase64 + "." + signatureBase64UrlEncoded, tlvGenSpTidTokenResp.getTlvDrkCertificate().getCertificate(), tlvGenSpTidTokenResp.getTlvServiceCertificate().getCertificate());
        PSLog.v(TAG, "spTidTokenInfo.JWT generated");
        return spTidTokenInfo;
    }

    /**
     * Derives the same key ScrambleImageTask applies to images, wraps its UTF-8 bytes in the
     * secure world, then encrypts the wrapped bytes under the given key and Base64-encodes the
     * result.
     */
    public static String getBase64EncScramblingKey(final TlvWrappedKey sek) {
        final String scramblingKey = getScramblingKey();
        final byte[] scramblingKeyBytes = scramblingKey.getBytes(Charset.forName("UTF-8"));
        final byte[] wrappedScramblingKey = wrap(scramblingKeyBytes);
        final byte[] bytes = key32iv16_encrypt(sek, wrappedScramblingKey);
        return Encoding.Base64.encode(bytes);
    }

    private static String getDocInfoKey(final String verifier) {
        return KEY_TID_DOC_INFO_PREFIX + verifier;
    }

    /**
     * The pool never exceeds the processor count; a size of zero makes newFixedThreadPool throw
     * IllegalArgumentException.
     */
    private static ExecutorService getExecutorService(final int size) {
        return Executors.newFixedThreadPool(Math.min(size, Runtime.getRuntime().availableProcessors()));
    }

    /**
     * Reads the fwNonce claim from the token payload. Returns null if the token has fewer than two
     * dot-separated parts, the payload is not JSON, or the claim is missing, since getString
     * throws JSONException for an absent key.
     */
    public static String getFwNonce(final String arch_TidToken) {
        final String jsonString = getJSonFromJWT(arch_TidToken);
        String result = null;
        if (jsonString == null) {
            PSLog.e(TAG, "failed to getJSonFromJWT");
        } else {
            try {
                final JSONObject json = new JSONObject(jsonString);
                result = json.getString("fwNonce");
            } catch (final JSONException e) {
                PSLog.e(TAG, "cannot parse tid info");
            }
        }
        return result;
    }

    /**
     * For each image type found in the cached JSON whose field is marked for delivery, lists its
     * verifier; absent or unmarked types are skipped. Returns an empty list while the cache is
     * empty or incomplete, and only the selfie entry gets the liveness flag.
     */
    public static ImageDeliveryList getImageDeliveryList() {
        ImageDeliveryList imageDeliveryList = new ImageDeliveryList();
        synchronized(BASE64_IMAGE_CACHE_LOCK) {
            if (!mBase64ImageAvailable || TextUtils.isEmpty(mBase64ImageCache)) {
                PSLog.d(TAG, "nothing to list");
                return imageDeliveryList;
            } else {
                for (final String key : ImageType.ALL_TYPES) {
                    final TidInfoUnit field = TidInfoUnit.getTidInfoUnit(mBase64ImageCache, key);
                    if (field != null) {
                        if (field.getDeliver() == true) {
                            final ImageDeliveryList.ImageData imageData = ImageDeliveryList.ImageData.of(field.getVerifier());
                            if ("selfie".equals(key)) {
                                imageData.setFlag(SELFIE_LIVENESS_FLAG, field.getLiveness());
                            }
                            imageDeliveryList.put(key, imageData);
                        }
                    } else {
                        PSLog.d(TAG, "deliverList : field [" + key + "] does not exist");
                    }
                }
            }
        }
        PSLog.i(TAG, "image delivery list # : " + imageDeliveryList.size());
        return imageDeliveryList;
    }

    private static String getImageHeadKey(final String verifier, final String imageName) {
        return KEY_TID_IMG_PREFIX + "HEAD_" + verifier + "_" + imageName;
    }

    private static String getImageTailKey(final String verifier, final String imageName) {
        return KEY_TID_IMG_PREFIX + "TAIL_" + verifier + "_" + imageName;
    }

    /**
     * Returns the second dot-separated segment decoded as UTF-8, or null if there are fewer than
     * two. String.split drops trailing empty parts, so "abc." gives one part and null, while
     * "a.b.c" gives payload "b". Decoding uses Encoding.Base64, not the Base64url form used for
     * the signature.
     */
    private static String getJSonFromJWT(final String jwt) {
        final String values[] = jwt.split("\\.");
        if (values.length < 2) {
            PSLog.e(TAG, "aTidToken jwt is invalid : " + jwt);
            return null;
        }
        final String payload = values[1];
        final String jsonString = new String(Encoding.Base64.decode(payload), Charsets.UTF_8);
        return jsonString;
    }

    private static String getPiKey(final String verifier) {
        return KEY_TID_PI_PREFIX + verifier;
    }

    // Derives the key from the Android ID by hashing it alternately with SHA-256 and SHA-1
    private static String getScramblingKey() {
        final String androidId = CommonDevice.getAndroidID();
        // A null Android ID throws NullPointerException here rather than later.
        Preconditions.checkNotNull(androidId, "getScramblingKey : aid is null");
        byte[] tmp = androidId.getBytes(Charset.forName("UTF-8"));
        // Fifteen rounds, each hashing the previous digest. Even i uses SHA-256 and odd i SHA-1,
        // so i = 0, 2, …, 14 gives eight SHA-256 rounds and seven SHA-1 rounds, and the last round
        // is SHA-256, leaving a 32-byte digest. The key depends only on the Android ID, so it is
        // the same on every call.
        for (int i = 0; i < 15; i++) {
            if ((i & 1) == 1) {
                tmp = HashUtil.digest(tmp, "SHA-1");
            } else {
                tmp = HashUtil.digest(tmp, "SHA-256");
            }
        }
        return StringUtil.bytesToHex(tmp);
    }

    /**
     * True only once the final chunk has arrived and the text is non-empty.
     */
    public static boolean hasBase64Images() {
        synchronized(BASE64_IMAGE_CACHE_LOCK) {
            return(mBase64ImageAvailable && !TextUtils.isEmpty(mBase64ImageCache));
        }
    }

    /**
     * True if any verifier in the SIM verifier list has a non-empty doc-info entry; an empty list
     * gives false.
     */
    public static boolean hasDocInfo() {
        final ArrayList<String> verifierList = SettingStorage.getStringListSettingsNocaching(KEY_TID_SIM_VERIFIER_LIST);
        for (final String verifier : verifierList) {
            final String wrappedDocInfo = SettingStorage.getStringSettingsNocaching(getDocInfoKey(verifier));
            if (!TextUtils.isEmpty(wrappedDocInfo)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasPi() {
        final ArrayList<String> verifierList = SettingStorage.getStringListSettingsNocaching(KEY_TID_SIM_VERIFIER_LIST);
        for (final String verifier : verifierList) {
            final String wrappedPi = SettingStorage.getStringSettingsNocaching(getPiKey(verifier));
            if (!TextUtils.isEmpty(wrappedPi)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Issued means every SettingKeys value is stored non-empty and at least one verifier has a
     * wrapped PI; the first empty key returns false without reading the rest.
     */
    public static boolean issued() {
        for (final SettingKeys key : SettingKeys.values()) {
            final String str = SettingStorage.getStringSettingsNocaching(key.toString());
            if (TextUtils.isEmpty(str)) {
                return false;
            }
        }
        return hasPi();
    }

    /**
     * Entry point for Base64 text; decodes it and defers to the byte overload.
     */
    public static byte[] key32iv16_encrypt(final TlvWrappedKey wrappedkey, final String base64Data) {
        final byte[] data = Encoding.Base64.decode(base64Data);
        return key32iv16_encrypt(wrappedkey, data);
    }

    /**
     * Encrypts data under the wrapped key in the secure world. No reply, a nonzero status or empty
     * ciphertext each return an empty array, which callers treat as failure.
     */
    private static byte[] key32iv16_encrypt(final TlvWrappedKey wrappedkey, final byte[] data) {
        final TlvKey32Iv16EncryptCommand tlvKey32Iv16EncryptCommand = TlvKey32Iv16EncryptCommand.newBuilder(wrappedkey, TlvWrappedData.newBuilder(data).build()).build();
        final byte[] resp = TzApp.getInstance().execSecurely(tlvKey32Iv16EncryptCommand.encode());
        if (resp.length == 0) {
            PSLog.e(TAG, "key32iv16_encrypt: execSecurely() failed");
            return new byte[0];
        }
        final TlvKey32Iv16EncryptResponse tlvKey32Iv16EncryptResponse = new TlvKey32Iv16EncryptResponse(resp);
        if (tlvKey32Iv16EncryptResponse.getTlvStatusCode().getStatusCode() != 0 || tlvKey32Iv16EncryptResponse.getTlvEncryptedData().getEncryptedData().length == 0) {
            PSLog.e(TAG, "new TlvKey32Iv16EncryptResponse failed");
            return new byte[0];
        }
        return tlvKey32Iv16EncryptResponse.getTlvEncryptedData().getEncryptedData();
    }

    /**
     * Collects the non-null pairs into a map; tasks signal failure by returning null, and a
     * repeated key keeps the value from the later task.
     */
    private static <K, V> Map<K, V> performDecryptingScrambledImages(final List<Callable<Pair<K, V>>> tasks) {
        final Map<K, V> result = new HashMap<>();

        for (final Pair<K, V> data : asyncExecution(tasks)) {
            if (data != null) {
                result.put(data.first, data.second);
            }
        }
        return result;
    }

    /**
     * Keeps only present results; an absent result means the image type was missing, incomplete or
     * too small.
     */
    private static List<TidImage> performScrambling(final Collection<Callable<Optional<TidImage>>> tasks) {
        final List<TidImage> images = new ArrayList<>();

        for (final Optional<TidImage> result : asyncExecution(tasks)) {
            if (result.isPresent()) {
                images.add(result.get());
            }
        }
        return images;
    }

    /**
     * Removes the fixed keys, then the PI, doc-info and image entries; failed removals are only
     * logged, and the result is always true.
     */
    public static boolean reset() {
        for (final SettingKeys key : SettingKeys.values()) {
            if (!SettingStorage.removeSetting(key.toString())) {
                PSLog.v(TAG, "reset: failed to remove : " + key.toString());
            }
        }
        resetPIAndDocAnalysis();
        resetImages();
        return true;
    }

    /**
     * The list is read first because the image keys can only be rebuilt from it; removing the list
     * before the entries would leave them unreachable. Every image type is removed for each
     * verifier, whether or not it was stored.
     */
    private static void resetImages() {
        final ArrayList<String> verifierList = SettingStorage.getStringListSettingsNocaching(KEY_TID_DOC_VERIFIER_LIST);
        for (final String verifier : verifierList) {
            for (final String key : ImageType.ALL_TYPES) {
                SettingStorage.removeSetting(getImageHeadKey(verifier, key));
                SettingStorage.removeSetting(getImageTailKey(verifier, key));
            }
        }
        SettingStorage.removeSetting(KEY_TID_DOC_VERIFIER_LIST);
    }

    /**
     * Same ordering rule as resetImages, applied to the SIM verifier list and its PI and doc-info
     * entries.
     */
    private static void resetPIAndDocAnalysis() {
        final ArrayList<String> verifierList = SettingStorage.getStringListSettingsNocaching(KEY_TID_SIM_VERIFIER_LIST);
        for (final String verifier : verifierList) {
            SettingStorage.removeSetting(getPiKey(verifier));
            SettingStorage.removeSetting(getDocInfoKey(verifier));
        }
        SettingStorage.removeSetting(KEY_TID_SIM_VERIFIER_LIST);
    }

    /**
     * Returns the first non-empty wrapped doc info in verifier-list order, or "" if there is none.
     * Unlike the PI path, this reads through SettingStorage's caching getters.
     */
    public static String retrieveBase64WrappedDocInfo() {
        String base64WrappedDocInfo = "";

        final ArrayList<String> verifierList = SettingStorage.getStringListSettings(KEY_TID_SIM_VERIFIER_LIST);
        for (final String verifier : verifierList) {
            base64WrappedDocInfo = SettingStorage.getStringSettings(getDocInfoKey(verifier));
            if (!TextUtils.isEmpty(base64WrappedDocInfo)) {
                PSLog.d(TAG, "retrieveBase64WrappedDocInfo : " + base64WrappedDocInfo);
                return base64WrappedDocInfo;
            }
        }
        PSLog.w(TAG, "wrappedDocInfo is empty");
        return "";
    }

    /**
     * Returns the first non-empty wrapped PI in verifier-list order, or "" when the list is empty
     * or every entry is empty.
     */
    public static String retrieveBase64WrappedPi() {
        String base64WrappedPi = "";

        final ArrayList<String> verifierList = SettingStorage.getStringListSettingsNocaching(KEY_TID_SIM_VERIFIER_LIST);
        for (final String verifier : verifierList) {
            base64WrappedPi = SettingStorage.getStringSettingsNocaching(getPiKey(verifier));
            if (!TextUtils.isEmpty(base64WrappedPi)) {
                PSLog.d(TAG, "retrieveBase64WrappedPi : " + base64WrappedPi);
                return base64WrappedPi;
            }
        }
        PSLog.w(TAG, "wrappedPi is empty");
        return "";
    }

    public static String retrieveBase64WrappedTidPayload() {
        return SettingStorage.getStringSettingsNocaching(SettingKeys.KEY_TID_WRAPPED_PAYLOAD.toString());
    }

    /**
     * Returns "" when nothing is stored or unwrap yields no bytes; otherwise returns the unwrapped
     * bytes as UTF-8 text.
     */
    public static String retrieveDocInfo() {
        String docInfoStr = "";
        final String base64WrappedDocInfo = retrieveBase64WrappedDocInfo();
        if (base64WrappedDocInfo.isEmpty()) {
            PSLog.w(TAG, "there is no stored document information");
            return docInfoStr;
        }

        final byte[] unwrappedWrappedDocInfo = unwrap(Encoding.Base64.decode(base64WrappedDocInfo));
        if (unwrappedWrappedDocInfo.length == 0) {
            PSLog.e(TAG, "failed to unwrap document information");
            return docInfoStr;
        }
        return new String(unwrappedWrappedDocInfo, Charsets.UTF_8);
    }

    /**
     * Returns null when no number is stored or the text is not an int, because Integer.parseInt
     * throws NumberFormatException for null as well as for malformed text; e.g. "12" gives 12 and
     * "" gives null.
     */
    public static Integer retrieveIdvSeqNo() {
        final String strIdvSeqNo = SettingStorage.getStringSettingsNocaching(SettingKeys.KEY_TID_IDV_SEQ_NO.toString());
        try {
            return Integer.parseInt(strIdvSeqNo);
        } catch (final NumberFormatException nfe) {
            PSLog.d(TAG, "failed to parseInt : " + strIdvSeqNo + " : " + nfe.getMessage());
        }
        return null;
    }

    public static String retrievePi() {
        return _retrievePi(retrieveBase64WrappedPi());
    }

    /**
     * Overload for a Base64 wrapped PI supplied by the caller instead of the stored one.
     */
    public static String retrievePi(final String base64Pi) {
        return _retrievePi(base64Pi);
    }

    public static String
    retrieveTidHash() {
        return SettingStorage.getStringSettingsNocaching(SettingKeys.KEY_TID_HASH.toString());
    }

    /**
     * Holds the cache lock for the whole parallel run, so appends and clears wait until every
     * ScrambleImageTask has finished reading the cache.
     */
    public static List<TidImage> scrambleImages() {
        synchronized(BASE64_IMAGE_CACHE_LOCK) {
            if (!mBase64ImageAvailable || TextUtils.isEmpty(mBase64ImageCache)) {
                PSLog.d(TAG, "nothing to store");
            }
            return scrambleWrapStoreImages();
        }
    }

    /**
     * One task per type in ImageType.ALL_TYPES; the images are returned, not stored, and
     * storeImages saves them.
     */
    private static List<TidImage> scrambleWrapStoreImages() {
        final List<Callable<Optional<TidImage>>> tasks = new ArrayList<>();

        for (final String imgType : ImageType.ALL_TYPES) {
            tasks.add(new ScrambleImageTask(imgType));
        }
        return performScrambling(tasks);
    }

    /**
     * Stores the SHA-256 hex digest of the sub claim under KEY_TID_HASH; on a malformed token or a
     * missing sub, nothing is written and the previous hash stays.
     */
    public static void storeArchTidHash(final String arch_TidToken) {
        final String jsonString = getJSonFromJWT(arch_TidToken);
        if (jsonString == null) {
            PSLog.e(TAG, "failed to getJSonFromJWT");
        } else {
            final String sub;
            try {
                final JSONObject json = new JSONObject(jsonString);
                sub = json.getString("sub");
            } catch (final JSONException e) {
                PSLog.e(TAG, "cannot parse tid info");
                return;
            }
            final byte[] tmp = sub.getBytes(Charset.forName("UTF-8"));
            final String tidHash = HashUtil.digestToHexString(tmp, "SHA-256");
            SettingStorage.setSettingsNocaching(SettingKeys.KEY_TID_HASH.toString(), tidHash);
        }
    }

    /**
     * Adds the verifier to the SIM verifier list once, then saves the entry under its key,
     * replacing any earlier value for that verifier.
     */
    public static void storeBase64WrappedDocInfo(final String base64WrappedDocInfo, final String verifier) {
        ArrayList<String> verifierList = SettingStorage.getStringListSettings(KEY_TID_SIM_VERIFIER_LIST);
        if (!verifierList.contains(verifier)) {
            verifierList.add(verifier);
            SettingStorage.setSettingsNocaching(KEY_TID_SIM_VERIFIER_LIST, verifierList);
        }
        SettingStorage.setSettingsNocaching(getDocInfoKey(verifier), base64WrappedDocInfo);
    }

    /**
     * PI counterpart of storeBase64WrappedDocInfo; a failed list write is only logged, and the PI
     * entry is still saved.
     */
    public static void storeBase64WrappedPi(final String base64WrappedPi, final String verifier) {
        final ArrayList<String> verifierList = SettingStorage.getStringListSettingsNocaching(KEY_TID_SIM_VERIFIER_LIST);
        if (!verifierList.contains(verifier)) {
            verifierList.add(verifier);
            if (!SettingStorage.setSettingsNocaching(KEY_TID_SIM_VERIFIER_LIST, verifierList)) {
                PSLog.v(TAG, "failed to setSettingsNocaching for " + verifierList);
            }
        }
        SettingStorage.setSettingsNocaching(getPiKey(verifier), base64WrappedPi);
    }

    public static void storeBase64WrappedTidPayload(final String base64WrappedTidPayload) {
        SettingStorage.setSettingsNocaching(SettingKeys.KEY_TID_WRAPPED_PAYLOAD.toString(), base64WrappedTidPayload);
    }

    /**
     * idvSeqNo must be non-null; it is stored as decimal text for retrieveIdvSeqNo to parse.
     */
    public static void storeIdvSeqNo(final Integer idvSeqNo) {
        SettingStorage.setSettingsNocaching(SettingKeys.KEY_TID_IDV_SEQ_NO.toString(), idvSeqNo.toString());
    }

    /**
     * Head and tail go under separate keys built from the image's verifier and type; storing the
     * same pair again overwrites both.
     */
    private static void storeImage(final TidImage scrambledImage) {
        final String verifier = scrambledImage.getVerifier();
        final String imgType = scrambledImage.getImageType();
        final String headKey = getImageHeadKey(verifier, imgType);
        final String tailKey = getImageTailKey(verifier, imgType);
        SettingStorage.setSettingsNocaching(headKey, scrambledImage.getHead());
        SettingStorage.setSettingsNocaching(tailKey, scrambledImage.getTail());
    }

    public static void storeImages(final List<TidImage> scrambledImages) {
        for (final TidImage scrambledImage : scrambledImages) {
            storeImage(scrambledImage);
        }
    }

    /**
     * Package-visible counterpart of wrap. No reply, a nonzero status or empty plain data each
     * return an empty array, so callers test the length rather than null.
     */
    static byte[] unwrap(final byte[] wrappedInfo) {
        final TlvUnwrapCommand tlvUnwrapCommand = TlvUnwrapCommand.newBuilder(TlvWrappedData.newBuilder(wrappedInfo).build()).build();
        final byte[] resp = TzApp.getInstance().execSecurely(tlvUnwrapCommand.encode());
        if (resp.length == 0) {
            PSLog.e(TAG, "unwrap: execSecurely() failed");
            return new byte[0];
        }
        final TlvUnwrapResponse tlvUnwrapResponse = new TlvUnwrapResponse(resp);
        if (tlvUnwrapResponse.getTlvStatusCode().getStatusCode() != 0 || tlvUnwrapResponse.getTlvPlainData().getPlainData().length == 0) {
            PSLog.e(TAG, "new TlvUnwrapResponse failed");
            return new byte[0];
        }
        return tlvUnwrapResponse.getTlvPlainData().getPlainData();

    }

    /**
     * Returns the reply parsed as a common wrap response, or null only when no bytes came back;
     * its status is not examined here.
     */
    public static TlvWrapCommonResponse verifyArchTidToken(final String arch_TidToken, final byte[] drkCert, final byte[] serviceCert) {
        final TlvVerifyArchTidTokenCommand tlvVerifyArchTidTokenCommand = TlvVerifyArchTidTokenCommand.newBuilder(TlvTypeString.newBuilder(arch_TidToken.getBytes(Charset.forName("UTF-8"))).build(), TlvCertificate.newBuilder(drkCert).build(), TlvCertificate.newBuilder(serviceCert).build()).build();
        final byte[] resp = TzApp.getInstance().execSecurely(tlvVerifyArchTidTokenCommand.encode());
        if (resp.length == 0) {
            PSLog.e(TAG, "verifyArchTidToken: execSecurely() failed");
            return null;
        }
        return new TlvWrapCommonResponse((short) 14116, resp);
    }

    /**
     * Wraps bytes in the secure world; no reply, a nonzero status or empty wrapped data each
     * return an empty array.
     */
    public static byte[] wrap(final byte[] plainData) {
        final TlvWrapCommand tlvWrapCommand = TlvWrapCommand.newBuilder(TlvPlainData.newBuilder(plainData).build()).build();
        final byte[] resp = TzApp.getInstance().execSecurely(tlvWrapCommand.encode());
        if (resp.length == 0) {
            PSLog.e(TAG, "wrap: execSecurely() failed");
            return new byte[0];
        }
        final TlvWrapCommonResponse tlvWrapResponse = new TlvWrapCommonResponse((short) 14114, resp);
        if (tlvWrapResponse.getTlvStatusCode().getStatusCode() != 0 || tlvWrapResponse.getTlvWrappedData().getWrappedData().length == 0) {
            PSLog.e(TAG, "new TlvKey32Iv16EncryptResponse failed");
            return new byte[0];
        }
        return tlvWrapResponse.getTlvWrappedData().getWrappedData();
    }


    /**
     * Encrypts one scrambled image: the Base64 wrapped head is encrypted under the key, and the
     * raw tail bytes are appended after it. Returns null on an empty head, a failed encryption or
     * an empty tail, and performDecryptingScrambledImages drops those results.
     */
    private static class EncryptScrambledImageTask implements Callable<Pair<String, byte[]>> {
        private TidImage tidImage;
        private TlvWrappedKey tlvWrappedSek;

        EncryptScrambledImageTask(final TidImage tidImage, final TlvWrappedKey tlvWrappedSek) {
            this.tidImage = tidImage;
            this.tlvWrappedSek = tlvWrappedSek;
        }

        @Override
        public Pair<String, byte[]> call() {
            final String verifier = tidImage.getVerifier();
            final String imgType = tidImage.getImageType();
            final String headKey = getImageHeadKey(verifier, imgType);
            final String tailKey = getImageTailKey(verifier, imgType);
            String scrambledBase64ImageHead = tidImage.getHead();

            if (TextUtils.isEmpty(scrambledBase64ImageHead)) {
                PSLog.w(TAG, "failed to get " + verifier + imgType);
                return null;
            }

            final byte[] encryptedDataHead = key32iv16_encrypt(tlvWrappedSek, scrambledBase64ImageHead);
            if (encryptedDataHead.length == 0) {
                PSLog.e(TAG, "failed to key32iv16_encrypt " + headKey);
                return null;
            }
            final String scrambledBase64ImageTail = tidImage.getTail();
            if (TextUtils.isEmpty(scrambledBase64ImageTail)) {
                PSLog.e(TAG, "failed to get " + tailKey);
                return null;
            }

            // The tail is not encrypted again; it is the plain scrambled remainder. E.g. a
            // 10000-byte scrambled image has an 8192-byte head, which is wrapped then encrypted to
            // a size set by the secure world, and a 1808-byte tail copied after it.
            final byte[] encryptedTail = Encoding.Base64.decode(scrambledBase64ImageTail);
            final byte[] imageData = new byte[encryptedDataHead.length + encryptedTail.length];
            System.arraycopy(encryptedDataHead, 0, imageData, 0, encryptedDataHead.length);
            System.arraycopy(encryptedTail, 0, imageData, encryptedDataHead.length, encryptedTail.length);
            return Pair.create(tidImage.getImageType(), imageData);
        }
    }

    /**
     * Parses one image type from the shared cache, scrambles it, splits it at HEAD_ENCODING_SIZE
     * and wraps the head. Returns absent when there is no field, no contents or no verifier, or
     * when the scrambled image is 8192 bytes or less.
     */
    private static class ScrambleImageTask implements Callable<Optional<TidImage>> {
        private String imgType;

        ScrambleImageTask(final String imgType) {
            this.imgType = imgType;
        }

        @Override
        public Optional<TidImage> call() {
            Optional<TidImage> result = Optional.absent();
            // Reads the cache without taking BASE64_IMAGE_CACHE_LOCK; scrambleImages holds that
            // lock while these tasks run.
            TidInfoUnit field = TidInfoUnit.getTidInfoUnit(mBase64ImageCache, imgType);
            if (field == null) {
                PSLog.d(TAG, "scrambleWrapStoreImages : field [" + imgType + "] does not exist");
                return result;
            }
            final String contents = field.getContents();
            if (TextUtils.isEmpty(contents)) {
                PSLog.d(TAG, "field[" + imgType + "] does not have contents");
                return result;
            }
            final String base64ImageStr = contents;
            final String fieldVerifier = field.getVerifier();
            if (TextUtils.isEmpty(fieldVerifier)) {
                PSLog.e(TAG, "field[" + imgType + "] does not have verifier info");
                return result;
            }
            // Tasks run in parallel, so the read, add and write of the doc verifier list is
            // serialized on the class lock; otherwise two tasks could read the same list and one
            // addition would be lost. The verifier is recorded before scrambling, so it stays
            // listed even if the image is then rejected.
            synchronized (TidManager.class) {
                final ArrayList<String> verifierList = SettingStorage.getStringListSettingsNocaching(KEY_TID_DOC_VERIFIER_LIST);
                if (!verifierList.contains(fieldVerifier)) {
                    verifierList.add(fieldVerifier);
                    SettingStorage.setSettingsNocaching(KEY_TID_DOC_VERIFIER_LIST, verifierList);
                }
            }

            final String scramblingKey = getScramblingKey();
            final byte[] imageData = Encoding.Base64.decode(base64ImageStr);
            final byte[] scrambledData = Sjpg.scrambleJpg(imageData, scramblingKey.getBytes(Charset.forName("UTF-8")));
            // Rejects images that would leave no tail, e.g. exactly 8192 scrambled bytes would
            // give an empty tail.
            if (scrambledData.length <= HEAD_ENCODING_SIZE) {
                PSLog.e(TAG, "too small image size : " + imgType);
                return result;
            }

            // Only the head is wrapped; the tail is kept as plain scrambled data
            final byte[] headData = Arrays.copyOf(scrambledData, HEAD_ENCODING_SIZE);
            final byte[] tailData = Arrays.copyOfRange(scrambledData, HEAD_ENCODING_SIZE, scrambledData.length);

            // The head holds Base64 of the wrapped bytes and the tail holds Base64 of the raw
            // remainder; storeImage saves these strings, and EncryptScrambledImageTask decodes
            // them.
            result = Optional.of(new TidImage().setImageType(imgType).setHead(
                    Encoding.Base64.encode(wrap(headData))).setTail(Encoding.Base64.encode(tailData)).setVerifier(fieldVerifier));
            return result;
        }
    }

    ;
}
