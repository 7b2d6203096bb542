package com.samsung.android.authfw.common.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

/**
 * The account server's XML bodies: a list element holding one element per item.
 */
public final class XmlParser {
    private XmlParser() {
    }

    /**
     * Writes the items as children of the list element, in the map's order. Gives null when the
     * document cannot be written.
     */
    public static String makeXmlStr(String listName, Map<String, String> items) {
        try {
            StringWriter writer = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);
            serializer.startTag(null, listName);
            for (Map.Entry<String, String> item : items.entrySet()) {
                serializer.startTag(null, item.getKey());
                if (item.getValue() != null) {
                    serializer.text(item.getValue());
                }
                serializer.endTag(null, item.getKey());
            }
            serializer.endTag(null, listName);
            serializer.endDocument();
            return writer.toString();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            return null;
        }
    }

    /**
     * The text of the first item element inside the list element; null when either is missing or
     * the document cannot be read.
     */
    public static String getItem(String xml, String listName, String itemName) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            boolean inList = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if (listName.equals(parser.getName())) {
                        inList = true;
                    } else if (inList && itemName.equals(parser.getName())) {
                        return parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && listName.equals(parser.getName())) {
                    inList = false;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            return null;
        }
        return null;
    }
}
