package com.zenbevex.fido.util;

/**
 * Stopwatch for the debug log: setTime marks the start, getTime gives the milliseconds since.
 */
public class TimeCheck
{
    private long start;

    public void setTime()
    {
        start = System.currentTimeMillis();
    }

    public long getTime()
    {
        return System.currentTimeMillis() - start;
    }
}
