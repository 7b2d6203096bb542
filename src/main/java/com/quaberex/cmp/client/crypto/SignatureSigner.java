package com.quaberex.cmp.client.crypto;

import com.ellazo.a.a.Configuration;
import com.ellazo.c.Logger;
import com.ellazo.c.LoggerFactory;
import com.quaberex.cmp.client.crypto.impl.KeyManagerSigner;
import com.quaberex.cmp.client.crypto.impl.RawSigner;
import com.quaberex.cmp.client.crypto.impl.SoftwareSigner;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.EncodableKey;
import com.quaberex.cmp.client.util.PluginLoader;

/**
 * CMP 프로토콜 메시지를 주어진 키 및 알고리즘을 따라 전자서명 생성을 지원하는 클래스.
 * 
 */
public class SignatureSigner
{

    private static Logger logger = LoggerFactory.getInstance()
            .getLogger(SignatureSigner.class);

    /** Real Java Signature Class Implementation */
    protected java.security.Signature signature = null;

    /**
     * 서명 알고리즘 이름. default = "SHA1withRSA"
     */
    protected String algorithm = "SHA1withRSA";

    /** 개인키 정보 */
    protected EncodableKey privateKey = null;

    /** engine */
    private SignerSpi engine = null;

    /**
     * 설정 정보에서 서명 알고리즘을 가져와 설정한다.
     * 
     */
    public SignatureSigner()
    {

        // Only this constructor takes the algorithm from configuration, when one is installed;
        // otherwise SHA1withRSA stays.
        if (Configuration.getInstalled() != null)
            algorithm = Configuration.getInstalled().getCryptoSection().getSignature().getValue();
    }

    /**
     * @param algorithm
     *            서명 알고리즘
     */
    public SignatureSigner(final String algorithm)
    {
        this.algorithm = algorithm;
    }

    /**
     * The key type picks the engine. NPKI and EPKI use SoftwareSigner, RAW uses RawSigner and KM
     * uses the key manager signer. HSM, GPKI, BIO, TZ, NFC and SS_TEE load a plugin by class name.
     * A null key throws NullPointerException.
     */
    private void selectEngine(final EncodableKey privateKey)
            throws CertProcessingException
    {
        if (privateKey.getKeyType().equals("NPKI"))
        {
            engine = new SoftwareSigner(algorithm);
        } else
            if (privateKey.getKeyType().equals("EPKI"))
        {
            engine = new SoftwareSigner(algorithm);
        } else
                if (privateKey.getKeyType().equals("HSM"))
        {
            engine =
                    (SignerSpi) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.HSMSigner",
                            algorithm);
        } else
                    if (privateKey.getKeyType().equals("GPKI"))
        {
            engine =
                    (SignerSpi) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.GPKISigner",
                            algorithm);
        } else
                        if (privateKey.getKeyType().equals("BIO"))
        {
            engine =
                    (SignerSpi) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.BIOSigner",
                            algorithm);
        } else
                            if (privateKey.getKeyType().equals("RAW"))
        {
            engine = new RawSigner(algorithm);
        } else
                                if (privateKey.getKeyType().equals("TZ"))
        {
            engine =
                    (SignerSpi) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.TZSigner",
                            algorithm);
        } else
                                    if (privateKey.getKeyType().equals("NFC"))
        {
            engine =
                    (SignerSpi) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.NFCSigner",
                            algorithm);
        } else
                                    if (privateKey.getKeyType().equals("SS_TEE"))
        {
            engine =
                    (SignerSpi) PluginLoader.createInstance("com.samsung.android.authfw.pass.Operation.Cmp.Kica.TeeSigner",
                            algorithm);
        } else
                                        if (privateKey.getKeyType().equals("KM"))
        {
            engine = new KeyManagerSigner(algorithm);
        } else
        {

            engine = null;
        }

        // Unknown types, and plugins that yield no instance, leave engine null. It stays null, so
        // a failed re-init also blocks a signer that worked before.
        if (engine == null)
            throw new IllegalStateException(
                    "not supported key type:" + privateKey.getKeyType());
    }

    private void checkInitialized()
    {
        if (engine == null)
            throw new IllegalStateException("not initialized!!");
    }

    /**
     * 전자서명을 종료한다.
     * 
     */
    public void doFinal()
    {
        checkInitialized();

        engine.engineDoFinal();
    }

    /**
     * 개인키를 이용하여 알고리즘을 초기화한다.
     * 
     * @param key
     *            전자서명을 생성하기 위한 개인키
     * @throws CertProcessingException
     */
    public void initWithPrivateKey(final EncodableKey key)
            throws CertProcessingException
    {
        selectEngine(key);
        // Selection happens on every init, so the engine always matches the type of the most
        // recent key.
        engine.engineInit(key);
    }

    /**
     * 개인키와 관련 공개키정보로 서명 엔진을 초기화한다.
     * 
     * @param key
     *            전자서명을 생성하기 위한 개인키
     * @param info
     *            서명 요청 시 함께 송신할 공개키 정보
     * @throws NullPointerException
     *             key가 null으로 설정된 경우
     * @throws CertProcessingException
     */
    public void initWithPrivateKeyAndInfo(final EncodableKey key,
            final CertificateInfo info) throws CertProcessingException
    {
        selectEngine(key);
        // The engine is chosen the same way as in initWithPrivateKey; the certificate is handed to
        // the engine along with the key.
        engine.engineInit(key, info);
    }

    /**
     * 서명 대상 데이터를 입력한다.
     * 
     * @param input
     *            전자서명 대상 데이터
     * @throws CertProcessingException
     */
    public void update(final byte[] input) throws CertProcessingException
    {
        checkInitialized();
        engine.engineUpdate(input);
    }

    /**
     * 지정된 영역의 서명 대상 데이터를 입력한다.
     * 
     * @param input
     *            전자서명 대상 데이터
     * @throws CertProcessingException
     */
    public void updateRange(final byte[] input, final int offset,
            final int length) throws CertProcessingException
    {
        checkInitialized();
        engine.engineUpdate(input, offset, length);
    }

    /**
     * 현재 서명 데이터를 초기화 한다.
     * 
     */
    public void reset()
    {
        // Cleared before the check, so the field is null afterwards even when the signer was never
        // initialized and the call throws.
        privateKey = null;
        checkInitialized();
        engine.engineReset();
    }

    /**
     * 현재 엔진의 서명값을 돌려준다.
     * 
     * @return 생성된 전자 서명 값
     */
    public byte[] sign() throws CertProcessingException
    {
        // Use initWithPrivateKey or initWithPrivateKeyAndInfo first, then update or updateRange,
        // then sign. Signing before init throws IllegalStateException.
        checkInitialized();
        return engine.engineSign();
    }
}
