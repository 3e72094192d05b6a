/*
 * A small replacement of CyberLink for Java's org.cybergarage.upnp.ControlPoint: finds root devices
 * by SSDP (M-SEARCH answers and NOTIFY alive/byebye on 239.255.255.250:1900), fetches their
 * descriptions, tells the listeners, and subscribes to services by GENA (the events are accepted
 * and dropped: no caller reads them). Sockets bind to the address named by the system property
 * "upnp.bind.address" (UPnP.BIND_ADDRESS), or to all interfaces when it is unset.
 */
package org.cybergarage.upnp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

public class ControlPoint {
	/**
	 * Root devices leave this list only on a byebye or stop(); none is dropped when its SSDP lease
	 * ends, unlike CyberLink, whose control point removes expired devices.
	 */
	private final List<Device> mDevices = new CopyOnWriteArrayList<Device>();
	private final List<DeviceChangeListener> mDeviceChangeListeners = new CopyOnWriteArrayList<DeviceChangeListener>();
	private final List<SearchResponseListener> mSearchResponseListeners = new CopyOnWriteArrayList<SearchResponseListener>();
	private MulticastSocket mSearchSocket;
	private MulticastSocket mNotifySocket;
	private ServerSocket mEventSocket;

	public void addDeviceChangeListener(DeviceChangeListener listener) {
		mDeviceChangeListeners.add(listener);
	}

	public void addSearchResponseListener(SearchResponseListener listener) {
		mSearchResponseListeners.add(listener);
	}

	public synchronized boolean start() {
		stop();
		try {
			InetAddress bind = UPnP.getBindAddress();
			mSearchSocket = new MulticastSocket(new InetSocketAddress(bind, 0));
			if (bind != null)
				mSearchSocket.setNetworkInterface(NetworkInterface.getByInetAddress(bind));
			mSearchSocket.setTimeToLive(4);
			mEventSocket = new ServerSocket(0, 50, bind);
			receive(mSearchSocket);
			acceptEvents(mEventSocket);
			try {
				mNotifySocket = new MulticastSocket(UPnP.SSDP_PORT);
				InetSocketAddress group = new InetSocketAddress(InetAddress.getByName(UPnP.SSDP_ADDRESS), UPnP.SSDP_PORT);
				mNotifySocket.joinGroup(group, bind == null ? null : NetworkInterface.getByInetAddress(bind));
				receive(mNotifySocket);
			} catch (IOException e) {
				UPnP.warn("no NOTIFY will be heard", e);
			}
		} catch (IOException e) {
			UPnP.warn("start", e);
			stop();
			return false;
		}
		search();
		return true;
	}

	public synchronized void stop() {
		for (java.io.Closeable socket : new java.io.Closeable[] { mSearchSocket, mNotifySocket, mEventSocket }) {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				UPnP.warn("stop", e);
			}
		}
		mSearchSocket = mNotifySocket = null;
		mEventSocket = null;
		mDevices.clear();
	}

	/** Sends an M-SEARCH for root devices; the answers come in on the search socket. */
	public void search() {
		final DatagramSocket socket = mSearchSocket;
		if (socket == null)
			return;
		new Thread(new Runnable() {
			public void run() {
				byte[] message = ("M-SEARCH * HTTP/1.1\r\nHOST: " + UPnP.SSDP_ADDRESS + ":" + UPnP.SSDP_PORT
						+ "\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: upnp:rootdevice\r\n\r\n").getBytes();
				try {
					socket.send(new DatagramPacket(message, message.length, InetAddress.getByName(UPnP.SSDP_ADDRESS), UPnP.SSDP_PORT));
				} catch (IOException e) {
					UPnP.warn("M-SEARCH", e);
				}
			}
		}, "SSDP search").start();
	}

	/** A NOTIFY: alive adds the root device it names, byebye removes it. */
	public void notifyReceived(SSDPPacket packet) {
		if (!packet.isNotify() || !packet.isRootDevice())
			return;
		if (packet.isAlive())
			addDevice(packet);
		else if (packet.isByeBye())
			removeDevice(packet.getUDN());
	}

	/** The device, root or embedded, with this UDN or friendly name. */
	public Device getDevice(String name) {
		for (Device device : mDevices) {
			Device found = device.getDevice(name);
			if (found != null)
				return found;
		}
		return null;
	}

	/** GENA SUBSCRIBE; timeout in seconds. */
	public boolean subscribe(Service service, long timeout) {
		try {
			URL url = new URL(service.getEventSubURL());
			InetAddress local = UPnP.getBindAddress();
			if (local == null) {
				DatagramSocket probe = new DatagramSocket();
				probe.connect(InetAddress.getByName(url.getHost()), url.getPort() < 0 ? 80 : url.getPort());
				local = probe.getLocalAddress();
				probe.close();
			}
			UPnP.Response response = UPnP.http("SUBSCRIBE", url.toString(), null,
					"CALLBACK: <http://" + local.getHostAddress() + ":" + mEventSocket.getLocalPort() + "/evt>",
					"NT: upnp:event", "TIMEOUT: Second-" + timeout);
			if (response.code != 200)
				return false;
			String time = response.headers.get("TIMEOUT");
			service.setSubscription(response.headers.get("SID"), time == null || time.endsWith("infinite") ? -1
					: Long.parseLong(time.substring(time.indexOf('-') + 1).trim()));
			return true;
		} catch (Exception e) {
			UPnP.warn("SUBSCRIBE", e);
			return false;
		}
	}

	private void received(SSDPPacket packet, boolean onSearchSocket) {
		if (onSearchSocket && packet.isSearchResponse()) {
			if (packet.isRootDevice())
				addDevice(packet);
			for (SearchResponseListener listener : mSearchResponseListeners)
				listener.deviceSearchResponseReceived(packet);
		} else if (!onSearchSocket) {
			notifyReceived(packet);
		}
	}

	private void addDevice(SSDPPacket packet) {
		String udn = packet.getUDN();
		String location = packet.getLocation();
		Device device;
		synchronized (mDevices) {
			Device known = null;
			for (Device root : mDevices)
				if (root.getUDN().equals(udn))
					known = root;
			if (udn.length() == 0 || location.length() == 0 || (known != null && known.getLocation().equals(location)))
				return;
			try {
				device = Device.load(location);
			} catch (Exception e) {
				UPnP.warn("description at " + location, e);
				return;
			}
			if (known != null)
				mDevices.remove(known);
			mDevices.add(device);
		}
		for (DeviceChangeListener listener : mDeviceChangeListeners)
			listener.deviceAdded(device);
	}

	private void removeDevice(String udn) {
		for (Device device : mDevices) {
			if (device.getUDN().equals(udn) && mDevices.remove(device)) {
				for (DeviceChangeListener listener : mDeviceChangeListeners)
					listener.deviceRemoved(device);
			}
		}
	}

	private void receive(final DatagramSocket socket) {
		final boolean onSearchSocket = socket == mSearchSocket;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[8192];
				while (!socket.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						received(new SSDPPacket(packet), onSearchSocket);
					} catch (Exception e) {
						if (!socket.isClosed())
							UPnP.warn("SSDP", e);
					}
				}
			}
		}, "SSDP receive");
		thread.setDaemon(true);
		thread.start();
	}

	/** Answers each GENA NOTIFY with 200 OK. */
	private void acceptEvents(final ServerSocket server) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket socket = server.accept();
						try {
							socket.setSoTimeout(5000);
							DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
							Map<String, String> headers = new HashMap<String, String>();
							UPnP.readHeaders(in, headers);
							String length = headers.get("CONTENT-LENGTH");
							in.readFully(new byte[length == null ? 0 : Integer.parseInt(length.trim())]);
							socket.getOutputStream().write("HTTP/1.1 200 OK\r\nCONTENT-LENGTH: 0\r\nCONNECTION: close\r\n\r\n".getBytes("US-ASCII"));
						} finally {
							socket.close();
						}
					} catch (Exception e) {
						if (!server.isClosed())
							UPnP.warn("GENA event", e);
					}
				}
			}
		}, "GENA events");
		thread.setDaemon(true);
		thread.start();
	}
}
