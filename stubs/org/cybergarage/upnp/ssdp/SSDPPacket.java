/*
 * A small replacement of CyberLink for Java's org.cybergarage.upnp.ssdp.SSDPPacket: one SSDP
 * datagram (an M-SEARCH answer or a NOTIFY) with its start line and headers.
 */
package org.cybergarage.upnp.ssdp;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SSDPPacket {
	private final String mStartLine;
	private final Map<String, String> mHeaders = new HashMap<String, String>();
	private final InetAddress mRemoteAddress;

	public SSDPPacket(DatagramPacket packet) {
		String[] lines = new String(packet.getData(), packet.getOffset(), packet.getLength(), Charset.forName("UTF-8")).split("\r?\n");
		mStartLine = lines[0].trim();
		for (int n = 1; n < lines.length; n++) {
			int colon = lines[n].indexOf(':');
			if (colon > 0)
				mHeaders.put(lines[n].substring(0, colon).trim().toUpperCase(Locale.US), lines[n].substring(colon + 1).trim());
		}
		mRemoteAddress = packet.getAddress();
	}

	public String getHeaderValue(String name) {
		String value = mHeaders.get(name.toUpperCase(Locale.US));
		return value == null ? "" : value;
	}

	public boolean isNotify() {
		return mStartLine.startsWith("NOTIFY");
	}

	public boolean isSearchResponse() {
		return mStartLine.startsWith("HTTP/");
	}

	public String getLocation() {
		return getHeaderValue("LOCATION");
	}

	/** "uuid:..." out of a USN such as "uuid:...::upnp:rootdevice". */
	public String getUDN() {
		String usn = getHeaderValue("USN");
		int end = usn.indexOf("::");
		return end < 0 ? usn : usn.substring(0, end);
	}

	public boolean isRootDevice() {
		return getHeaderValue("NT").equals("upnp:rootdevice") || getHeaderValue("ST").equals("upnp:rootdevice")
				|| getHeaderValue("USN").endsWith("::upnp:rootdevice");
	}

	public boolean isAlive() {
		return getHeaderValue("NTS").equals("ssdp:alive");
	}

	public boolean isByeBye() {
		return getHeaderValue("NTS").equals("ssdp:byebye");
	}

	public InetAddress getRemoteAddress() {
		return mRemoteAddress;
	}
}
