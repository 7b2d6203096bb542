package com.valnevel.codec.error;

public class DuplicateStreamException extends Exception
{
    public DuplicateStreamException()
    {
        super();
    }

    public DuplicateStreamException(String message)
    {
        super(message);
    }
}
