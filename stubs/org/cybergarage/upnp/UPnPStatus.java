/*
 * A small replacement of CyberLink for Java's org.cybergarage.upnp.UPnPStatus: the UPnP error code
 * and description of a failed control action (from the SOAP fault, else the HTTP status, else 501
 * "Action Failed" when the device could not be reached).
 */
package org.cybergarage.upnp;

public class UPnPStatus {
	private final int mCode;
	private final String mDescription;

	public UPnPStatus(int code, String description) {
		mCode = code;
		mDescription = description;
	}

	public int getCode() {
		return mCode;
	}

	public String getDescription() {
		return mDescription;
	}
}
