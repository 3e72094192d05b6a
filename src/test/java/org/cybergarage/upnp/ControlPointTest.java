package org.cybergarage.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.SAXParserFactory;

import mk.app.service.upnp.MediaServers;
import mk.app.service.upnp.data.Item;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.xml.parser.DMSXmlHandler;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ControlPointTest {

	@Test
	public void findsMinidlnaAndBrowsesItsFolders() throws Exception {
		// The servers are closed only after the finally block below has stopped the control point.
		try (MediaServers servers = MediaServers.onLoopback()) {
			// The control point binds only to the servers' loopback address; the property is
			// cleared in finally so it does not outlive this test.
			System.setProperty(UPnP.BIND_ADDRESS, servers.address);
			ControlPoint cp = new ControlPoint();
			final List<String> added = new CopyOnWriteArrayList<String>();
			cp.addDeviceChangeListener(new DeviceChangeListener() {
				public void deviceAdded(Device dev) {
					added.add(dev.getUDN());
				}

				public void deviceRemoved(Device dev) {
				}
			});
			try {
				assertTrue(cp.start());
				// Discovery is asynchronous, so this polls up to 100 times, 100 ms apart, about 10
				// s in all.
				for (int n = 0; n < 100 && cp.getDevice(servers.serverUdn) == null; n++)
					Thread.sleep(100);
				Device dms = cp.getDevice(servers.serverUdn);
				assertNotNull(dms);
				assertTrue(added.contains(servers.serverUdn));
				assertEquals("urn:schemas-upnp-org:device:MediaServer:1", dms.getDeviceType());
				Action browse = dms.getService("urn:schemas-upnp-org:service:ContentDirectory:1").getAction("Browse");

				// Object ID "0" is the ContentDirectory root container.
				Item folders = find(browse(browse, "0"), "Browse Folders");
				Item pictures = find(browse(browse, folders.getId()), "Pictures");
				assertTrue(pictures.getObjectClass().startsWith("object.container"));
				Item tone = find(browse(browse, folders.getId()), "tone");
				assertEquals("audio/x-wav", tone.getFormat());
				Item sunset = find(browse(browse, pictures.getId()), "sunset");
				assertEquals("image/jpeg", sunset.getFormat());
				assertTrue(sunset.getUrl().startsWith("http://127.0.0.1:"));

				// the server's UPnP error comes back
				browse.getArgumentList().getArgument("ObjectID").setValue("no-such-id");
				assertFalse(browse.postControlAction());
				// 701 is ContentDirectory's "No such object" error, read from the UPnPError inside
				// the SOAP fault.
				assertEquals(701, browse.getControlStatus().getCode());
			} finally {
				cp.stop();
				System.clearProperty(UPnP.BIND_ADDRESS);
			}
		}
	}

	private static List<Item> browse(Action browse, String id) throws Exception {
		ArgumentList args = browse.getArgumentList();
		args.getArgument("ObjectID").setValue(id);
		args.getArgument("BrowseFlag").setValue("BrowseDirectChildren");
		args.getArgument("Filter").setValue("*");
		args.getArgument("StartingIndex").setValue(0);
		args.getArgument("RequestedCount").setValue(50);
		args.getArgument("SortCriteria").setValue("");
		// This returns only once the answer is in, so the Result argument can be read on the
		// following lines.
		assertTrue(browse.AsyncPostControlAction());
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		DMSXmlHandler handler = new DMSXmlHandler();
		reader.setContentHandler(handler);
		// Result holds a whole DIDL-Lite document as one string, parsed here into items.
		reader.parse(new InputSource(new StringReader(browse.getOutputArgumentList().getArgument("Result").getValue())));
		return handler.getItemList();
	}

	private static Item find(List<Item> items, String title) {
		for (Item item : items)
			if (title.equals(item.getTitle()))
				return item;
		throw new AssertionError(title + " not among " + items.size() + " items");
	}
}
