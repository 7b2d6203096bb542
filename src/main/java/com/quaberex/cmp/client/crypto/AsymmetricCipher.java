package com.quaberex.cmp.client.crypto;

import com.quaberex.cmp.client.crypto.impl.KeyManagerRsaCipher;
import com.quaberex.cmp.client.crypto.impl.SoftwareRsaCipher;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.EncodableKey;
import com.quaberex.cmp.client.util.PluginLoader;

/**
 * 입력된 데이터를 공개키 암호 알고리즘(RSA 등)를 이용하여 암호화/복호화 서비스를 지원하는 클래스
 * 
 */
public class AsymmetricCipher
{

    /** 공개키 암호 알고리즘 */
    private CipherBase engine;

    /** 공개키 암호 알고리즘 이름 */
    private String algorithm = "RSA";

    /** 허용된 공개키 암호 알고리즘 */
    private static final String[] SUPPORTED_ALGORITHMS =
    { "RSA", "RSA-OAEPv2_1" };

    /** default constructor:RSA */
    public AsymmetricCipher()
    {
    }

    /**
     * 지정된 공개키 알고리즘에 따라 암/복호화 클래스를 생성한다.
     * 
     * @param algorithm
     *            알고리즘
     */
    public AsymmetricCipher(final String algorithm)
    {
        // null skips the check and replaces the RSA default with null. Any other value must
        // exactly match one entry of SUPPORTED_ALGORITHMS.
        if (algorithm != null && this.isSupported(algorithm) == false)
            throw new IllegalArgumentException("illegal algorithm: "
                    + algorithm);
        this.algorithm = algorithm;
    }

    /**
     * 주어진 알고리즘이 지원되는 지의 여부를 확인한다.
     * 
     * @param algorithm
     *            알고리즘 여부 확인 용
     * @return 지원이 가능하면 true
     */
    private boolean isSupported(final String algorithm)
    {
        boolean isSupported = false;
        // The comparison is exact and case-sensitive, so "rsa" is rejected.
        for (int i = 0; i < SUPPORTED_ALGORITHMS.length; i++)
        {
            if (SUPPORTED_ALGORITHMS[i].equals(algorithm))
                isSupported = true;
        }
        return isSupported;
    }

    /**
     * 공인인증서 정보를 이용하여 암/복호화 클래스를 설정한다. 주어진 키 정보에 따라 클래스를 설정하며, 현재 지원하는 것은
     * NPKI, HSM, GPKI, BIO 이다. 이외의 경우는 지원하지 않음으로 오류를 발생시킨다.
     * 
     * @param keyinfo
     *            인증서, 키 정보
     * @throws CertProcessingException
     */
    private void selectEngineForKeyInfo(final CertificateInfo keyinfo)
            throws CertProcessingException
    {
        // Only NPKI, HSM, GPKI and BIO are accepted for certificate-based init. EPKI, RAW and the
        // other key types are accepted only through selectEngineForPrivateKey. A null provider
        // type throws NullPointerException.
        if (keyinfo.getProviderType().equals("NPKI"))
        {
            engine = new SoftwareRsaCipher(algorithm);
        } else if (keyinfo.getProviderType().equals("HSM"))
        {
            engine = new SoftwareRsaCipher(algorithm);
        } else
            if (keyinfo.getProviderType().equals("GPKI"))
        {
            // Plugins are loaded by class name at run time. If the loader yields null, the check
            // below reports it as an unsupported key type.
            engine =
                    (CipherBase) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.GPKIRsaCipher",
                            algorithm);
        } else
        if (keyinfo.getProviderType().equals("BIO"))
        {
            engine =
                    (CipherBase) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.BIORsaCipher",
                            algorithm);
        } else
        {
            engine = null;
        }
        // Every path either leaves an engine set or throws, so process and processRange work after
        // either init succeeds.
        if (engine == null)
        {
            throw new IllegalStateException("not supported key type: "
                    + keyinfo.getProviderType());
        }
    }

    /**
     * 개인키 정보를 이용하여 암/복호화 엔진을 설정한다.
     * 
     * @param targetKey
     *            개인키
     * @throws CertProcessingException
     *             targetKey가 null인 경우
     */
    private void selectEngineForPrivateKey(final EncodableKey targetKey)
            throws CertProcessingException
    {
        // A null key is rejected here with a checked exception; SignatureSigner.selectEngine
        // instead throws NullPointerException for a null key.
        if (targetKey == null)
            throw new CertProcessingException(
                    "private key cannot be null.");
        // NPKI, EPKI and RAW keys all use the software cipher. The other types load a plugin or
        // use the key manager cipher.
        if (targetKey.getKeyType().equals("NPKI"))
            engine = new SoftwareRsaCipher(algorithm);
        else
            if (targetKey.getKeyType().equals("EPKI"))
            engine = new SoftwareRsaCipher(algorithm);
        else

            if (targetKey.getKeyType().equals("RAW"))
        {
            engine = new SoftwareRsaCipher(algorithm);
        } else
                if (targetKey.getKeyType().equals("HSM"))
        {
            engine =
                    (CipherBase) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.HSMRsaCipher",
                            algorithm);
        } else
                    if (targetKey.getKeyType().equals("TZ"))
        {
            engine =
                    (CipherBase) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.TZRsaCipher",
                            algorithm);
        } else
                        if (targetKey.getKeyType().equals("NFC"))
        {
            engine =
                    (CipherBase) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.NFCRsaCipher",
                            algorithm);
        } else
                            if (targetKey.getKeyType().equals("SS_TEE"))
        {
            engine =
                    (CipherBase) PluginLoader.createInstance("com.samsung.android.pass.Operation.Cmp.Kica.TEERsaCipher",
                            algorithm);
        } else
                            if (targetKey.getKeyType().equals("GPKI"))
        {
            engine =
                    (CipherBase) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.GPKIRsaCipher",
                            algorithm);
        } else
                                if (targetKey.getKeyType().equals("BIO"))
        {
            engine =
                    (CipherBase) PluginLoader.createInstance("com.sg.openews.api.crypto.impl.BIORsaCipher",
                            algorithm);
        } else
                                    if (targetKey.getKeyType().equals("KM"))
        {
            engine = new KeyManagerRsaCipher(algorithm);
        } else
        {
            engine = null;
        }
        if (engine == null)
            throw new IllegalStateException(
                    "not supported key type: " + targetKey.getKeyType());
    }

    /**
     * Initialize this cipher with the CertificateInfo.
     * 
     * @param info
     *            keyInfo to use as a key for this cipher
     * @exception CertProcessingException
     *                if the given keyInfo is invalid
     */
    public void initWithKeyInfo(final CertificateInfo info)
            throws CertProcessingException
    {
        // The engine is replaced on every init, so one instance can switch between certificate
        // mode and private key mode.
        selectEngineForKeyInfo(info);
        engine.initWithKeyInfo(info);
    }

    /**
     * 개인키를 이용하여 암/복호화를 위한 초기화 처리를 수행한다.
     * 
     * @param key
     *            개인키
     * @throws CertProcessingException
     */
    public void initWithPrivateKey(final EncodableKey key)
            throws CertProcessingException
    {
        selectEngineForPrivateKey(key);
        engine.initWithPrivateKey(key);
    }

    /**
     * 데이터 전체를 암/복호화 한다.
     * 
     * @param input
     *            데이터
     * @return 처리된 데이터 결과
     * @throws CertProcessingException
     */
    public byte[] process(final byte[] input) throws CertProcessingException
    {
        // There is no initialization check. Calling this before either init throws
        // NullPointerException, and so does a null input.
        return engine.processRange(input, 0, input.length);
    }

    /**
     * 지정된 영역의 데이터를 암/복호화 한다.
     * 
     * @param input
     *            데이터
     * @param inOffset
     *            시작 위치
     * @param length
     *            길이
     * @return 처리된 데이터 결과
     * @throws CertProcessingException
     */
    public byte[] processRange(final byte[] input, final int inOffset,
            final int length) throws CertProcessingException
    {
        return engine.processRange(input, inOffset, length);
    }
}
