package com.zenbevex.fido.jce.cms;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Content held as bytes.
 */
public class CMSProcessableByteArray
    implements CMSProcessable
{
    private final byte[] bytes;

    public CMSProcessableByteArray(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public void write(OutputStream zOut)
        throws IOException, CMSException
    {
        zOut.write(bytes);
    }

    public Object getContent()
    {
        return bytes.clone();
    }
}
