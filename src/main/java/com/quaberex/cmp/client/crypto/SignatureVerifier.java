package com.quaberex.cmp.client.crypto;

import com.ellazo.a.a.Configuration;
import com.ellazo.c.Logger;
import com.ellazo.c.LoggerFactory;
import com.quaberex.cmp.client.crypto.impl.GpkiVerifier;
import com.quaberex.cmp.client.crypto.impl.SoftwareVerifier;
import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.exception.LocalizedException;
import com.d.a.a.cert.CertificateInfo;
import com.quaberex.cmp.client.util.PluginLoader;

/**
 * CMP 프로토콜 메시지를 주어진 키 및 알고리즘을 따라 서명을 검증을 지원하는 클래스
 * 
 */
public class SignatureVerifier
{

    private static Logger logger = LoggerFactory.getInstance()
            .getLogger(SignatureVerifier.class);

    /**
     * 서명 알고리즘 이름. default = "SHA1withRSA"
     */
    protected String algorithm = "SHA1withRSA";

    private VerifierBase engine = null;

    /**
     * 설정 정보에서 서명 알고리즘을 가져와 설정한다.
     * 
     */
    public SignatureVerifier()
    {
        // Only the no-argument constructor reads the configuration; the constructor taking an
        // explicit algorithm ignores it.
        if( Configuration.getInstalled() != null )
	        algorithm = Configuration.getInstalled().getCryptoSection().getSignature().getValue();
    }

    /**
     * @param algorithm
     *            서명 알고리즘
     */
    public SignatureVerifier(final String algorithm)
    {
        this.algorithm = algorithm;
    }

    private void checkInitialized()
    {
        // update and verify call this, so using them before initWithKeyInfo gives
        // IllegalStateException rather than NullPointerException.
        if (engine == null)
            throw new IllegalStateException("not initialized!!");
    }

    /**
     * 키 유형에 맞는 검증 엔진을 선택한다.
     * 
     * @param info
     *            전자서명 검증용 키 정보
     * @throws CertProcessingException
     * @throws LocalizedException
     */
    private void selectEngine(final CertificateInfo info)
            throws CertProcessingException, LocalizedException
    {
        // NPKI, EPKI and HSM keys verify in software. GPKI is accepted only when its plugin class
        // is available; otherwise it is reported as unsupported.
        if (info.getProviderType().equals("NPKI"))
        {
            engine = new SoftwareVerifier(algorithm);
        } else if (info.getProviderType().equals("EPKI"))
            engine = new SoftwareVerifier(algorithm);
        else if (info.getProviderType().equals("HSM"))
            engine = new SoftwareVerifier(algorithm);

        else if (info.getProviderType().equals("GPKI"))
        {
            if (PluginLoader.isAvailable("com.sg.openews.api.crypto.impl.GPKISignVerifier"))
            {
                engine = new GpkiVerifier(algorithm);
            } else
            {
                engine = null;
            }
        } else
        {
            engine = null;
        }

        // On failure, engine has already been set to null, so a failed re-init also disables a
        // verifier that worked before.
        if (engine == null)
            throw new IllegalStateException(
                    "not supported key type: " + info.getProviderType());
    }

    /**
     * 공인인증서 정보를 이용하여 전자서명 알고리즘을 설정한다.
     * 
     * @param info
     *            인증서 키 정보
     * @throws CertProcessingException
     * @throws NullPointerException
     *             info가 null으로 설정된 경우
     * @throws LocalizedException
     */
    public void initWithKeyInfo(final CertificateInfo info)
            throws CertProcessingException, LocalizedException
    {
        // A null info throws NullPointerException from selectEngine.
        selectEngine(info);
        engine.initWithKeyInfo(info);
    }

    /**
     * 입력 전자서명 메시지 데이터에 대해 전자서명 검증을 준비한다.
     * 
     * @param input
     *            전자서명 메시지 데이터
     * @throws CertProcessingException
     * @throws LocalizedException
     */
    public void update(final byte[] input) throws CertProcessingException,
            LocalizedException
    {
        checkInitialized();
        // Only the length is logged, never the data. A null input is still passed to the engine.
        if (logger.isEnabled())
        {
            if (input != null)
                logger.log("Data Length : " + input.length);
        }
        engine.update(input);
    }

    /**
     * 전자서명값에 대해서 서명값 검증을 수행한다.
     * 
     * @param signature
     *            전자서명 값 확인 데이터
     * @return 검증 결과
     * @throws LocalizedException
     */
    public boolean verify(final byte signature[])
            throws LocalizedException
    {
        checkInitialized();
        return engine.verify(signature);
    }
}
