package com.zenbevex.fido.jce.cms;

/**
 * Failure to read or build a CMS message.
 */
public class CMSException
    extends Exception
{
    private static final long serialVersionUID = 1L;

    public CMSException(String msg)
    {
        super(msg);
    }

    public CMSException(String msg, Exception e)
    {
        super(msg, e);
    }
}
