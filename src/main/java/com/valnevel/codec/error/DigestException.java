package com.valnevel.codec.error;

public class DigestException extends Exception
{
    public DigestException()
    {
        super();
    }

    public DigestException(Throwable cause)
    {
        super(cause);
    }
}
