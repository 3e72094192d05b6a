package org.cybergarage.xml.parser;

import java.util.ArrayList;
import java.util.List;

import mk.app.service.upnp.data.Item;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Turns a DIDL-Lite result of a ContentDirectory Browse or Search into items. Containers and items
 * both become an Item; the first res gives the url, protocol info, MIME format, size, duration
 * and resolution, and a later thumbnail res (DLNA profile *_TN) the thumbnail url. Works with
 * parsers with or without namespace support, since tags are matched without their prefix.
 */
public class DMSXmlHandler extends DefaultHandler {

	/**
	 * Items accumulate across parses with the same handler, and the list itself is returned, not a
	 * copy.
	 */
	private final List<Item> mItemList = new ArrayList<Item>();
	private final StringBuilder mText = new StringBuilder();
	private Item mItem;
	private boolean mResFound;
	private boolean mThumbnailRes;

	public List<Item> getItemList() {
		return mItemList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		String tag = tagOf(localName, qName);
		// Text is collected per element, so an element keeps only the text after its last child.
		// Leaf elements such as title get their whole text.
		mText.setLength(0);
		if (tag.equals("item") || tag.equals("container")) {
			mItem = new Item();
			mResFound = false;
			mItem.setId(attrs.getValue("id"));
			mItem.setParentid(attrs.getValue("parentID"));
			mItem.setChildCount(attrs.getValue("childCount"));
		} else if (mItem != null && tag.equals("res")) {
			String protocolInfo = attrs.getValue("protocolInfo");
			// Only a res after the first can be a thumbnail; the first always supplies the main
			// url.
			mThumbnailRes = mResFound && protocolInfo != null && protocolInfo.contains("_TN");
			if (!mResFound) {
				mItem.setProtocolInfo(protocolInfo);
				mItem.setFormat(getMimeType(protocolInfo));
				mItem.setFileSize(attrs.getValue("size"));
				mItem.setDuration(attrs.getValue("duration"));
				mItem.setResolution(attrs.getValue("resolution"));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may split text into several calls, so the pieces are appended.
		mText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Elements outside an item or container are ignored.
		if (mItem == null)
			return;
		String tag = tagOf(localName, qName);
		String text = mText.toString().trim();
		mText.setLength(0);
		if (tag.equals("item") || tag.equals("container")) {
			mItemList.add(mItem);
			mItem = null;
		} else if (tag.equals("res")) {
			if (!mResFound) {
				mItem.setUrl(text);
				mResFound = true;
			} else if (mThumbnailRes) {
				mItem.setThumbnailUrl(text);
			}
		} else if (tag.equals("title")) {
			mItem.setTitle(text);
		} else if (tag.equals("class")) {
			mItem.setObjectClass(text);
		} else if (tag.equals("albumArtURI")) {
			mItem.setAlbumUrl(text);
			// albumArtURI stands in as the thumbnail only when none is set. A later _TN res still
			// replaces it.
			if (mItem.getThumbnailUrl() == null)
				mItem.setThumbnailUrl(text);
		} else if (tag.equals("album")) {
			mItem.setAlbum(text);
		} else if (tag.equals("artist")) {
			mItem.setArtist(text);
		} else if (tag.equals("genre")) {
			mItem.setGenre(text);
		} else if (tag.equals("creator")) {
			mItem.setCreator(text);
		} else if (tag.equals("publisher")) {
			mItem.setPublisher(text);
		} else if (tag.equals("description")) {
			mItem.setDescription(text);
		} else if (tag.equals("date")) {
			mItem.setDateTaken(text);
		} else if (tag.equals("originalTrackNumber")) {
			mItem.setTrackNo(text);
		}
	}

	// "http-get:*:audio/mpeg:DLNA.ORG_PN=MP3" gives "audio/mpeg"
	private static String getMimeType(String protocolInfo) {
		String[] fields = protocolInfo == null ? new String[0] : protocolInfo.split(":");
		// A wildcard or empty MIME field gives null.
		return fields.length > 2 && fields[2].length() > 0 && !fields[2].equals("*") ? fields[2] : null;
	}

	private static String tagOf(String localName, String qName) {
		String name = (qName != null && qName.length() > 0) ? qName : localName;
		// "dc:title" and "title" both give "title". With no colon, indexOf is -1 and the whole
		// name stays.
		return name.substring(name.indexOf(':') + 1);
	}
}
