/*
 * Produces a CMS (PKCS#7) SignedData over caller data with a private key that stays wrapped for a
 * TEE signer, then caches an unwrapped random value for the certificate that signed. The
 * constructor captures the inputs and reads the data from a file descriptor when the inline array
 * is empty. getP7Signature checks the inputs, picks the given certificate or searches the stored
 * ones by authenticator, and calls doSign. doSign drives a Bouncy Castle CMSSignedDataGenerator
 * whose ContentSigner is the inner TeeContentSigner: Bouncy Castle writes the bytes to be signed
 * into TeeOutputStream and then calls getSignature, which signs through BaseTeeSigner and, on
 * success, verifies and stores an auth verify token.
 */
package com.samsung.android.authfw.pass.Operation.Cmp;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.support.v4.media.session.Checks;

import com.google.common.io.BaseEncoding;
import com.samsung.android.authfw.common.utils.CryptoUtil;
import com.samsung.android.authfw.common.utils.FileUtil;
import com.samsung.android.authfw.pass.authentication.partner.CertificationToken;
import com.samsung.android.authfw.pass.common.args.AdditionalData;
import com.samsung.android.authfw.pass.common.utils.Encoding;
import com.samsung.android.authfw.pass.logger.PSLog;
import com.samsung.android.authfw.pass.net.message.WhiteListAppInfo;
import com.samsung.android.authfw.pass.signature.Signer;
import com.samsung.android.authfw.pass.signature.TokenVerifier;
import com.samsung.android.authfw.pass.storage.AppInfoStorage;
import com.samsung.android.authfw.pass.storage.KeyInfoStorage;
import com.samsung.android.authfw.pass.storage.SettingStorage;
import com.samsung.android.authfw.trustzone.tlv.TlvAuthAuthToken;
import com.samsung.android.authfw.trustzone.tlv.TlvCertificate;
import com.samsung.android.authfw.trustzone.tlv.TlvNonce;
import com.samsung.android.authfw.trustzone.tlv.TlvServerAuthAuthTokenAssertion;
import com.samsung.android.authfw.trustzone.tlv.TlvSignature;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import helper.KeyUtil;

public class P7Sign {
    private static final String TAG = P7Sign.class.getSimpleName();
    /**
     * A signer result of exactly this many bytes is an error code, not a signature, so
     * getP7Signature treats any result of this length or shorter as a failure.
     */
    private static final int ERROR_LENGTH = 4;
    private final Context mContext;
    private String mAlgorithm;
    private byte[] mPlainData;
    private byte[] mCertificate;
    private String mAuthenticator;
    private int mUid;
    private CertificationToken mCertificationToken;
    private AdditionalData mAdditionalData;
    private boolean mDetachedMode;
    /**
     * True only when the data was read from the file descriptor; TeeOutputStream.getSignature
     * passes it to the signer just before signing.
     */
    private boolean mNeedPreHash;

    /**
     * plainData must not be null, because its length is read at once. If token or additionalData
     * cannot be parsed, the field stays null: getP7Signature then rejects a null token, and a null
     * additional data makes tryStoreAuthVerifyToken fail.
     */
    public P7Sign(Context context, String algorithm, byte[] plainData, byte[] certificate, String authenticator, boolean detachedMode, ParcelFileDescriptor pfd, int uid, String token, String additionalData) {
        mNeedPreHash = false;
        mContext = context;
        mAlgorithm = algorithm;
        mPlainData = plainData;
        mCertificate = certificate;
        mAuthenticator = authenticator;
        mDetachedMode = detachedMode;
        mUid = uid;

        // An empty inline array means the data was too large to pass directly and comes through
        // pfd instead.
        if (mPlainData.length == 0) {
            PSLog.d(TAG, "p7sign large data");
            mPlainData = FileUtil.readPacelFd(pfd);
            mNeedPreHash = true;
        }
        try {
            mCertificationToken = CertificationToken.fromJson(token);
        } catch (IllegalArgumentException e) {
            PSLog.e(TAG, "CertToken is invalid");
        }
        try {
            mAdditionalData = AdditionalData.fromJson(additionalData);
        } catch (IllegalArgumentException | NullPointerException e) {
            PSLog.e(TAG, "additionalData is invalid");
        }
    }

    /**
     * These static accessors let the inner TeeContentSigner read the enclosing instance's state
     * through P7Sign.this.
     */
    public static AdditionalData getAdditionalData(P7Sign inst) {
        return inst.mAdditionalData;
    }

    public static String getAlgorithm(P7Sign inst) {
        return inst.mAlgorithm;
    }

    public static CertificationToken getCertificationToken(P7Sign inst) {
        return inst.mCertificationToken;
    }

    public static String getTag() {
        return TAG;
    }

    public static boolean needsPreHash(P7Sign inst) {
        return inst.mNeedPreHash;
    }

    private void finishFlow() {
    }

    /**
     * Returns the DL-encoded SignedData, the signer's 4-byte error code when signing reports one,
     * or an empty array on any other failure; exceptions never escape, because both catch blocks
     * turn them into an empty result.
     */
    private byte[] doSign(byte[] certificate) {
        byte[] result = new byte[0];
        PSLog.i(TAG, "p7s");
        PSLog.d(TAG, "BaseUtil.getCertificateSubjectDN(certificate):" + BaseUtil.getCertificateSubjectDN(certificate));

        // Registers Bouncy Castle so the "BC" provider lookups below succeed; adding a provider
        // that is already installed does not change the provider list, so repeated calls do no
        // harm.
        Security.addProvider(new BouncyCastleProvider());
        try {
            ArrayList<Certificate> certificateList;
            CMSProcessableByteArray mDigest;
            CMSSignedData cmsSignedData;
            PSLog.v(TAG, "execute(). mPlainData.length:" + mPlainData.length);

            mDigest = new CMSProcessableByteArray(mPlainData);

            Certificate x509Cert = CryptoUtil.toX509Certificate(certificate);
            if (x509Cert == null) {
                PSLog.e(TAG, "cert is null");
                return new byte[0];
            }
            certificateList = new ArrayList<>();
            certificateList.add(x509Cert);

            JcaCertStore certsAndCrls = new JcaCertStore(certificateList);

            // The raw public key and the wrapped private key are both derived from this
            // certificate; if either is missing, the TeeContentSigner constructor throws
            // IllegalArgumentException, which the first catch turns into an empty result.
            byte[] publicKey = BaseUtil.getRawPublicKey(certificate);
            BaseTeePrivateKey privateKey = BaseUtil.getWrappedPrivateKey(certificate);

            TeeContentSigner singer = new TeeContentSigner(privateKey, publicKey);

            CMSSignedDataGenerator signedDataGenerator = new CMSSignedDataGenerator();
            DigestCalculatorProvider digestCalculatorProvider = new JcaDigestCalculatorProviderBuilder().setProvider("BC").build();
            SignerInfoGeneratorBuilder signerInfoGeneratorBuilder = new SignerInfoGeneratorBuilder(digestCalculatorProvider);
            X509CertificateHolder certHolder = new X509CertificateHolder(x509Cert.getEncoded());
            // the signer is named by the certificate's issuer and serial number
            SignerInfoGenerator signerInfoGenerator = signerInfoGeneratorBuilder.build(singer, certHolder);
            signedDataGenerator.addSignerInfoGenerator(signerInfoGenerator);
            signedDataGenerator.addCertificates(certsAndCrls);

            // The second argument decides whether the data is encapsulated: detached mode leaves
            // it out, so a verifier has to supply the content separately.
            cmsSignedData = signedDataGenerator.generate(mDigest, !mDetachedMode);

            // Exactly one signer was added, so anything other than one SignerInfo with a signature
            // longer than ERROR_LENGTH is rejected; an empty signature also appears when storing
            // the auth verify token failed.
            ArrayList<SignerInformation> signerList = new ArrayList<>(cmsSignedData.getSignerInfos().getSigners());
            if (signerList.size() == 0) {
                PSLog.e(TAG, "signature is null");
                return new byte[0];
            } else if (signerList.size() > 1) {
                PSLog.e(TAG, "signer size is over then 1. size:" + signerList.size());
                return new byte[0];
            } else if (0 == signerList.get(0).getSignature().length) {
                PSLog.e(TAG, "signature is empty");
                return new byte[0];
            } else if (ERROR_LENGTH == signerList.get(0).getSignature().length) {
                // a signature of ERROR_LENGTH bytes carries the signer's error code
                PSLog.e(TAG, "sign fail. errorCode:" + Integer.toHexString(ByteBuffer.wrap(signerList.get(0).getSignature()).getInt()));
                return signerList.get(0).getSignature();
            }

            // The subject DN is recorded only after a signature has been fully encoded, so a
            // failed attempt never replaces the latest DN.
            result = cmsSignedData.toASN1Structure().getEncoded("DL");
            BaseUtil.setLatestSubjectDN(BaseUtil.getCertificateSubjectDN(certificate));
        } catch (CertificateException | OperatorCreationException | CMSException | IOException | NullPointerException | IllegalArgumentException e) {
            KeyUtil.logException(e, new StringBuilder("crypto fail. "), TAG);
            return new byte[0];
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("unhandled exception. "), TAG);
            return new byte[0];
        }
        return result;
    }

    /**
     * Synchronized so that concurrent calls cannot interleave the certificate search and the
     * update of mCertificate. It returns the encoded signature, or an empty array on any failure.
     */
    public synchronized byte[] getP7Signature() {
        byte[] p7Signature = new byte[0];

        if (mCertificationToken == null) {
            PSLog.e(TAG, "certToken is null");
            finishFlow();
            return new byte[0];
        }
        if (mAlgorithm == null || mAlgorithm.length() == 0) {
            PSLog.e(TAG, "algorithm is null");
            finishFlow();
            return new byte[0];
        }
        if (mPlainData == null || mPlainData.length == 0) {
            PSLog.e(TAG, "plain data error");
            finishFlow();
            return new byte[0];
        }
        // At least one of certificate and authenticator is required: with no certificate, the
        // authenticator selects a stored one.
        if ((mCertificate == null || mCertificate.length == 0) && (mAuthenticator == null || mAuthenticator.length() == 0)) {
            PSLog.e(TAG, "certificate or authenticator is null");
            finishFlow();
            return new byte[0];
        }

        // Each stored entry is split on ':', with a Base64 certificate in field 0 and its
        // authenticator in field 2. The first entry that matches and gives a result longer than
        // ERROR_LENGTH wins and becomes mCertificate, so the rvalue step below uses that
        // certificate. A matching entry that fails to sign is skipped and the search goes on.
        if (mCertificate == null || mCertificate.length == 0) {
            List<String> certificates = BaseUtil.getCertificates();
            for (String ele : certificates) {
                String[] certInfo = ele.split(":");
                String certAuth = null;
                if (certInfo[2] != null) {
                    certAuth = certInfo[2];
                    PSLog.d(TAG, "certAuthenticator:" + certAuth);
                }

                if (mAuthenticator == null || certAuth == null || mAuthenticator.compareTo(certAuth) == 0) {
                    byte[] certificate = Encoding.Base64.decode(certInfo[0]);
                    p7Signature = doSign(certificate);
                    if (null != p7Signature && p7Signature.length > ERROR_LENGTH) {
                        mCertificate = certificate;
                        break;
                    }
                } else {
                    PSLog.d(TAG, "continue");
                }
            }
        } else {
            p7Signature = doSign(mCertificate);
        }

        // Covers no matching certificate, an empty result and a 4-byte error code alike.
        if (null == p7Signature || p7Signature.length <= ERROR_LENGTH) {
            PSLog.d(TAG, "p7sign fail");
            finishFlow();
            return new byte[0];
        }

        // The random value wrapped for the chosen certificate is unwrapped with the caller uid and
        // the certification token. If this fails, the call fails even though a signature was made.
        byte[] rValue = Crypto.unwrapNwData(BaseUtil.getWrappedRValue(mCertificate), Crypto.CERT_RANDOM_KEY, mUid, mCertificationToken);
        if (rValue == null || rValue.length == 0) {
            PSLog.e(TAG, "get rvalue fail");
            return new byte[0];
        }

        // Cached under the certificate's subject DN; a later RValueCache.getRValue with a
        // certificate of the same DN takes it once.
        RValueCache.setRValue(BaseUtil.getCertificateSubjectDN(mCertificate), rValue);

        finishFlow();
        return p7Signature;
    }

    /**
     * A Bouncy Castle ContentSigner backed by BaseTeeSigner. As an inner class, it reads the
     * algorithm, the token, the additional data and the pre-hash flag from the enclosing P7Sign.
     */
    public class TeeContentSigner implements ContentSigner {
        private BaseTeeSigner mSigner = null;
        private TeeOutputStream mOutputStream = null;
        private BaseTeePrivateKey mWrappedPrivateKey = null;
        private byte[] mRawPublicKey = null;

        public TeeContentSigner(BaseTeePrivateKey privateKey, byte[] publicKey) throws IllegalArgumentException {
            PSLog.v(TAG, "TeeContentSigner");
            if (privateKey == null) {
                throw new IllegalArgumentException("Illegal wrapped privateKey");
            }
            if (publicKey == null || publicKey.length == 0) {
                throw new IllegalArgumentException("Illegal rawPublickey");
            }

            mWrappedPrivateKey = privateKey;
            mRawPublicKey = publicKey;

            if (getCertificationToken(P7Sign.this) == null) {
                PSLog.e(TAG, "aop is null");
                throw new IllegalArgumentException("aop is null");
            }
            // The nonce is the hash of the token's two event id strings joined in UTF-8, the same
            // value verifyAuthAuthToken rebuilds as verNonce.
            byte[] nonce = Encoding.hash((getCertificationToken(P7Sign.this).getSamsungEventId() + getCertificationToken(P7Sign.this).getSvcEventId()).getBytes(StandardCharsets.UTF_8));
            if (nonce == null) {
                PSLog.e(TAG, "nonce is null");
                throw new IllegalArgumentException("nonce is null");
            }

            byte[] avt = getCertificationToken(P7Sign.this).getFidoAuthVerifyToken();
            if (avt == null || avt.length == 0) {
                PSLog.e(TAG, "avt is null");
                throw new IllegalArgumentException("avt is null");
            }

            // The signer takes the algorithm, public key, nonce and verify token; the output
            // stream then initialises it with the wrapped private key, so the signer is ready
            // before Bouncy Castle writes anything.
            mSigner = new BaseTeeSigner(getAlgorithm(P7Sign.this), mRawPublicKey, nonce, avt);
            mOutputStream = new TeeOutputStream(mSigner, mWrappedPrivateKey);
        }

        /**
         * Builds a server auth-auth-token assertion TLV from the nonce, the token's auth-auth
         * token and its signature, and the server and service root certificates. It hands the
         * assertion and authenticationInfo to TokenVerifier and returns the result, which is the
         * verify token to store. Any failed step gives an empty array. The argument is a 32-byte
         * hash of the wrapped private key.
         */
        private byte[] verifyAuthAuthToken(byte[] wrappedPrivateKey) {
            TlvServerAuthAuthTokenAssertion aat;
            TlvNonce nonce;
            TlvAuthAuthToken authAuthToken;
            TlvSignature signature;
            ArrayList<TlvCertificate> certificateList;
            byte[] accessToken, tokenInfo, authenticationInfo;
            byte[] result = new byte[0];

            Checks.checkArgument(getCertificationToken(P7Sign.this).getSamsungEventId().length() > 0);
            Checks.checkArgument(getCertificationToken(P7Sign.this).getSvcEventId().length() > 0);
            Checks.checkArgument(getCertificationToken(P7Sign.this).getFidoAuthAuthToken() != null && getCertificationToken(P7Sign.this).getFidoAuthAuthToken().length > 0);
            Checks.checkArgument(getCertificationToken(P7Sign.this).getFidoAuthAuthTokenSignature() != null && getCertificationToken(P7Sign.this).getFidoAuthAuthTokenSignature().length > 0);
            Checks.checkArgument(wrappedPrivateKey != null && 32 == wrappedPrivateKey.length);

            byte[] verNonce = Encoding.hash((getCertificationToken(P7Sign.this).getSamsungEventId()
                    + getCertificationToken(P7Sign.this).getSvcEventId()).getBytes(Charset.forName("UTF-8")));

            if (null == verNonce || 32 != verNonce.length) {
                PSLog.e(TAG, "fullNonce is null");
                return new byte[0];
            }

            nonce = TlvNonce.newBuilder(verNonce).build();

            WhiteListAppInfo appInfo = AppInfoStorage.get(getCertificationToken(P7Sign.this).getAppId());
            if (appInfo == null) {
                PSLog.e(TAG, "appInfo is null");
                return new byte[0];
            }

            // accessToken is the hash of the app certificate hash, app group id and service user
            // id joined in UTF-8, so it binds the result to this app and user.
            accessToken = Encoding.hash((appInfo.getAppCertHash() + appInfo.getAppGroupId() + getCertificationToken(P7Sign.this).getSvcUserId()).getBytes(Charset.forName("UTF-8")));
            if (null == accessToken || 0 == accessToken.length) {
                PSLog.e(TAG, "accessToken is null");
                return new byte[0];
            }

            // 64 bytes hold a 32-byte accessToken followed by the 32-byte key hash; their hash
            // becomes authenticationInfo.
            tokenInfo = new byte[64];
            System.arraycopy(accessToken, 0, tokenInfo, 0, accessToken.length);
            System.arraycopy(wrappedPrivateKey, 0, tokenInfo, accessToken.length, wrappedPrivateKey.length);

            authenticationInfo = Encoding.hash(tokenInfo);
            if (null == authenticationInfo || 32 != authenticationInfo.length) {
                PSLog.e(TAG, "continuousNonce is null");
                return new byte[0];
            }

            authAuthToken = TlvAuthAuthToken.newBuilder(getCertificationToken(P7Sign.this).getFidoAuthAuthToken()).build();
            signature = TlvSignature.newBuilder(getCertificationToken(P7Sign.this).getFidoAuthAuthTokenSignature()).build();

            PSLog.v(TAG, "serverCert = " + SettingStorage.getServerCert());
            PSLog.v(TAG, "serviceRootCert = " + SettingStorage.getServiceRootCert());

            certificateList = new ArrayList<>();
            BaseEncoding base64 = BaseEncoding.base64();
            // Both certificates are kept in settings as Base64, and they are added server
            // certificate first, then service root certificate.
            certificateList.add(TlvCertificate.newBuilder(base64.decode(SettingStorage.getServerCert())).build());
            certificateList.add(TlvCertificate.newBuilder(base64.decode(SettingStorage.getServiceRootCert())).build());

            aat = TlvServerAuthAuthTokenAssertion.newBuilder(nonce, authAuthToken, signature, certificateList).build();

            result = TokenVerifier.verifyAuthAuthToken(aat.encode(), authenticationInfo);

            return result;
        }

        /**
         * Returns true without any work when Signer.isNotNonVolatileFidoAuthVerifyTokenRequired
         * returns true. Otherwise it hashes the wrapped key, gets a verify token from
         * verifyAuthAuthToken and stores it through KeyInfoStorage.update, returning whether the
         * update succeeded.
         */
        private boolean tryStoreAuthVerifyToken(byte[] wrappedPrivateKey) {
            boolean status = false;

            if (getAdditionalData(P7Sign.this) == null) {
                PSLog.e(TAG, "additionalData is null");
                return false;
            }
            if (!Signer.isNotNonVolatileFidoAuthVerifyTokenRequired(getAdditionalData(P7Sign.this))) {
                byte[] hakkh = Encoding.hash(wrappedPrivateKey);
                if (hakkh == null || hakkh.length == 0) {
                    PSLog.e(TAG, "hakkh is null");
                    return false;
                }
                byte[] avt = verifyAuthAuthToken(hakkh);
                if (avt == null || avt.length == 0) {
                    PSLog.e(TAG, "avt is invalid");
                    return false;
                }
                status = KeyInfoStorage.update(getCertificationToken(P7Sign.this), avt);
            } else {
                status = true;
            }

            return status;
        }

        @Override
        public AlgorithmIdentifier getAlgorithmIdentifier() {
            // The algorithm name must be one DefaultSignatureAlgorithmIdentifierFinder knows; an
            // unknown name makes it throw IllegalArgumentException, which doSign catches.
            return new DefaultSignatureAlgorithmIdentifierFinder().find(getAlgorithm(P7Sign.this));
        }

        @Override
        public OutputStream getOutputStream() {
            return mOutputStream;
        }

        /**
         * Bouncy Castle calls this after it has written the bytes to be signed. A real signature
         * is replaced by an empty array when storing the verify token fails, and doSign then
         * reports an empty signature. An empty or null result from the signer is passed through
         * unchanged.
         */
        @Override
        public byte[] getSignature() {
            byte[] result = mOutputStream.getSignature();
            if (result != null && result.length > 0) {
                if (!tryStoreAuthVerifyToken(mWrappedPrivateKey.getWrappedPrivateKey())) {
                    PSLog.e(TAG, "avt store fail");
                    result = new byte[0];
                }
            }
            return result;
        }

        /**
         * Forwards every array written to it to BaseTeeSigner. Single-byte writes throw
         * IOException, so only array writes are supported.
         */
        public class TeeOutputStream extends OutputStream {
            private BaseTeeSigner mSigner;

            public TeeOutputStream(BaseTeeSigner signer, BaseTeePrivateKey privateKey) {
                mSigner = signer;
                try {
                    // A failed init is only logged; the outcome then depends on what engineSign
                    // returns.
                    mSigner.engineInit(privateKey);
                } catch (IllegalArgumentException e) {
                    PSLog.e(TAG, "engine init fail");
                }
            }

            @Override
            public void write(int b) throws IOException {
                throw new IOException("not support");
            }

            @Override
            public void write(byte[] byteArray) throws IOException {
                mSigner.engineUpdate(byteArray);
            }

            @Override
            public void write(byte[] byteArray, int offset, int length) throws IOException {
                mSigner.engineUpdate(byteArray, offset, length);
            }

            /**
             * The pre-hash flag has to be set before engineSign; engineDoFinal runs after the
             * signature has been taken.
             */
            public byte[] getSignature() {
                mSigner.setNeedPreHash(needsPreHash(P7Sign.this));
                byte[] result = mSigner.engineSign();
                mSigner.engineDoFinal();
                return result;
            }
        }
    }
}
