package com.quaberex.cmp.client.crypto;

import com.ellazo.a.a.Configuration;
import com.ellazo.c.Logger;
import com.ellazo.c.LoggerFactory;
import com.quaberex.cmp.client.crypto.impl.FallbackBlockCipher;
import com.quaberex.cmp.client.crypto.impl.NativeBlockCipher;
import com.d.a.a.exception.CertProcessingException;

import java.util.StringTokenizer;

/**
 * 입력된 데이터를 알고리즘, 운영모드와 패딩에 따라서 암호화/복호화 서비스를 지원하는 클래스
 * 
 */
public class SymmetricCipher
{

    private static Logger logger = LoggerFactory.getInstance()
            .getLogger(SymmetricCipher.class);

    /** Block Cipher에 사용할 알고리즘/운영모드/패딩 정보 */
    protected String transformation = "SEED/CBC/PKCS5";

    /** 암/복호화 기능을 제공하기 위한 engine instance */
    protected CipherEngine engine = null;

    /** 임시 버퍼 사이즈 */
    protected int blockSize = 0;

    /** 알고리즘/운영모드 정보를 이용하여 인스턴스 생성 */
    public SymmetricCipher()
    {
        // When no configuration is installed, the built-in default transformation is kept. Otherwise the
        // configured value is normalized before use.
        if (Configuration.getInstalled() != null)
        {
            transformation = normalizeTransformation(Configuration.getInstalled().getCryptoSection().getCipher().getValue());
        }
        initEngine();
    }

    /**
     * 주어진 알고리즘/운영모드를 이용하여 인스턴스를 생성
     * 
     * @param transformation
     *            알고리즘/운영모드
     */
    public SymmetricCipher(final String transformation)
    {
        // The explicit transformation is used as given. It is not normalized, so missing parts are
        // not filled in.
        this.transformation = transformation;
        initEngine();
    }

    /**
     * 알고리즘/운영모드/패딩에 대해서 표준화
     * 
     * @return 표준화된 알고리즘/운영모드
     */
    private String normalizeTransformation(final String _transform)
    {
        // Missing parts are filled from the left: "ARIA" becomes "ARIA/CBC/PKCS5" and "SEED/ECB"
        // becomes "SEED/ECB/PKCS5". Tokens after the third are dropped. StringTokenizer skips
        // empty fields, so "SEED//PKCS5" becomes "SEED/PKCS5/PKCS5".
        StringTokenizer st = new StringTokenizer(_transform, "/");
        String token = null;
        token = (st.hasMoreTokens() ? st.nextToken() : "SEED");
        StringBuilder tmp = new StringBuilder(token).append("/");
        token = (st.hasMoreTokens() ? st.nextToken() : "CBC");
        tmp.append(token).append("/");
        token = (st.hasMoreTokens() ? st.nextToken() : "PKCS5");
        tmp.append(token);
        return tmp.toString();
    }

    /**
     * Block Cipher engine을 취득한다. 우선 native engine 생성을 시도하고,
     * 실패하면 대체 engine을 설정하여 기능을 제공한다.
     */
    private void initEngine()
    {
        // Any exception from the native engine selects the fallback. The fallback constructor is
        // not guarded, so its failure escapes the constructor.
        try
        {
            engine = new NativeBlockCipher(transformation);
        } catch (Exception e)
        {
            engine = new FallbackBlockCipher(transformation);
        }
        // Read after selection so it reflects whichever engine was chosen.
        blockSize = engine.getBlockSize();
    }

    private int lastInputLength = -1;

    /**
     * 주어진 운영모드/IV/키로 암/복호화 초기화를 한다.
     * 
     * @param mode
     *            ENCRYPT_MODE or DECRYPT_MODE
     * @param sessionKey
     *            키값과 IV
     * @throws CertProcessingException
     *             키의 길이가 부합하지 않을 경우
     * @see CipherEngine#setParameters(int, BytePair)
     */
    public void setParameters(final int mode, final BytePair sessionKey)
            throws CertProcessingException
    {
        // getFirst() holds the key, so a null BytePair or a null key throws NullPointerException
        // before the engine is touched.
        lastInputLength = sessionKey.getFirst().length;
        engine.setParameters(mode, sessionKey);
    }

    /**
     * 요구된 입력 데이터 전체를 암/복호화를 실제적으로 수행하고 결과를 리턴한다.
     * 
     * @param inputEncData
     *            입력 데이터
     * @return 암/복호화 데이터 결과
     * @throws CertProcessingException
     *             실제 암/복호화 동작에 실패한 경우
     * @see CipherEngine#processRange(byte[], int, int)
     */
    public byte[] processAll(final byte[] inputEncData)
            throws CertProcessingException
    {
        // A null input throws NullPointerException.
        return processBytes(inputEncData, 0, inputEncData.length);
    }

    /**
     * 전달된 영역의 요구된 입력 데이터 암/복호화를 실제적으로 수행하고 결과를 리턴한다.
     * 
     * @param inputEncData
     *            입력 데이터
     * @param offset
     *            요구된 위치
     * @param length
     *            길이
     * @return 암/복호화 데이터 결과
     * @throws CertProcessingException
     *             실제 암/복호화 동작에 실패한 경우
     * @see CipherEngine#processRange(byte[], int, int)
     */
    public byte[] processBytes(final byte[] inputEncData, final int offset,
            final int length) throws CertProcessingException
    {
        return engine.processRange(inputEncData, offset, length);
    }

    /**
     * 대칭키 알고리즘 관련 기본 인터페이스들
     * 
     */
    public static interface CipherEngine
    {

        /**
         * 알고리즘 입력 블록 크기를 돌려준다.
         * 
         * @return 입력 블록 크기
         */
        public int getBlockSize();

        /**
         * 운영모드 및 키, IV를 설정 한다.
         * 
         * @param mode
         *            운영모드로 ENCRYPT_MODE or DECRYPT_MODE
         * @param sessionKey
         *            BytePair 유형으로, BytePair#first에는 키정보, BytePair#second에는 IV 정보
         * @throws CertProcessingException
         *             입력된 키의 길이가 맞지 않거나 초기화에 실패한 경우
         */
        public void setParameters(final int mode,
                final BytePair sessionKey) throws CertProcessingException;

        /**
         * 입력 데이터에 대한 암/복호화를 수행한다.
         * 
         * @param inbuf
         *            입력 데이터
         * @param offset
         *            입력 데이터 시작 위치
         * @param length
         *            입력 데이터 길이
         * @return 암/복호화 데이터
         * @throws CertProcessingException
         *             암/복호화 명령이 실패한 경우
         */
        public byte[] processRange(final byte[] inbuf,
                final int offset, final int length)
                throws CertProcessingException;

    }

}
