package com.valnevel.codec.error;

public class ChecksumException extends Exception
{
    public ChecksumException()
    {
        super();
    }

    public ChecksumException(String message)
    {
        super(message);
    }

    public ChecksumException(Throwable cause)
    {
        super(cause);
    }   
}
