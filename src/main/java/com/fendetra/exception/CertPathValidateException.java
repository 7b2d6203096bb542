package com.fendetra.exception;

/**
 * Thrown when a certificate path does not validate.
 */
public class CertPathValidateException extends USToolkitException
{
    private static final long serialVersionUID = 1L;

    public CertPathValidateException()
    {
        super();
    }

    public CertPathValidateException(int errcode, String errtext)
    {
        super(errcode, errtext);
    }

    public CertPathValidateException(String errtext)
    {
        super(errtext);
    }
}
