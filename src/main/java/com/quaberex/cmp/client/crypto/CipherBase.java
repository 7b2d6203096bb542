package com.quaberex.cmp.client.crypto;

import com.d.a.a.exception.CertProcessingException;
import com.d.a.a.cert.CertificateInfo;
import com.d.a.a.cert.EncodableKey;

/**
 * 공개키 암/복호화 엔진의 기본 클래스
 */
public abstract class CipherBase
{

    /**
     * 인증서 정보로 엔진을 초기화한다.
     * 
     * @param info
     *            인증서 키 정보
     * @throws CertProcessingException
     */
    public abstract void initWithKeyInfo(final CertificateInfo info)
            throws CertProcessingException;

    /**
     * 지정된 영역의 데이터를 암/복호화한다.
     * 
     * @param inputText
     *            입력 데이터
     * @param inOffset
     *            시작 위치
     * @param inputLength
     *            길이
     * @return 처리 결과
     * @throws CertProcessingException
     */
    public abstract byte[] processRange(final byte[] inputText,
            final int inOffset, final int inputLength)
            throws CertProcessingException;

    /**
     * 개인키로 엔진을 초기화한다.
     * 
     * @param key
     *            개인키
     * @throws CertProcessingException
     */
    public abstract void initWithPrivateKey(final EncodableKey key)
            throws CertProcessingException;

}
