/*
 * Builds a package tree in which one root node holds the content-type resolver and its children
 * are relationships with an id, target, type and optional part serializer. addChild always sets a
 * child's parent to a root, so a child's resolver is found in one hop. validateContentType
 * compares the resolver's content type for a target with the one the ContentType enum expects for
 * that file name. validateRelationship checks that the required attributes are present.
 */
package com.renreria.ink.willformat;

import java.util.ArrayList;

class PackageNode {

    /**
     * True for nodes made by the two root constructors and false for relationship nodes.
     */
    public boolean root;

    //Internal
    private ContentTypes resolver;
    private ArrayList<PackageNode> children;
    private PackageNode parent;

    //Common
    public String id;
    public String type;
    public String target;

    //Root
    public PackageNode() {
        // A root without a resolver makes validateContentType throw on every node of its tree.
        this(null);
    }

    public PackageNode(ContentTypes resolver) {
        this.root = true;
        this.children = new ArrayList<>();
        this.resolver = resolver;
    }

    //Relationship
    public PackageNode(String id, String target, String type) {
        this.id = id;
        this.target = target;
        this.type = type;
        this.root = false;
        this.children = new ArrayList<>();
    }

    //Part
    public PartSerializer serializer;

    /**
     * A non-root node must already be attached through addChild. Otherwise parent is null and this
     * line throws a NullPointerException.
     */
    private ContentTypes getResolver() {
        return this.root ? this.resolver : this.parent.resolver;
    }

    public void validateContentType() throws WILLFormatException {
        ContentTypes resolver = getResolver();
        if (resolver != null) {
            // Null when the manifest has no override and no default for the target. The mismatch
            // branch then reports "Found [null]".
            String contentType = resolver.getContentType(this.target);
            // A null result from the enum lookup means the file name is not a recognised part
            // kind.
            ContentType contentTypeEnumElement = ContentType.getContentTypeByFileName(target);
            if (contentTypeEnumElement == null) {
                throw new WILLFormatException("Unexpected part content type for [" + this.target + "]. Found " + contentType);
            } else if (!contentTypeEnumElement.getContentType().equals(contentType)) {
                throw new WILLFormatException("Unsupported part content type for target [" + this.target + "]." +
                        " Found [" + contentType + "], but [" + contentTypeEnumElement.getContentType() + "] was expected.");
            }
        } else {
            throw new WILLFormatException("Can not validate part without an initialized ContentTypesResolver.");
        }
    }

    public void addChild(PackageNode node) {
        if (!node.root) {
            // A child added to a non-root node is linked to that node's parent rather than to the
            // node itself, so parent always points at a root. A root node passed in is ignored.
            node.parent = (this.root) ? this : this.parent;
            this.children.add(node);
        }
    }

    public void setSerializer(PartSerializer serializer) {
        this.serializer = serializer;
    }

    public ArrayList<PackageNode> getChildren() {
        return this.children;
    }

    /**
     * The checks run in the order Id, Type, Target, and only the first missing attribute is
     * reported.
     */
    public void validateRelationship() throws WILLFormatException {
        if (this.id == null) {
            throw new WILLFormatException("Relationships without an attribute Id not allowed.");
        }
        if (this.type == null) {
            throw new WILLFormatException("Relationships without an attribute Type not allowed.");
        }
        if (this.target == null) {
            throw new WILLFormatException("Relationships without an attribute Target not allowed.");
        }
    }
}
