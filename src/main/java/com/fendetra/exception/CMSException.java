package com.fendetra.exception;

/**
 * Thrown when a CMS message cannot be processed.
 */
public class CMSException extends USToolkitException
{
    private static final long serialVersionUID = 1L;

    public CMSException()
    {
        super();
    }

    public CMSException(int errcode, String errtext)
    {
        super(errcode, errtext);
    }

    public CMSException(String errtext)
    {
        super(errtext);
    }
}
