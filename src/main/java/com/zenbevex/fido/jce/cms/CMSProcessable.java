package com.zenbevex.fido.jce.cms;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Content that is signed or enveloped.
 */
public interface CMSProcessable
{
    /**
     * Writes the content to out.
     */
    void write(OutputStream out)
        throws IOException, CMSException;

    Object getContent();
}
