package org.cybergarage.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import mk.app.service.upnp.data.Item;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DMSXmlHandlerTest {

	/**
	 * One container, a photo with three res elements, a music track, and an item with no class and
	 * no MIME type.
	 */
	private static final String DIDL = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
			+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
			+ "<container id=\"3\" parentID=\"0\" childCount=\"2\"><dc:title>Pictures</dc:title>"
			+ "<upnp:class>object.container.storageFolder</upnp:class></container>"
			+ "<item id=\"3$1\" parentID=\"3\"><dc:title>sunset</dc:title><upnp:class>object.item.imageItem.photo</upnp:class>"
			+ "<res size=\"631\" resolution=\"16x16\" protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM\">http://h/1.jpg</res>"
			+ "<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN\">http://h/1-thumb.jpg</res>"
			+ "<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_LRG\">http://h/1-large.jpg</res></item>"
			+ "<item id=\"1$2\" parentID=\"1\"><dc:title>tone</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class>"
			+ "<upnp:album>Calm</upnp:album><upnp:artist>Nobody</upnp:artist><upnp:genre>Ambient</upnp:genre>"
			+ "<dc:creator>Me</dc:creator><dc:date>2015-01-02</dc:date><upnp:originalTrackNumber>7</upnp:originalTrackNumber>"
			+ "<upnp:albumArtURI>http://h/art.jpg</upnp:albumArtURI>"
			+ "<res duration=\"0:00:30.000\" protocolInfo=\"http-get:*:audio/x-wav:*\">http://h/2.wav</res></item>"
			+ "<item id=\"9\" parentID=\"1\"><dc:title>odd</dc:title><res protocolInfo=\"http-get:*:*:*\">http://h/9</res></item>"
			+ "</DIDL-Lite>";

	@Test
	public void containersItemsAndMissingFieldsWithOrWithoutNamespaces() throws Exception {
		// Parsed once without and once with namespace awareness; SAX names elements differently in
		// each mode, and the handler must give the same items both times.
		for (boolean namespaces : new boolean[] { false, true }) {
			List<Item> items = parse(namespaces);
			// The container is listed as an item too, and items keep document order.
			assertEquals(4, items.size());

			Item folder = items.get(0);
			assertEquals("object.container.storageFolder", folder.getObjectClass());
			assertEquals("3", folder.getId());
			assertEquals("0", folder.getParentid());
			// childCount stays a string, as it appears in the XML.
			assertEquals("2", folder.getChildCount());
			// A container has no res, so it has no URL and no format.
			assertNull(folder.getUrl());
			assertNull(folder.getFormat());

			// the first res is the picture itself; only a *_TN res is its thumbnail
			Item photo = items.get(1);
			assertEquals("sunset", photo.getTitle());
			assertEquals("http://h/1.jpg", photo.getUrl());
			// The format is the third field of protocolInfo: "http-get:*:image/jpeg:..." gives
			// image/jpeg.
			assertEquals("image/jpeg", photo.getFormat());
			assertEquals("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM", photo.getProtocolInfo());
			assertEquals("631", photo.getFileSize());
			assertEquals("16x16", photo.getResolution());
			assertEquals("http://h/1-thumb.jpg", photo.getThumbnailUrl());
			// Only containers carry a child count.
			assertNull(photo.getChildCount());

			Item track = items.get(2);
			assertEquals("audio/x-wav", track.getFormat());
			assertEquals("0:00:30.000", track.getDuration());
			assertEquals("Calm", track.getAlbum());
			assertEquals("Nobody", track.getArtist());
			assertEquals("Ambient", track.getGenre());
			assertEquals("Me", track.getCreator());
			assertEquals("2015-01-02", track.getDateTaken());
			assertEquals("7", track.getTrackNo());
			assertEquals("http://h/art.jpg", track.getAlbumUrl());
			// With no *_TN res, the album art URI also serves as the thumbnail.
			assertEquals("http://h/art.jpg", track.getThumbnailUrl());

			// no class and no MIME type in the protocol info
			Item odd = items.get(3);
			assertNull(odd.getObjectClass());
			// A "*" in the MIME field of protocolInfo gives null, not "*".
			assertNull(odd.getFormat());
			assertEquals("http://h/9", odd.getUrl());
		}
	}

	private static List<Item> parse(boolean namespaces) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(namespaces);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		DMSXmlHandler handler = new DMSXmlHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(DIDL)));
		return handler.getItemList();
	}
}
