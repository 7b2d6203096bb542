/*
 * Writes one part's content to a stream; PackageNode stores one in its serializer field.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLParseException;

import java.io.OutputStream;

import org.w3c.dom.DOMException;

interface PartSerializer {
    public abstract void serialize(OutputStream os) throws WILLFormatException, DOMException, XMLParseException;
}
