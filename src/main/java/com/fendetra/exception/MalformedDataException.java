package com.fendetra.exception;

/**
 * Thrown when input data or a parameter value is malformed.
 */
public class MalformedDataException extends USToolkitException
{
    private static final long serialVersionUID = 1L;

    public MalformedDataException()
    {
        super();
    }

    public MalformedDataException(int errcode, String errtext)
    {
        super(errcode, errtext);
    }

    public MalformedDataException(String errtext)
    {
        super(errtext);
    }
}
