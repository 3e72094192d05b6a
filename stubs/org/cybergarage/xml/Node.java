/*
 * A small replacement of CyberLink for Java's org.cybergarage.xml.Node (CyberLink is served by no
 * registry): one XML element with its attributes, its text and its child elements, built from a
 * platform (org.w3c.dom) element.
 */
package org.cybergarage.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class Node {
	private final String mName;
	private final String mValue;
	private final List<Node> mNodes = new ArrayList<Node>();

	public Node(Element element) {
		String name = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
		mName = name.substring(name.indexOf(':') + 1);
		StringBuilder text = new StringBuilder();
		for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element)
				mNodes.add(new Node((Element) child));
			else if (child.getNodeType() == org.w3c.dom.Node.TEXT_NODE || child.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE)
				text.append(child.getNodeValue());
		}
		mValue = text.toString().trim();
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}

	public int getNNodes() {
		return mNodes.size();
	}

	public Node getNode(int index) {
		return mNodes.get(index);
	}

	public Node getNode(String name) {
		for (Node node : mNodes)
			if (node.mName.equals(name))
				return node;
		return null;
	}

	/** The text of the first child element with this name, or "" when there is none. */
	public String getNodeValue(String name) {
		Node node = getNode(name);
		return node == null ? "" : node.mValue;
	}
}
