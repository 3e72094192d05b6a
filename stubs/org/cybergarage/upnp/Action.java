/*
 * A small replacement of CyberLink for Java's org.cybergarage.upnp.Action: an action of a service,
 * with its arguments from the SCPD, posted as a SOAP control request. AsyncPostControlAction() is
 * not CyberLink's: callers read the output arguments right after it, so it returns once the answer
 * is in, while the network work runs on a thread of its own (the caller may be the main thread).
 */
package org.cybergarage.upnp;

import org.cybergarage.xml.Node;

public class Action {
	private final Service mService;
	private final String mName;
	private final ArgumentList mArgumentList = new ArgumentList();
	private UPnPStatus mControlStatus = new UPnPStatus(0, "");
	private boolean mLocked;

	Action(Service service, Node node) {
		mService = service;
		mName = node.getNodeValue("name");
		Node arguments = node.getNode("argumentList");
		for (int n = 0; arguments != null && n < arguments.getNNodes(); n++)
			mArgumentList.add(new Argument(arguments.getNode(n)));
	}

	public String getName() {
		return mName;
	}

	public ArgumentList getArgumentList() {
		return mArgumentList;
	}

	public ArgumentList getOutputArgumentList() {
		ArgumentList out = new ArgumentList();
		for (Argument argument : mArgumentList)
			if (argument.isOutDirection())
				out.add(argument);
		return out;
	}

	/** Sends the input arguments; on success the output arguments hold the answer. */
	public boolean postControlAction() {
		String type = mService.getServiceType();
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
				.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">")
				.append("<s:Body><u:").append(mName).append(" xmlns:u=\"").append(type).append("\">");
		for (Argument argument : mArgumentList)
			if (!argument.isOutDirection())
				body.append('<').append(argument.getName()).append('>').append(UPnP.escapeXML(argument.getValue()))
						.append("</").append(argument.getName()).append('>');
		body.append("</u:").append(mName).append("></s:Body></s:Envelope>");
		try {
			UPnP.Response response = UPnP.http("POST", mService.getControlURL(), body.toString(),
					"CONTENT-TYPE: text/xml; charset=\"utf-8\"", "SOAPACTION: \"" + type + "#" + mName + "\"");
			Node answer = null;
			try {
				answer = UPnP.parse(response.body).getNode("Body").getNode(0);
			} catch (Exception e) {
				UPnP.warn(mName + " answer", e);
			}
			if (response.code == 200 && answer != null && !answer.getName().equals("Fault")) {
				ArgumentList out = getOutputArgumentList();
				for (int n = 0; n < answer.getNNodes(); n++) {
					Argument argument = out.getArgument(answer.getNode(n).getName());
					if (argument != null)
						argument.setValue(answer.getNode(n).getValue());
				}
				mControlStatus = new UPnPStatus(response.code, response.reason);
				return true;
			}
			Node detail = answer == null ? null : answer.getNode("detail");
			Node error = detail == null ? null : detail.getNode("UPnPError");
			mControlStatus = error != null
					? new UPnPStatus(Integer.parseInt(error.getNodeValue("errorCode")), error.getNodeValue("errorDescription"))
					: new UPnPStatus(response.code, response.reason);
		} catch (Exception e) {
			mControlStatus = new UPnPStatus(501, "Action Failed: " + e);
		}
		return false;
	}

	public boolean AsyncPostControlAction() {
		final boolean[] result = new boolean[1];
		Thread post = new Thread(new Runnable() {
			public void run() {
				result[0] = postControlAction();
			}
		}, "UPnP " + mName);
		post.start();
		try {
			post.join();
		} catch (InterruptedException e) {
			// The posting thread is not stopped and may still set the control status later.
			Thread.currentThread().interrupt();
			return false;
		}
		return result[0];
	}

	public UPnPStatus getControlStatus() {
		return mControlStatus;
	}

	/** Keeps other users off the shared argument values until unlock(), from any thread. */
	public synchronized void lock() {
		while (mLocked) {
			try {
				wait();
			} catch (InterruptedException e) {
				// like CyberLink's mutex, keep waiting
			}
		}
		mLocked = true;
	}

	public synchronized void unlock() {
		mLocked = false;
		notifyAll();
	}
}
