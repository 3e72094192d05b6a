/*
 * Helpers that connect the app to a UPnP control point. They classify devices by the services they
 * expose, parse ContentDirectory result XML into Item objects, and store those items through
 * DataManager. Every device and renderer command is sent to DlnaService with startService, using
 * the same action string, an integer "intent_cmd" extra and the relevant device or renderer UUIDs.
 * Browse, search and cancel also record the most recent request id in one shared static field,
 * which getLatestRequestID returns.
 */
package mk.app.service.upnp.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import mk.app.service.upnp.R;
import mk.app.service.upnp.adapter.ContentValueAdapter;
import mk.app.service.upnp.config.Define;
import mk.app.service.upnp.conn.DlnaService;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.data.Item;

import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Icon;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.parser.DMSXmlHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UpnpHelper {

	private static final String TAG = UpnpHelper.class.getSimpleName();

	/**
	 * Most recent trimmed request id from browse, search or cancel. It stays empty until the first
	 * of those calls.
	 */
	private static String mLatestRequestId = "";

	/**
	 * Converts a colon-separated time to seconds by walking the parts from right to left, with
	 * each part weighted by a power of 60. For example, "01:02:03.500" gives 3 + 2*60 + 1*3600 =
	 * 3723. Only the first two characters of each part are read, so the ".500" fraction is
	 * dropped. If a part fails to parse, the exception is caught and the sum built from the parts
	 * to its right is returned, so "ab:10" yields 10. Null input yields 0.
	 */
	public static long getTimeInSecond(String time) {

		long TotalSeconds = 0;

		if (time == null)
			return 0;
		try {
			// hh:mm:ss.xxx format possible
			String[] digits = time.split(":");

			for (int i = digits.length - 1, level = 0; i >= 0; i--, level++) {
				digits[i] = digits[i].trim();
				int len = digits[i].length();

				// Empty parts add nothing, so "::30" gives 30. The int-by-double product is
				// narrowed back to long by the compound assignment.
				if (len > 0)
					TotalSeconds += Integer.parseInt(digits[i].substring(0, (2 < len) ? 2 : len)) * Math
							.pow(60, level);
			}

			Log.d(TAG, "time " + time + " digit counts " + digits.length);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "return seconds: " + TotalSeconds);

		return TotalSeconds;
	}

	/**
	 * Returns a URL built from the first icon node under iconList, or null if there is no
	 * iconList, no icon node, or no device. The base comes from dev.getAbsoluteURL with an empty
	 * path.
	 */
	public static String getDevIconUrl(Device dev) {
		if (dev == null)
			return null;

		Node iconListNode = dev.getDeviceNode().getNode("iconList");
		if (iconListNode != null) {
			String absoluteURL = "";
			int nNode = iconListNode.getNNodes();
			for (int n = 0; n < nNode; n++) {
				Node node = iconListNode.getNode(n);
				if (Icon.isIconNode(node)) {
					Icon icon = new Icon(node);
					absoluteURL = dev.getAbsoluteURL(absoluteURL);
					// Joins the base and the icon URL with exactly one slash. With base B,
					// "img/a.png" becomes "B/img/a.png" and "/img/a.png" becomes "B/img/a.png".
					return icon.getURL().startsWith("/") ? absoluteURL + icon.getURL() : absoluteURL
							+ "/" + icon.getURL();
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Classifies a device from the ContentDirectory, ConnectionManager and RenderingControl
	 * versions it offers. The ConnectionManager service is required for every known type. A device
	 * with ContentDirectory and RenderingControl but no ConnectionManager returns "UNKNOWN".
	 */
	public static String getDevType(Device dev) {
		if (dev == null)
			return null;

		boolean bCDS = false;
		if (dev.getService("urn:schemas-upnp-org:service:ContentDirectory:1") != null
				|| dev.getService("urn:schemas-upnp-org:service:ContentDirectory:2") != null
				|| dev.getService("urn:schemas-upnp-org:service:ContentDirectory:3") != null) {
			bCDS = true;
		}

		boolean bCMS = false;
		if (dev.getService("urn:schemas-upnp-org:service:ConnectionManager:1") != null
				|| dev.getService("urn:schemas-upnp-org:service:ConnectionManager:2") != null) {
			bCMS = true;
		}
		// AVTransport is looked up but does not affect the result
		boolean bAVT = false;
		if (dev.getService("urn:schemas-upnp-org:service:AVTransport:1") != null) {
			bAVT = true;
		} else if (dev.getService("urn:schemas-upnp-org:service:AVTransport:2") != null) {
			bAVT = true;
		}

		boolean bRCS = false;
		if (dev.getService("urn:schemas-upnp-org:service:RenderingControl:1") != null
				|| dev.getService("urn:schemas-upnp-org:service:RenderingControl:2") != null) {
			bRCS = true;
		}

		// The combined check must come before the single-role checks, or a device with both roles
		// would be reported as "DMS" only.
		if (bCDS && bCMS && bRCS) {
			Log.v(TAG, "DMSDMR");
			return "DMSDMR";
		}

		if (bCDS && bCMS) {
			Log.v(TAG, "DMS");
			return "DMS";
		}

		if (bRCS && bCMS) {
			Log.v(TAG, "DMR");
			return "DMR";
		}

		Log.v(TAG, "UNKNOWN");

		return "UNKNOWN";
	}

	/**
	 * Parses the Result argument's XML with DMSXmlHandler and returns the handler's item list.
	 * Returns null only when dev or result is null. Parse errors are logged rather than thrown, so
	 * the returned list holds whatever the handler collected before the failure.
	 */
	public static List<Item> parseContentResult(Device dev, Argument result) {

		if (dev == null || result == null) {
			return null;
		}

		List<Item> itemList;

		// do parsing xml to content item
		DMSXmlHandler xmlHandler = new DMSXmlHandler();

		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from remote content
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// Failing to set these features only logs a warning, and parsing continues with
				// the reader's defaults.
				Log.w(TAG, "external entity features not supported: " + e.getMessage());
			}
			xr.setContentHandler(xmlHandler);
			
			// strip control characters 0x02 and 0x03, which are invalid in XML
			byte[] INVALID_TOKENS = { 0x02 , 0x03 }; 
			String xmlContent = result.getValue();
			// Each removal uses a one-character string built from one byte of the array.
			xmlContent = xmlContent.replace(new String(INVALID_TOKENS,0,1), "");
			xmlContent = xmlContent.replace(new String(INVALID_TOKENS,1,1), "");
			
			// The cleaned string is re-encoded as UTF-8 bytes so the parser reads a byte stream. A
			// null result value throws here and lands in the catch below.
			xr.parse(new InputSource(new ByteArrayInputStream(xmlContent.getBytes("UTF-8"))));

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " XML parsing error:" + e.getMessage());
		}

		itemList = xmlHandler.getItemList();

		return itemList;
	}

	/**
	 * Maps a DIDL object class to one of five base classes, or "" when none match. The order of
	 * the tests decides the result. Because && binds tighter than ||, any class containing
	 * "object.item" whose item format contains "video" becomes a videoItem. This includes
	 * "object.item.imageItem.photo" with a video format. objectclass must be non-null. item must
	 * be non-null whenever the video test reaches item.getFormat().
	 */
	public static String getMediaTypeByObjectClass(String objectclass, Item item) {

		String MediaType = "";

		if (objectclass.contains("object.item.audioItem") || objectclass.contains("object.item.audioItem.musicTrack")) {

			MediaType = "object.item.audioItem";
		} else if (objectclass.contains("object.item.videoItem") || objectclass
				.contains("object.item") && (item.getFormat() != null && item
				.getFormat().contains("video"))) {

			MediaType = "object.item.videoItem";
		} else if (objectclass.contains("object.item.imageItem")) {
			MediaType = "object.item.imageItem";
		} else if (objectclass.contains("object.container")) {
			MediaType = "object.container";
		} else if (objectclass.contains("object.item")) {
			MediaType = "object.item";
		}
		return MediaType;
	}

	/**
	 * Upserts each non-null item that has an object class. The upsert is keyed by device UUID,
	 * item id and parent id. Items without a class are skipped without logging, and a null list
	 * does nothing.
	 */
	public static void addItemsToDatabase(List<Item> contentList, String DeviceUUID) {

		Log.d(TAG, "add ItemsToDatabase");

		if (contentList != null) {

			int listLen = contentList.size();

			for (int idx = 0; idx < listLen; idx++) {
				// parsing and add content
				Item item = contentList.get(idx);
				if (item == null) {
					continue;
				} else {
					Log.v(TAG, "process item " + idx);

					// get media type
					String objectclass = item.getObjectClass();
					if (objectclass != null) {

						String MediaType = getMediaTypeByObjectClass(objectclass, item);

						ContentValues value = ContentValueAdapter.getItemValue(item, DeviceUUID,
								MediaType);

						DataManager.instance().replaceOrInsertItemData(value, DeviceUUID, item
								.getId(), item.getParentid());
					}
				}

			}

		}
	}

	/**
	 * Same flow as addItemsToDatabase, except the search criteria also go to ContentValueAdapter
	 * so the stored row carries them.
	 */
	public static void addSearchFoundItemsToDatabase(final List<Item> contentList, final String DeviceUUID, final String searchCriteria) {

		Log.d(TAG, "add SearchFound ItemsToDatabase");

		if (contentList != null) {

			int listLen = contentList.size();

			for (int idx = 0; idx < listLen; idx++) {
				// parsing and add content
				Item item = contentList.get(idx);
				if (item == null) {
					continue;
				} else {
					Log.v(TAG, "process item " + idx);

					// get media type
					String objectclass = item.getObjectClass();
					if (objectclass != null) {

						String MediaType = getMediaTypeByObjectClass(objectclass, item);

						ContentValues value = ContentValueAdapter.getItemValue(item, DeviceUUID,
								MediaType, searchCriteria);

						DataManager.instance().replaceOrInsertItemData(value, DeviceUUID, item
								.getId(), item.getParentid());
					}
				}
			}
		}

	}

	/**
	 * Sends command 0 to DlnaService. Commands 30 and 1 below use the same pattern.
	 */
	public static void requestDLNAServiceStart(Context ctx) {

		// start DLNA CP
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 0);
		ctx.startService(launcher);
	}

	public static void requestDLNAServiceTerminate(Context ctx) {
		// terminate DLNA CP
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 30);
		ctx.startService(launcher);

	}

	public static void requestDevicesSearch(Context ctx) {

		// search for devices
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 1);
		ctx.startService(launcher);
	}

	/**
	 * RequestID must be non-null, because trim is called on it first. Start and Amount are sent as
	 * decimal strings and the sorting criteria as an empty string.
	 */
	public static void launchBrowseAction(Context ctx, String dmsUUID, String ContainerID,
			int Start, int Amount, String RequestID) {
		RequestID = RequestID.trim();

		Log.d(TAG, RequestID + " Request to Browse dms " + dmsUUID + " containerID " + ContainerID);
		// browse remote dms
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 2);
		launcher.putExtra("request_id", RequestID.trim());
		launcher.putExtra("device_uuid", dmsUUID);
		launcher.putExtra("container_id", ContainerID);
		launcher.putExtra("start_index", Start + "");
		launcher.putExtra("request_count", Amount + "");
		launcher.putExtra("sorting_criteria", "");
		ctx.startService(launcher);

		// Runs after the service intent is sent and before the broadcast. The ACTION_VIEW
		// broadcast carries the same trimmed id with Message 15.
		setLatestRequestID(RequestID);

		Intent cmd = new Intent(Intent.ACTION_VIEW);
		cmd.putExtra("RequestID", RequestID);
		cmd.putExtra("Message", 15);
		ctx.sendBroadcast(cmd);

	}

	/**
	 * Mirrors launchBrowseAction with command 3 and the added search keyword. Its broadcast uses
	 * Message 16.
	 */
	public static void launchSearchAction(Context ctx, String dmsUUID, String ContainerID,
			final String keyword, int Start, int Amount, String RequestID) {

		RequestID = RequestID.trim();

		Log.d(TAG, RequestID + " Request to Search dms " + dmsUUID + " containerID " + ContainerID);
		// search remote dms
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 3);
		launcher.putExtra("request_id", RequestID);
		launcher.putExtra("device_uuid", dmsUUID);
		launcher.putExtra("container_id", ContainerID);
		launcher.putExtra("search_keyword", keyword);
		launcher.putExtra("start_index", Start + "");
		launcher.putExtra("request_count", Amount + "");
		launcher.putExtra("sorting_criteria", "");
		ctx.startService(launcher);

		setLatestRequestID(RequestID);

		Intent cmd = new Intent(Intent.ACTION_VIEW);
		cmd.putExtra("RequestID", RequestID);
		cmd.putExtra("Message", 16);
		ctx.sendBroadcast(cmd);

	}

	/**
	 * Starts the next page of a browse or search at BrowseIndex and returns the generated request
	 * id. The page size comes from the matching Define constant.
	 */
	public static String loadMore(Context ctx, int BrowseIndex, boolean isSearch,
			final String searchcriteria, String currentDeviceUdn, String currentContainerId) {

		int Start;
		int Amount;
		// The cast keeps only the low 32 bits of the millisecond clock, so the id string can be
		// negative.
		String RequestID = (int) System.currentTimeMillis() + ""; // request id from current time

		if (isSearch) {
			Start = BrowseIndex;
			Amount = Define.SEARCH_AMOUNT;
			UpnpHelper.launchSearchAction(ctx, currentDeviceUdn, currentContainerId,
					searchcriteria, Start, Amount, RequestID);
		} else {
			Start = BrowseIndex;
			Amount = Define.BROWSE_AMOUNT;
			UpnpHelper.launchBrowseAction(ctx, currentDeviceUdn, currentContainerId, Start, Amount,
					RequestID);
		}
		return RequestID;
	}

	/**
	 * Sends command 4 for the given id and then records that id as the latest request.
	 */
	public static void cancelActions(Context ctx, String RequestID) {

		RequestID = RequestID.trim();

		Log.d(TAG, RequestID + " Request to cancel actions");
		// cancel pending actions
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 4);
		launcher.putExtra("request_id", RequestID.trim());
		ctx.startService(launcher);

		setLatestRequestID(RequestID);

	}

	/**
	 * Synchronized on the class, so concurrent writers are serialized. The id is trimmed again
	 * before it is stored.
	 */
	private synchronized static void setLatestRequestID(String requestid) {

		mLatestRequestId = requestid.trim();
		Log.d(TAG, "set Request ID:" + mLatestRequestId);

	}

	/**
	 * Returns the value without locking. It is "" before any request has been made.
	 */
	public static String getLatestRequestID() {

		return mLatestRequestId;
	}

	/**
	 * Reads the cursor's current row and opens it on the renderer only if media_type does not
	 * contain "container". For example, a row whose media_type is "object.container" returns false
	 * and sends nothing. Null cursor, renderer or server UUIDs also return false. A null
	 * media_type throws.
	 */
	public static boolean sendMediaRenderOPENfromCuror(Context ctx, String DeviceUUID,
			String RenderUUID, Cursor cursor) {

		if (cursor == null) {
			Log.w(TAG, " Can't send Render Open, Cursor is NULL");
			return false;
		}

		if (RenderUUID == null) {
			Log.w(TAG, " Can't send Render Open, Render is NULL");
			return false;
		}

		if (DeviceUUID == null) {
			Log.w(TAG, " Can't send Render Open, Server is NULL");
			return false;
		}

		String title = cursor.getString(cursor.getColumnIndex("title"));
		String path = cursor.getString(cursor.getColumnIndex("url"));
		String mime_type = cursor
				.getString(cursor.getColumnIndex("media_type"));
		String protocol = cursor.getString(cursor.getColumnIndex("protocol_name"));
		boolean isURLValid = !mime_type.contains("container");

		if (isURLValid) {
			UpnpHelper.sendMediaRenderOPEN(ctx, DeviceUUID, RenderUUID, title, path, mime_type,
					protocol);
		}

		return isURLValid;
	}

	public static void sendAVPause(Context ctx, String DeviceUUID, String RenderUUID) {

		// launch to pause mediarender
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 12);
		launcher.putExtra("device_uuid", DeviceUUID);
		launcher.putExtra("render_uuid", RenderUUID);
		ctx.startService(launcher);

	}

	public static void sendAVStop(Context ctx, String DeviceUUID, String RenderUUID) {

		// launch AVStop
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 11);
		launcher.putExtra("device_uuid", DeviceUUID);
		launcher.putExtra("render_uuid", RenderUUID);
		ctx.startService(launcher);

	}

	public static void sendAVPlay(Context ctx, String DeviceUUID, String RenderUUID) {

		// launch to resume play mediarender
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 13);
		launcher.putExtra("device_uuid", DeviceUUID);
		launcher.putExtra("render_uuid", RenderUUID);
		ctx.startService(launcher);

	}

	/**
	 * targetTime is passed through unchanged as the seek_position extra.
	 */
	public static void sendAVSeek(Context ctx, String DeviceUUID, String RenderUUID,
			String targetTime) {

		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 16);
		launcher.putExtra("device_uuid", DeviceUUID);
		launcher.putExtra("render_uuid", RenderUUID);
		launcher.putExtra("seek_position", targetTime);
		ctx.startService(launcher);

	}

	/**
	 * Sends two separate intents, first a stop with the same command 11 as sendAVStop, then
	 * command 10 carrying the URI, title, MIME type and protocol info of the new item.
	 */
	public static void sendMediaRenderOPEN(Context ctx, String DeviceUUID, String RenderUUID,
			String title, String path, String mime_type, String protocol) {

		Log.d(TAG, "do remote Media Render stop and play");

		// launch AVStop to stop mediarender
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 11);
		launcher.putExtra("device_uuid", DeviceUUID);
		launcher.putExtra("render_uuid", RenderUUID);
		ctx.startService(launcher);

		// launch to play mediarender with new URL
		launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 10);
		launcher.putExtra("device_uuid", DeviceUUID);
		launcher.putExtra("render_uuid", RenderUUID);
		launcher.putExtra("request_mime_type", mime_type);
		launcher.putExtra("protocol_info", protocol);
		launcher.putExtra("content_item_uri", path);
		launcher.putExtra("content_title", title);
		ctx.startService(launcher);
	}

	public static void getAVPosition(Context ctx, String RenderUUID) {

		// request playback position of mediarender
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 14);
		launcher.putExtra("render_uuid", RenderUUID);

		ctx.startService(launcher);

	}

	public static void getAVVolume(Context ctx, String RenderUUID) {

		// request volume of mediarender
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 15);
		launcher.putExtra("render_uuid", RenderUUID);

		ctx.startService(launcher);

	}

	/**
	 * The volume goes as an int extra, unlike the browse start and count values, which are sent as
	 * strings.
	 */
	public static void setAVVolume(Context ctx, String RenderUUID, int volume) {

		// set volume of mediarender
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 18);
		launcher.putExtra("render_uuid", RenderUUID);
		launcher.putExtra("render_volume", volume);

		ctx.startService(launcher);

	}

	public static void getAVTransportInfo(Context ctx, String RenderUUID) {

		// request transport info of mediarender
		Intent launcher = new Intent(ctx, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		launcher.putExtra("intent_cmd", 17);
		launcher.putExtra("render_uuid", RenderUUID);

		ctx.startService(launcher);
	}

	/**
	 * Tests for "image", "audio" and "video" in that order and returns "" when none match. For
	 * example, "video/mp4" gives "object.item.videoItem". mimeType must be non-null.
	 */
	public static String getClassPropertyByMimeType(String mimeType) {

		String mediaType = "";

		if (mimeType.contains("image")) {
			mediaType = "object.item.imageItem";
		} else if (mimeType.contains("audio")) {
			mediaType = "object.item.audioItem";
		} else if (mimeType.contains("video")) {
			mediaType = "object.item.videoItem";
		}
		return mediaType;
	}

	/**
	 * Maps five codes to localized warning strings. Every other code returns null, so callers must
	 * handle a null message.
	 */
	public static String mapUpnpErrorMessage(Context ctx, int errorCode) {

		String error_message;

		switch (errorCode) {
		case 501:
			error_message = ctx.getResources().getString(R.string.warning_action_fail);
			break;
		case 801:
			error_message = ctx.getResources().getString(R.string.warning_media_server_access_denied);
			break;
		case 901:
			error_message = ctx.getResources().getString(R.string.warning_lost_device);
			break;
		case 902:
			error_message = ctx.getResources().getString(R.string.warning_service_not_available);
			break;
		case 903:
			error_message = ctx.getResources().getString(R.string.warning_action_not_available);
			break;
		default:
			error_message = null;
			break;
		}
		return error_message;
	}

}
