package com.fendetra.exception;

/**
 * Thrown when a requested padding type is not available.
 */
public class NoSuchPaddingTypeException extends USToolkitException
{
    private static final long serialVersionUID = 1L;

    public NoSuchPaddingTypeException()
    {
        super();
    }

    public NoSuchPaddingTypeException(int errcode, String errtext)
    {
        super(errcode, errtext);
    }

    public NoSuchPaddingTypeException(String errtext)
    {
        super(errtext);
    }
}
