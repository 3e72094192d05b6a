/*
 * A small replacement of CyberLink for Java's org.cybergarage.upnp.Icon: an icon entry of a
 * device description's iconList.
 */
package org.cybergarage.upnp;

import org.cybergarage.xml.Node;

public class Icon {
	private final Node mNode;

	public Icon(Node node) {
		mNode = node;
	}

	public static boolean isIconNode(Node node) {
		return node != null && node.getName().equals("icon");
	}

	public String getURL() {
		return mNode.getNodeValue("url");
	}
}
