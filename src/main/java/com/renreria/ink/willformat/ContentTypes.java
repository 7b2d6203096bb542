/*
 * Loads a package's content-type manifest and resolves a part name to its content type, and can
 * also write a fixed manifest. parse reads the Types element into two maps: Default entries keyed
 * by extension and Override entries keyed by part name. getContentType checks overrides first and
 * falls back to the extension default. The constructor is private, so lookups only work on an
 * instance built by parse. write is static and shares no state with parsed instances: it always
 * emits the same six defaults and three overrides.
 */
package com.renreria.ink.willformat;

import com.renreria.ink.willformat.xml.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

class ContentTypes {

    /**
     * Maps an extension without its dot to a content type. A repeated extension replaces the
     * earlier entry, because the last put wins.
     */
    private HashMap<String,String> defaultContentTypes = new HashMap<>();
    /**
     * Maps a part name to a content type. The key is matched exactly, so getContentType must
     * receive the part name spelled as in the manifest.
     */
    private HashMap<String,String> overrideContentTypes = new HashMap<>();

    private ContentTypes() { }

    public static ContentTypes parse(File st) throws ParserConfigurationException, SAXException, IOException, WILLFormatException {
        Document document = XMLUtils.getDOM(st);

        ContentTypes result = new ContentTypes();

        // A missing Types element fails the whole parse instead of producing empty maps.
        Node typesNode = XMLUtils.getChildNodeByName(document, "Types");
        if(typesNode == null){
            throw new WILLFormatException("Types element not found.");
        }

        // Walks every child node, including whitespace text nodes. Those are named "#text" and
        // match neither branch, so they are ignored, as are unknown elements.
        for(int i = 0; i<typesNode.getChildNodes().getLength(); i++) {
            Node node = typesNode.getChildNodes().item(i);
            if ("Default".equals(node.getNodeName())) {
                String extension = XMLUtils.getAttributeAsString(node, "Extension");
                String contentType = XMLUtils.getAttributeAsString(node, "ContentType");
                // An entry is dropped without error when either attribute comes back null.
                if (extension != null && contentType != null) {
                    result.defaultContentTypes.put(extension, contentType);
                }
            } else if ("Override".equals(node.getNodeName())) {
                String partName = XMLUtils.getAttributeAsString(node, "PartName");
                String contentType = XMLUtils.getAttributeAsString(node, "ContentType");
                if (partName != null && contentType != null) {
                    result.overrideContentTypes.put(partName, contentType);
                }
            }
        }
        return result;
    }

    /**
     * Returns the text after the last dot, so "/ink/paths.protobuf" gives "protobuf". Because the
     * test is > 0, a name that starts with its only dot, such as ".rels", gives "" and falls back
     * to no default. A name with no dot or a trailing dot also gives "".
     */
    private static String getExtension(String partName) {
        int indexOfDot = partName.lastIndexOf('.');
        if(indexOfDot > 0){
            return partName.substring(indexOfDot+1);
        } else {
            return "";
        }
    }

    /**
     * Returns null when there is no override and no default for the extension. For example,
     * "/media/a.png" with no override resolves through the "png" default.
     */
    public String getContentType(String partName) {
        String result = null;
        if (overrideContentTypes.containsKey(partName)) {
            result = overrideContentTypes.get(partName);
        } else {
            String extension = getExtension(partName);
            if (extension != null && defaultContentTypes.containsKey(extension)) {
                result = defaultContentTypes.get(extension);
            }
        }
        return result;
    }

    /**
     * Builds a new DOM from scratch and serializes it to the given file. The extensions and part
     * names written here are the keys that getContentType resolves after the file is parsed back.
     */
    public static void write(File writer) throws TransformerFactoryConfigurationError, ParserConfigurationException, TransformerException, IOException {
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
        Document document = documentBuilder.newDocument();

        //<Types xmlns="http://schemas.openxmlformats.org/package/2006/content-types">
        Element rootElement = document.createElement("Types");
        document.appendChild(rootElement);
        // The default namespace is added as a plain xmlns attribute on the root, which produces
        // the form shown in the comment above.
        XMLUtils.setAttributeValue(document, rootElement, "xmlns", "http://schemas.openxmlformats.org/package/2006/content-types");

        //<Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml" />
        Element defaultElem = document.createElement("Default");
        rootElement.appendChild(defaultElem);
        XMLUtils.setAttributeValue(document, defaultElem, "Extension", "rels");
        XMLUtils.setAttributeValue(document, defaultElem, "ContentType", "application/vnd.openxmlformats-package.relationships+xml");

        defaultElem = document.createElement("Default");
        rootElement.appendChild(defaultElem);
        XMLUtils.setAttributeValue(document, defaultElem, "Extension", "svg");
        XMLUtils.setAttributeValue(document, defaultElem, "ContentType", "image/svg+xml");

        defaultElem = document.createElement("Default");
        rootElement.appendChild(defaultElem);
        XMLUtils.setAttributeValue(document, defaultElem, "Extension", "jpg");
        XMLUtils.setAttributeValue(document, defaultElem, "ContentType", "image/jpeg");

        defaultElem = document.createElement("Default");
        rootElement.appendChild(defaultElem);
        XMLUtils.setAttributeValue(document, defaultElem, "Extension", "jpeg");
        XMLUtils.setAttributeValue(document, defaultElem, "ContentType", "image/jpeg");

        defaultElem = document.createElement("Default");
        rootElement.appendChild(defaultElem);
        XMLUtils.setAttributeValue(document, defaultElem, "Extension", "png");
        XMLUtils.setAttributeValue(document, defaultElem, "ContentType", "image/png");

        defaultElem = document.createElement("Default");
        rootElement.appendChild(defaultElem);
        XMLUtils.setAttributeValue(document, defaultElem, "Extension", "protobuf");
        XMLUtils.setAttributeValue(document, defaultElem, "ContentType", "application/vnd.willfileformat.path+protobuf");


        //<Override PartName="..." ContentType="application/vnd.openxmlformats-package.core-properties+xml" />
        Element overrideElem = document.createElement("Override");
        rootElement.appendChild(overrideElem);
        // The part-name overrides come from path constants in Format, so they stay in step with
        // where those parts are stored.
        XMLUtils.setAttributeValue(document, overrideElem, "PartName", Format.CORE_PROPERTIES_FILEPATH);
        XMLUtils.setAttributeValue(document, overrideElem, "ContentType", "application/vnd.openxmlformats-package.core-properties+xml");

        overrideElem = document.createElement("Override");
        rootElement.appendChild(overrideElem);
        XMLUtils.setAttributeValue(document, overrideElem, "PartName", Format.EXTENDED_PROPERTIES_FILEPATH);
        XMLUtils.setAttributeValue(document, overrideElem, "ContentType", "application/vnd.willfileformat.extended-properties+xml");

        overrideElem = document.createElement("Override");
        rootElement.appendChild(overrideElem);
        XMLUtils.setAttributeValue(document, overrideElem, "PartName", Format.PAINTS_FILEPATH);
        XMLUtils.setAttributeValue(document, overrideElem, "ContentType", "application/vnd.willfileformat.paint+protobuf");

        XMLUtils.serializeNode(writer, document);
    }

}
