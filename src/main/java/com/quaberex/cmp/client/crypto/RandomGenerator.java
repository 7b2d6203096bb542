package com.quaberex.cmp.client.crypto;

import com.d.a.a.exception.FormattedRuntimeException;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * 신뢰 난수 생성기
 */
public class RandomGenerator
{

    private SecureRandom rand;

    int count = 0;
    int limit = 0;

    /**
     * SHA1PRNG 알고리즘을 이용하는 디폴트 의사난수 클래스를 생성한다.
     * 
     */
    public RandomGenerator()
    {
        this("SHA1PRNG");
    }

    /**
     * 주어진 알고리즘을 이용하는 의사난수 클래스를 생성한다.
     * 
     * @param algorithm
     *            알고리즘
     */
    public RandomGenerator(String algorithm)
    {
        try
        {
            // Failure becomes an unchecked FormattedRuntimeException, so constructors that create
            // a RandomGenerator, such as BytePair's, declare no exception for it.
            rand = SecureRandom.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e)
        {
            Object[] messageArguments =
            { "SHA1PRNG" };
            throw new FormattedRuntimeException(
                    "sg.cipher.invalidAlgorithm", messageArguments);
        }
    }

}
