/*
 * A small replacement of CyberLink for Java's org.cybergarage.upnp.Service: a service of a device
 * description with the actions of its SCPD (loaded when the device is found) and the SID and
 * timeout of its GENA subscription.
 */
package org.cybergarage.upnp;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.xml.Node;

public class Service {
	private final Device mDevice;
	private final Node mNode;
	private final List<Action> mActions = new ArrayList<Action>();
	private String mSID = "";
	private long mTimeout;

	Service(Device device, Node node) {
		mDevice = device;
		mNode = node;
	}

	void loadSCPD() throws Exception {
		Node actions = UPnP.get(mDevice.getAbsoluteURL(mNode.getNodeValue("SCPDURL"))).getNode("actionList");
		for (int n = 0; actions != null && n < actions.getNNodes(); n++)
			mActions.add(new Action(this, actions.getNode(n)));
	}

	public String getServiceType() {
		return mNode.getNodeValue("serviceType");
	}

	public String getServiceID() {
		return mNode.getNodeValue("serviceId");
	}

	String getControlURL() {
		return mDevice.getAbsoluteURL(mNode.getNodeValue("controlURL"));
	}

	String getEventSubURL() {
		return mDevice.getAbsoluteURL(mNode.getNodeValue("eventSubURL"));
	}

	public Action getAction(String name) {
		for (Action action : mActions)
			if (action.getName().equals(name))
				return action;
		return null;
	}

	public String getSID() {
		return mSID;
	}

	public long getTimeout() {
		return mTimeout;
	}

	void setSubscription(String sid, long timeout) {
		mSID = sid;
		mTimeout = timeout;
	}
}
