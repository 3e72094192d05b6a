/*
 * A small replacement of CyberLink for Java's org.cybergarage.upnp.Device: a device of a fetched
 * device description, with its services and embedded devices.
 */
package org.cybergarage.upnp;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.cybergarage.xml.Node;

public class Device {
	private final Node mRootNode;
	private final Node mNode;
	private final String mLocation;
	private final List<Service> mServices = new ArrayList<Service>();
	private final List<Device> mDevices = new ArrayList<Device>();

	Device(Node root, Node node, String location) {
		mRootNode = root;
		mNode = node;
		mLocation = location;
		Node services = node.getNode("serviceList");
		for (int n = 0; services != null && n < services.getNNodes(); n++)
			mServices.add(new Service(this, services.getNode(n)));
		Node devices = node.getNode("deviceList");
		for (int n = 0; devices != null && n < devices.getNNodes(); n++)
			mDevices.add(new Device(root, devices.getNode(n), location));
	}

	/** Fetches the description at location and the SCPD of every service. */
	static Device load(String location) throws Exception {
		Node root = UPnP.get(location);
		Device device = new Device(root, root.getNode("device"), location);
		device.loadSCPDs();
		return device;
	}

	private void loadSCPDs() {
		for (Service service : mServices) {
			try {
				service.loadSCPD();
			} catch (Exception e) {
				UPnP.warn("SCPD of " + service.getServiceType(), e);
			}
		}
		for (Device device : mDevices)
			device.loadSCPDs();
	}

	public String getUDN() {
		return mNode.getNodeValue("UDN");
	}

	public String getFriendlyName() {
		return mNode.getNodeValue("friendlyName");
	}

	public String getDeviceType() {
		return mNode.getNodeValue("deviceType");
	}

	public String getManufacture() {
		return mNode.getNodeValue("manufacturer");
	}

	public String getManufactureURL() {
		return mNode.getNodeValue("manufacturerURL");
	}

	public String getModelName() {
		return mNode.getNodeValue("modelName");
	}

	public String getLocation() {
		return mLocation;
	}

	public Node getDeviceNode() {
		return mNode;
	}

	/** url resolved against URLBase or the location; "" gives "scheme://host:port". */
	public String getAbsoluteURL(String url) {
		if (url.startsWith("http://") || url.startsWith("https://"))
			return url;
		String base = mRootNode.getNodeValue("URLBase");
		try {
			URL baseURL = new URL(base.length() > 0 ? base : mLocation);
			if (url.length() > 0)
				return new URL(baseURL, url).toString();
			return baseURL.getProtocol() + "://" + baseURL.getHost() + ":"
					+ (baseURL.getPort() < 0 ? baseURL.getDefaultPort() : baseURL.getPort());
		} catch (Exception e) {
			return url;
		}
	}

	/** The service of this type or ID, here or in an embedded device. */
	/** The service of this type or id; else the same type at a higher version, which is backward compatible. */
	public Service getService(String type) {
		Service service = findService(type, false);
		return service != null ? service : findService(type, true);
	}

	private Service findService(String type, boolean higherVersion) {
		for (Service service : mServices)
			if (type.equals(service.getServiceType()) || type.equals(service.getServiceID())
					|| higherVersion && isSameTypeAtLeastVersion(service.getServiceType(), type))
				return service;
		for (Device device : mDevices) {
			Service service = device.findService(type, higherVersion);
			if (service != null)
				return service;
		}
		return null;
	}

	private static boolean isSameTypeAtLeastVersion(String offered, String asked) {
		int cut = asked.lastIndexOf(':') + 1;
		if (offered == null || cut == 0 || !offered.startsWith(asked.substring(0, cut)))
			return false;
		try {
			return Integer.parseInt(offered.substring(cut)) >= Integer.parseInt(asked.substring(cut));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	Device getDevice(String name) {
		if (name == null)
			return null;
		if (name.equals(getUDN()) || name.equals(getFriendlyName()))
			return this;
		for (Device device : mDevices) {
			Device found = device.getDevice(name);
			if (found != null)
				return found;
		}
		return null;
	}
}
