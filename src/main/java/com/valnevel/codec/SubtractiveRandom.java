package com.valnevel.codec;

public class SubtractiveRandom
{
    private static byte version = 1;

    private long[] state = new long[55];
    private long seed;
    private long indexA;
    private long indexB;

    public SubtractiveRandom()
    {
        seed = currentTime();
        initState();
    }

    public SubtractiveRandom(long seed)
    {
        if (seed < 0)
        {
            seed = -seed;
        }

        this.seed = seed;
        initState();
    }

    static public long getSeedBase()
    {
        return 161803398;
    }

    static public long getModulus()
    {
        return 1000000000;
    }

    static public double getScale()
    {
        return 1.0 / getModulus();
    }

    private void initState()
    {
        final long MBIG = getModulus();
        final long MSEED = getSeedBase();

        long seedValue = seed % MSEED;
        long savedState = (MSEED - seedValue) % MBIG;
        state[54] = savedState;
        indexA = 55 - 1;
        indexB = (55 - 24) - 1;

        long index = 0, value = 1;

        for (int i = 0; i < 54; ++i)
        {
            index = ((long) i * 21 + 20) % 55;
            state[(int)index] = value;
            value = savedState - value;
            if (value < 0)
            {
                value += MBIG;
            }
            savedState = state[(int)index];
        }

        // Mix entries
        for (int i = 0; i < 4; ++i)
        {
            for (index = 0; index < 55; ++index)
            {
                state[(int)index] -= state[(int)((index + 31) % 55)];
                if (state[(int)index] < 0)
                {
                    state[(int)index] += MBIG;
                }
            }
        }
    }
    ;

    private long currentTime()
    {
        return System.currentTimeMillis();
    }

    public int nextInt(int maxValue)
    {
        return (int)(nextDouble() * maxValue);
    }

    public double nextDouble()
    {
        if (++indexA == 55)
        {
            indexA = 0;
        }

        if (++indexB == 55)
        {
            indexB = 0;
        }

        long num = state[(int)indexA] - state[(int)indexB];
        final long MBIG = getModulus();

        if (num < 0)
        {
            num += MBIG;
        }

        state[(int)indexA] = num;
        return num * getScale();
    }
}
