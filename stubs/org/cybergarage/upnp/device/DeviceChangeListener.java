/*
 * A small replacement of CyberLink for Java's org.cybergarage.upnp.device.DeviceChangeListener:
 * told by the ControlPoint when a root device is added (found and described) or removed (byebye).
 */
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
	void deviceAdded(Device dev);

	void deviceRemoved(Device dev);
}
