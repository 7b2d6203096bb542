package com.zenbevex.fido.asn1;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes objects in their DER encoding.
 */
public class DEROutputStream
    extends FilterOutputStream
{
    public DEROutputStream(OutputStream os)
    {
        super(os);
    }

    public void writeObject(Object obj)
        throws IOException
    {
        if (obj == null) {
            write(new DERNull().getEncoded());
        } else if (obj instanceof DEREncodable) {
            write(((DEREncodable)obj).getDERObject().getEncoded());
        } else {
            throw new IOException("object not DEREncodable");
        }
    }
}
