package com.quaberex.cmp.client.crypto;

/**
 * 2개의 바이트 배열 정보를 저장하고 이를 리턴해주는 클래스
 * 
 */
public class BytePair
{
    /** 난수 생성기 */
    private RandomGenerator rng = new RandomGenerator();
    /** first */
    byte[] first = null;
    /** second */
    byte[] second = null;

    /**
     * 내부 버퍼를 설정하기 위해서 first 및 second 바이트 배열을 인자로 사용한다.
     * 
     * @param first
     *            첫번째 저장할 바이트 정보
     * @param second
     *            두번째 저장할 바이트 정보
     */
    public BytePair(final byte[] first, final byte[] second)
    {
        // The arrays are stored, not copied, so later changes by the caller show through getFirst
        // and getSecond. Every instance also builds a RandomGenerator, which can throw
        // FormattedRuntimeException.
        this.first = first;
        this.second = second;
    }

    /**
     * 첫번째 저장 바이트 정보를 리턴한다.
     * 
     * @return 첫번째 저장 바이트 정보
     */
    public byte[] getFirst()
    {
        return first;
    }

    /**
     * 두번째 저장 바이트 정보를 리턴한다.
     * 
     * @return 두번째 저장 바이트 정보
     */
    public byte[] getSecond()
    {
        return second;
    }
}
