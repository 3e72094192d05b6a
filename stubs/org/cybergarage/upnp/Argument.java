/*
 * A small replacement of CyberLink for Java's org.cybergarage.upnp.Argument: an argument of an
 * action as declared in the service's SCPD (name and direction), with its current value.
 */
package org.cybergarage.upnp;

import org.cybergarage.xml.Node;

public class Argument {
	private final String mName;
	private final boolean mOut;
	private String mValue = "";

	Argument(Node node) {
		mName = node.getNodeValue("name");
		mOut = node.getNodeValue("direction").equalsIgnoreCase("out");
	}

	public String getName() {
		return mName;
	}

	public boolean isOutDirection() {
		return mOut;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public void setValue(int value) {
		mValue = Integer.toString(value);
	}

	public String getValue() {
		return mValue;
	}
}
