/*
 * A small replacement of CyberLink for Java's org.cybergarage.upnp.device.SearchResponseListener:
 * told by the ControlPoint of every answer to its M-SEARCH.
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
	void deviceSearchResponseReceived(SSDPPacket packet);
}
