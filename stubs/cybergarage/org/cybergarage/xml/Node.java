/*
 * Stand-in for the CyberLink UPnP library's XML Node, which no registry serves: an element of a
 * parsed document.
 */
package org.cybergarage.xml;

import org.w3c.dom.Element;

public class Node {

	private final Element element;

	public Node(Element element) {
		this.element = element;
	}

	/**
	 * The first child element with this name, or null.
	 */
	public Node getNode(String name) {
		for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && child.getNodeName().equals(name)) {
				return new Node((Element) child);
			}
		}
		return null;
	}

	/**
	 * The text of the first child element with this name, or "" when there is none.
	 */
	public String getNodeValue(String name) {
		Node node = getNode(name);
		return node == null ? "" : node.element.getTextContent().trim();
	}
}
