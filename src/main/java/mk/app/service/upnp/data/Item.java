package mk.app.service.upnp.data;

/**
 * A media item or container of a media server, as read from a DIDL-Lite result or from a shared
 * item. Numbers (child count, size, duration) are kept as the server's text.
 */
public class Item {
	/**
	 * Every field stays null until it is set. The DIDL parser leaves attributes the server omits
	 * as null.
	 */
	private String mId;
	private String mParentid;
	private String mObjectClass;
	private String mUrl;
	private String mTitle;
	/**
	 * Holds the protocol info of the first res, e.g. "http-get:*:audio/mpeg:...". mFormat holds
	 * its MIME field, or null when that field is "*" or missing.
	 */
	private String mProtocolInfo;
	private String mProtocolName;
	private String mFormat;
	/**
	 * Taken from a thumbnail res (DLNA profile *_TN), otherwise from albumArtURI.
	 */
	private String mThumbnailUrl;
	private String mDescription;
	/**
	 * The DIDL parser doesn't fill this.
	 */
	private String mDeviceUuid;
	/**
	 * The childCount attribute as text, or null when the attribute is absent.
	 */
	private String mChildCount;
	private String mFileSize;
	private String mDuration;
	/**
	 * Text of the date element as the server wrote it; no date format is applied.
	 */
	private String mDateTaken;
	private String mCreator;
	private String mPublisher;
	private String mAlbum;
	private String mAlbumUrl;
	private String mGenre;
	private String mArtist;
	private String mResolution;
	/**
	 * Text of originalTrackNumber, not parsed.
	 */
	private String mTrackNo;

	public Item() {
	}

	public String getId() { return mId; }
	public void setId(String id) { mId = id; }
	public String getParentid() { return mParentid; }
	public void setParentid(String parentid) { mParentid = parentid; }
	public String getObjectClass() { return mObjectClass; }
	public void setObjectClass(String objectClass) { mObjectClass = objectClass; }
	public String getUrl() { return mUrl; }
	public void setUrl(String url) { mUrl = url; }
	public String getTitle() { return mTitle; }
	public void setTitle(String title) { mTitle = title; }
	public String getProtocolInfo() { return mProtocolInfo; }
	public void setProtocolInfo(String protocolInfo) { mProtocolInfo = protocolInfo; }
	public String getProtocolName() { return mProtocolName; }
	public void setProtocolName(String protocolName) { mProtocolName = protocolName; }
	public String getFormat() { return mFormat; }
	public void setFormat(String format) { mFormat = format; }
	public String getThumbnailUrl() { return mThumbnailUrl; }
	public void setThumbnailUrl(String thumbnailUrl) { mThumbnailUrl = thumbnailUrl; }
	public String getDescription() { return mDescription; }
	public void setDescription(String description) { mDescription = description; }
	public void setDeviceUuid(String deviceUuid) { mDeviceUuid = deviceUuid; }
	public String getChildCount() { return mChildCount; }
	public void setChildCount(String childCount) { mChildCount = childCount; }
	public String getFileSize() { return mFileSize; }
	public void setFileSize(String fileSize) { mFileSize = fileSize; }
	public String getDuration() { return mDuration; }
	public void setDuration(String duration) { mDuration = duration; }
	public String getDateTaken() { return mDateTaken; }
	public void setDateTaken(String dateTaken) { mDateTaken = dateTaken; }
	public String getCreator() { return mCreator; }
	public void setCreator(String creator) { mCreator = creator; }
	public String getPublisher() { return mPublisher; }
	public void setPublisher(String publisher) { mPublisher = publisher; }
	public String getAlbum() { return mAlbum; }
	public void setAlbum(String album) { mAlbum = album; }
	public String getAlbumUrl() { return mAlbumUrl; }
	public void setAlbumUrl(String albumUrl) { mAlbumUrl = albumUrl; }
	public String getGenre() { return mGenre; }
	public void setGenre(String genre) { mGenre = genre; }
	public String getArtist() { return mArtist; }
	public void setArtist(String artist) { mArtist = artist; }
	public String getResolution() { return mResolution; }
	public void setResolution(String resolution) { mResolution = resolution; }
	public String getTrackNo() { return mTrackNo; }
	public void setTrackNo(String trackNo) { mTrackNo = trackNo; }
}
