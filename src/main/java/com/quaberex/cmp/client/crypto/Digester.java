package com.quaberex.cmp.client.crypto;

import com.ellazo.a.a.Configuration;
import com.d.a.a.exception.CertProcessingException;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * 해시 연산을 지원하기 위한 클래스
 */
public class Digester
{
    /** 해시 결과 */
    byte[] digestBytes = null;
    /** 알고리즘 */
    String algorithm = "SHA1";

    private zenvetia.core.javax.crypto.ZenveTiaDigest engine = null;

    /**
     * 설정된 해시 알고리즘으로 해시 클래스 인스턴스를 생성한다.
     * 
     */
    public Digester() throws CertProcessingException
    {
        // When a configuration is installed, its configured algorithm replaces the SHA1 default.
        if (Configuration.getInstalled() != null)
        {
            algorithm = Configuration.getInstalled().getCryptoSection().getDigest().getValue();
        }
        setAlgorithm(algorithm);
    }

    /**
     * 지정한 해시 알고리즘에 따라 해시 클래스 인스턴스를 생성한다.
     * 
     * @param algoristhm
     *            해시 알고리즘
     */
    public Digester(final String algoristhm) throws CertProcessingException
    {
        setAlgorithm(algoristhm);
    }

    /**
     * 알고리즘을 변경하기 위함
     * 
     * @param algorithm
     * @throws CertProcessingException
     */
    private void setAlgorithm(final String algorithm)
            throws CertProcessingException
    {
        this.algorithm = algorithm;
        try
        {
            // The engine is always requested from the ZenveTia_advance provider. An unknown
            // algorithm and a missing provider surface as CertProcessingException with different
            // message keys.
            engine = zenvetia.core.javax.crypto.ZenveTiaDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e)
        {
            Object[] messageArguments =
            { algorithm };
            throw new CertProcessingException("sg.cipher.invalidAlgorithm",
                    messageArguments, e);
        } catch (NoSuchProviderException e)
        {
            throw new CertProcessingException("sg.common.noSuchPadding", e);
        }
    }

    /**
     * 입력 데이터 전체에 대한 해쉬 연산을 수행한다.
     * 
     * @param input
     *            입력 데이터
     */
    public void update(final byte[] input)
    {
        // A null input throws NullPointerException.
        updateRange(input, 0, input.length);
    }

    /**
     * 해쉬 연산을 수행한다. 수행 시작 위치가 0이 아닌 경우(파일 등) 사용자가 지정하고자 하는 경우 사용한다.
     * 
     * @param input
     *            입력 바이트 데이터
     * @param inOffset
     *            요구된 위치
     * @param length
     *            길이
     */
    public void updateRange(final byte[] input, final int inOffset,
            final int length)
    {
        engine.update(input, inOffset, length);
    }

    /**
     * 해시 값을 반환한다.
     * 
     * @return 해시 값
     */
    public byte[] digest()
    {
        return engine.digest();
    }

    /**
     * 입력 데이터를 초기화한다. 필요한 경우 사용
     */
    public void reset()
    {
        engine.reset();
    }
}
