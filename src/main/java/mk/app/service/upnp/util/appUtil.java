/*
 * Static helpers for a UPnP media browsing app. They open, share or "set as" media items, build
 * popup windows and an ongoing playback notification, parse shared items from escaped DIDL-style
 * text, and check Wi-Fi. Many methods only forward to SysUtil, Util, CacheManager or UpnpHelper.
 * Two static fields are shared by every caller: the debug log folder chosen by Init, and a license
 * state that starts unknown and changes only through the confirm methods. Init has to run before
 * debugMessageToFile, because that method builds its file path from the folder Init picks.
 */
package mk.app.service.upnp.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mk.app.service.upnp.AnalysisHelper;
import mk.app.service.upnp.R;
import mk.app.service.upnp.activity.AdvancedPictureViewerActivity;
import mk.app.service.upnp.activity.AudioPlayerActivity;
import mk.app.service.upnp.adapter.MediaRenderListAdapter;
import mk.app.service.upnp.conn.DlnaService;
import mk.app.service.upnp.data.ControlFlag;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.data.Item;
import mk.app.service.util.CacheManager;
import mk.app.service.util.FileDownloadManager;
import mk.app.service.util.MediaDownloader;
import mk.app.service.util.SysUtil;
import mk.app.service.util.Util;
import mk.app.service.util.ViewHelper;

/**
 * Every member is static, so callers use the class directly and never make an instance.
 */
public class appUtil {
	private static final String TAG = appUtil.class.getSimpleName();
    private static final String PROTOCOL_GET = "http-get:*:";
    private static final String PROTOCOL_TITLE = "dc:title";
    private static final String PROTOCOL_THUMB = "/thumb/"; 
    private static final String TOKEN_HTTP = 	"http://";
    private static final String TOKEN_PROTOCOL = "protocolInfo=";
    private static final String TOKEN_PROTOCOL_END = "&gt;";
    private static final String TOKEN_ENDTAG = "&lt;";
    /**
     * Set only by Init and read by debugMessageToFile when it builds the log file path.
     */
    private static String mSysDebugPath;
    
    /**
     * Three states: -1 means nothing has been confirmed yet, 1 means legal and 0 means illegal;
     * isCopyLicensed is true only in state 1.
     */
    private static int mCopyLicensed = -1; 
    /**
     * Calls SysUtil.Init first because most helpers below forward to SysUtil. Then it picks the
     * debug folder: the external SD card folder if it exists, else the sdcard folder, else a
     * folder under the device data directory. It writes one marker line to the debug log.
     */
    public static void Init(Context ctx){
    	SysUtil.Init(ctx);
    	
    	if (isFolderAvailable("/mnt/external_sd/allplay_debug"))
    		mSysDebugPath = "/mnt/external_sd/allplay_debug"; 
    	else if (isFolderAvailable("/mnt/sdcard/allplay_debug"))
    		mSysDebugPath = "/mnt/sdcard/allplay_debug";
    	else 
    		mSysDebugPath = Environment.getDataDirectory().toString()+"/allplay_debug";
    	
    	Log.i(TAG, " SET Debug path:"+mSysDebugPath);
    	debugMessageToFile("Util.Init()");
    }
    
    /**
     * Returns false both when the license was never confirmed (-1) and when it was found illegal
     * (0).
     */
    public static boolean isCopyLicensed(){
    	return (mCopyLicensed > 0); 
    }
    
    public static void confirmLegalLicense(){
    	mCopyLicensed = 1; 
    }
    
    public static void confirmIllegalLicense(){
    	mCopyLicensed = 0; 
    	Log.w(TAG, "Illegal license, it is a not authorized copy"); 
    }
    
    /**
     * The trial counts as expired only once the stored count is above 10. With a count of 10 it
     * still returns false; the 11th call to useFreeCount makes it true.
     */
    public static boolean isTrialExpired(Context ctx){
    	int freeTrialCounts = getUseFreeCount(ctx);
    	return (10 < freeTrialCounts); 
    }
    
    /**
     * Reads the stored count, adds one and writes it back, so each call uses one trial. The read
     * and the write are two separate steps with no locking.
     */
    public static void useFreeCount(Context ctx){
    	int freeTrialCounts = getUseFreeCount(ctx);
    	freeTrialCounts++; 
    	setPrefInt("pref_free_trial_count", freeTrialCounts, ctx);
    	Log.d(TAG, "Trial count "+freeTrialCounts); 
    }
    
    /**
     * Returns 0 when the preference has never been written.
     */
    public static int getUseFreeCount(Context ctx){
    	return getPrefInt("pref_free_trial_count", 0, ctx); 
    }
    
	public static boolean isFolderAvailable(String fPath){
		return Util.isFolderAvailable(fPath);
	}
	
	public static Bitmap decodeSampledBitmapFromFile(String fPath, int reqWidth, int reqHeight){
		return Util.decodeBitmapImmutable(fPath, reqWidth, reqHeight);
	}
    
	
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
            int reqWidth, int reqHeight) {

        return Util.decodeSampledBitmapFromResource(res, resId,  reqWidth, reqHeight); 
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
    	return Util.calculateInSampleSize(options, reqWidth, reqHeight);
    }
	
	
	public static void DeleteRecursive(File fileOrDirectory)
	{
		SysUtil.deleteRecursive(fileOrDirectory);
	}
	
	public static int copyRecursive(String src, String dest)
	{
		return SysUtil.copyRecursive(src, dest);
	}
	
	public static boolean copyFile(File fSrc, File fDest)
	{
		return SysUtil.copyFile(fSrc, fDest);
	}
	
	public static String getLanguage(){
		return SysUtil.getLanguage();
	}
	
	public static DisplayMetrics getScreenDimension(Context ctx){
		return SysUtil.getScreenDimension(ctx);
	}
	
	public static float getScreenDensity(){
		return SysUtil.getScreenDensity(); 
	}
	
	public static int getVersionCode(Context ctx){
		return SysUtil.getVersionCode(ctx);
	}
	
	public static boolean isPackageExists(Context ctx, String packageName)
	{
		return SysUtil.isPackageExists(ctx, packageName);
	}
	
	public static void toastMessageLong(Context context, String message){
		SysUtil.toastMessageLong(context, message);
	}
	
	public static void toastMessageShort(Context context, String message){
		SysUtil.toastMessageShort(context, message);
	}
	
	public static int getPrefInt(String key, int defaultValue, Context ctx){
		return SysUtil.getPrefInt(key, defaultValue, ctx);
	}
	
	public static void setPrefInt(String key, int value, Context ctx){
		SysUtil.setPrefInt(key, value, ctx);
	}
	
	public static boolean getPrefBoolean(String key, boolean defaultValue, Context ctx){
		return SysUtil.getPrefBoolean(key, defaultValue, ctx);
	}
	
	public static void setPrefBoolean(String key, boolean value, Context ctx){
		SysUtil.setPrefBoolean(key, value, ctx);
	}
	
	/**
	 * Opens the file in append mode, so each call adds the message plus a newline to the end of
	 * debug.txt. The stream is opened and closed on every call. A failed write is only logged and
	 * never thrown to the caller.
	 */
	public static void debugMessageToFile(String msg){
		try{
			File f = new File(mSysDebugPath+"/debug.txt");
			FileOutputStream fos = new FileOutputStream(f, true);
			fos.write(msg.getBytes());
			fos.write("\n".getBytes());
			fos.close();
		}
		catch(IOException e){
			Log.w(TAG, "Fail to write debug message:"+msg);
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits a count of seconds into zero-padded hours, minutes and seconds. For example, 3725
	 * gives hour 1, minute (3725 - 3600) / 60 = 2 and second 3725 % 60 = 5, so the result is
	 * "01:02:05". Hours are not capped at 24; 100 hours or more simply print with three digits.
	 */
	public static String getTimeInString(int time){

		int hour = time / (3600);
		int minute = (time - hour*3600) / 60;
		int second = time % 60; 
		String realTime = String.format("%s:%s:%s", 
						((hour < 10 ? "0" : "") + hour),
						((minute < 10 ? "0" : "") + minute),
						((second < 10 ? "0" : "") + second));
		Log.d(TAG, "seconds " +time+ " to Real Time:"+realTime);
		return realTime; 
	}
	
	public static long getTimeInSecond(String time){
		return UpnpHelper.getTimeInSecond(time); 
	}
	
	/**
	 * Images are set through an ACTION_ATTACH_DATA chooser and audio is set as the ringtone.
	 * Video, and any other type, returns false. A null path returns false before mimeType is
	 * looked at.
	 */
	public static boolean setAs(Context ctx, String path, String thumbnailPath, String title, String mimeType, String sourcePath){
		boolean success; 
		if(path == null){
			Log.w(TAG, "path is null, can't share"); 
			success = false;
		}
		else{
			String setAsTitle = ctx.getString(R.string.setas_title) +" "+title;
			String setMimeType; 
			Uri itemUri = null;
			if(mimeType.contains("image")){
				setMimeType = "image/*"; 
				// Only a cached local copy can be attached. The full image is tried first and the
				// cached thumbnail second; if neither is cached, nothing is started.
				Uri cacheUri = CacheManager.instance().getImageCachedUri(path);
				if(cacheUri == null)
					cacheUri = CacheManager.instance().getImageCachedUri(thumbnailPath);
				if(cacheUri != null)
					itemUri = Uri.fromFile(new File(cacheUri.getPath())); 
				
				Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
				if(itemUri == null){
					Log.w(TAG, "parsed Uri is null, can't set, skip");
					success = false;
				}
				else{
					setAs.setDataAndType(itemUri, setMimeType);
					setAs.putExtra("mimeType", setMimeType);
					// Gives the chosen app read access to the cached file Uri.
					setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
					ctx.startActivity(Intent.createChooser(setAs, setAsTitle));
					
					Log.d(TAG, " set as "+setAs.toString() + itemUri.toString());
					success = true;
				}
			}
			else if(mimeType.contains("audio")){
				setMimeType = "audio/*"; 
				//try to find cache out from downloaded file
				String localfile = CacheManager.instance().getFileDownloadLocation(path, title, mimeType, null);
				if(localfile == null){
					//add download to Queue 
					FileDownloadManager.instance().addDownload(path, title, mimeType);
				}
				//try again 
				localfile = CacheManager.instance().getFileDownloadLocation(path, title, mimeType, null);
				if(localfile == null){
					Log.w(TAG, "local file copy hasnt been created yet");
					success = false; 
				}
				else{
			        //new audio copy saved, and set ringtone 
					success = setAsRingTone(ctx, new File(localfile), title, setMimeType); 
				}
			}
			else{
				Log.w(TAG, "Not support Set as for Video now");
				success = false; 
			}
		}
		return success;
	}
	
	/**
	 * Inserts the file into MediaStore as a ringtone, notification and alarm sound (but not
	 * music), with the app name as artist. The new entry is then made the default ringtone.
	 * Returns false if the insert gives back no Uri or if setting the default throws.
	 */
	public static boolean setAsRingTone(Context ctx, File audioFile, String title, String mimeType) {
        //create values 
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.SIZE, audioFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, ctx.getString(R.string.app_name)); 
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Picks the internal or external audio table that matches the file's location.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath());
        Uri newUri = ctx.getContentResolver().insert(uri, values);
        if(newUri == null){
        	Log.w(TAG, "ringtone entry not inserted, skip");
        	return false;
        }

        try{
        	// A failure while setting the default ringtone is reported, but the entry inserted
        	// above stays in MediaStore.
        	RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE, newUri);
        }catch(Throwable e){
        	Log.d(TAG, "set ringtone exception");
        	return false;
        }
        Log.d(TAG, "set ringtone as "+newUri.toString());
        return true;
        

	}
	
	/**
	 * Images can only be shared from the image cache. Video and audio are shared by parsing the
	 * item's own path. For any other mime type the Uri stays null, so nothing is sent and only a
	 * warning is logged.
	 */
	public static void shareItem(Context ctx, String Path, String title, String MimeType, String sourcePath){
		if(Path == null){
			Log.w(TAG, "path is null, can't share"); 
		}
		else{
			String shareMimeType = MimeType;
			// The share_title resource is used as a format string, and the title is put into it.
			String shareTitle = String.format(ctx.getResources().getString(R.string.share_title), title);
			Uri itemUri = null;
			if(MimeType.contains("image")){
				shareMimeType = "image/*";
				Uri cachedImgUri = CacheManager.instance().getImageCachedUri(Path);
				if(cachedImgUri != null){
					File cachedTmpFile = new File(cachedImgUri.getPath());
					itemUri = Uri.fromFile(cachedTmpFile);
				}
			}
			else if(MimeType.contains("video")){
				shareMimeType = "video/*";
				itemUri = Uri.parse(Path);
			}
			else if(MimeType.contains("audio")){
				shareMimeType = "audio/*";
				itemUri = Uri.parse(Path);
			}
			
			if(itemUri == null){
				Log.w(TAG, "parsed Uri is null, can't share, skip");
			}
			else{
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType(shareMimeType); 
				share.putExtra(Intent.EXTRA_STREAM, itemUri); 
				
				ctx.startActivity(Intent.createChooser(share, shareTitle));
				Log.d(TAG, "try to share "+share.toString() + itemUri.toString());
			}
		}
	}
	
	/**
	 * Unpacks a ControlFlag into the long overload below; the protocol argument is always the
	 * literal "protocol".
	 */
	public static Intent openItemImplyRemotePlay(Context ctx, ControlFlag flag){
		return openItemImplyRemotePlay(ctx,
				flag.getSelectedItemPath(),
				flag.getCurrentPlayTitle(),
				flag.getMimeType(),
				"protocol",
				flag.getCurrentPlayPos(),
				flag.getDeviceUUID(),
				flag.getRenderUUID(),
				flag.getSortType(),
				flag.getParentContainer(),
				flag.getSearchCriteria(),
				flag.getSearchKeywords(),
				flag.getSourcePath());
	}
	
	/**
	 * Builds a launch Intent through makeBasicLaunch, adds the browse or search context as extras
	 * and starts it. The open event is logged to analytics even when no Intent was made. For
	 * video, makeBasicLaunch has already handed the path to an external player, so this method
	 * starts nothing itself and returns null.
	 */
	public static Intent openItemImplyRemotePlay(Context ctx, String path, String title,  String mimeType, String protocol, int itemIndex, String deviceUUID, String renderUUID, int sortType, String parentContainerId, String fromSearchCriteria, String bySearchKeywords, String sourcePathName) {

		Intent launch = null; 
		boolean isFromSearch = (null != fromSearchCriteria);
		// 1: retrieved by search, 0: retrieved by browse
		int retrieveType = (isFromSearch ? 1 : 0);
		 
		Log.d(TAG , mimeType +" Open "+path+
				", retrieveType:"+retrieveType);
		
		launch = makeBasicLaunch(ctx, path, title, mimeType, itemIndex, sourcePathName);
        if(launch != null){
        	// Only the audio player gets the retrieve type, 1 for search and 0 for browse.
        	if(mimeType.contains("audio")){
        		launch.putExtra("item_retrieve", retrieveType);
        	}
        	launch.putExtra("device_uuid", deviceUUID);
        	launch.putExtra("render_uuid", renderUUID); 
        	launch.putExtra("sort_type", sortType); 
        	launch.putExtra("parent_container_id", parentContainerId);
        	launch.putExtra("search_criteria", fromSearchCriteria); 
        	launch.putExtra("search_keywords", bySearchKeywords); 
        	launch.putExtra("from_search", isFromSearch); 
        }
		
        if(launch != null){
        	ctx.startActivity(launch);
        }
        AnalysisHelper.logEventOpenItem(ctx, title, "", parentContainerId, mimeType, path);
        return launch; 
	}
	
	/**
	 * Opens an item from a local list. sourceLayout tells which list it came from: history rows
	 * give audio an item_retrieve of 2 and favorite rows give 3. The from_history or from_favorite
	 * extra is set for any media type. Any other layout adds none of these extras.
	 */
	public static Intent openItemOnDevice(Context ctx, String path, String title, String mimeType, int itemIndex, String sourcePathName, int sourceLayout){
		 
		Intent launch = makeBasicLaunch(ctx, path, title, mimeType, itemIndex, sourcePathName); 
		if(launch != null){
			if(mimeType.contains("audio")){
        		switch(sourceLayout){
        		case R.layout.history_list_item:
        			launch.putExtra("item_retrieve", 2);
        			break;
        		case R.layout.favorite_list_item:
        			launch.putExtra("item_retrieve", 3);
        			break;
        		}
        	}
			switch(sourceLayout){
			case R.layout.history_list_item:
				launch.putExtra("from_history", true);
				break;
			case R.layout.favorite_list_item:
    			launch.putExtra("from_favorite", true);
				break;
    		}
		}
		
        if(launch != null){
        	ctx.startActivity(launch);
        }
        AnalysisHelper.logEventOpenItem(ctx, title, "", sourcePathName, mimeType, path);
        return launch; 

	}

	/**
	 * Images open in the picture viewer and audio opens in the audio player with its source name.
	 * Video returns null after starting an external player. Any other type returns null with a
	 * warning. The Intent is built but not started here, so callers can add extras first.
	 */
	private static Intent makeBasicLaunch(Context ctx, String path,
			String title, String mimeType, int itemIndex, String sourcePathName) {
		 
		Intent launch = null; 
		if(mimeType.contains("video")){
			// videos are handed over to an external player, no launch intent
			openVideoByOtherApp(ctx, path);
		}
		else{
			if(mimeType.contains("image")){
				launch = new Intent(ctx, AdvancedPictureViewerActivity.class);
			}
			else if(mimeType.contains("audio")){
				launch = new Intent(ctx, AudioPlayerActivity.class);
				launch.putExtra("item_source", sourcePathName);
	        }
			
	        if(launch != null){
	        	// SINGLE_TOP reuses a viewer that is already on top instead of stacking a second
	        	// copy.
	        	launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP); 
	        	launch.putExtra("item_path", path); 
	        	launch.putExtra("item_index", itemIndex); 
	        }
	        else{
	        	Log.w(TAG, "Can Not find matched application to make launch");
	        }
		}
		return launch;
	}
	
 
	public static void openVideoByOtherApp(Context ctx, String path){
		final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(path), "video/*");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		ctx.startActivity(intent );
	}
	

	/**
	 * Asks DlnaService to match protocols between one media server and one renderer, passing both
	 * UUIDs as extras.
	 */
	public static void sendDLNAServiceMatchProtocol(Context context, String dmsUUID, String dmrUUID){
		
		Log.d(TAG, "DlnaService starts to do MATCH PROTOCOL. , DMS:"+dmsUUID+", DMR:"+dmrUUID); 
		Intent launcher = new Intent(context, DlnaService.class);
		launcher.setAction("mk.app.service.upnp.dlnaService");
		// 5: match protocol command
		launcher.putExtra("intent_cmd", 5);
		launcher.putExtra("device_uuid", dmsUUID);
		launcher.putExtra("render_uuid", dmrUUID);
		context.startService(launcher);
	}
	
	/**
	 * Sends a bare command to AudioPlayService through startService. The service reads it from the
	 * INTENT_CMD extra.
	 */
	public static void sendDeviceAudioCommand(Context ctx, int command){
		Intent launch = new Intent(ctx, AudioPlayService.class);
		launch.setAction(AudioPlayService.ACTION_FILTER);
		launch.putExtra(AudioPlayService.INTENT_CMD, command);
		ctx.startService(launch);
	}
	
	/**
	 * The same as above, but it also carries a seek position and a volume for commands that need
	 * them.
	 */
	public static void sendDeviceAudioCommand(Context ctx, int command, int position, int volume){
		Intent launch = new Intent(ctx, AudioPlayService.class);
		launch.setAction(AudioPlayService.ACTION_FILTER);
		launch.putExtra(AudioPlayService.INTENT_CMD, command);
		launch.putExtra(AudioPlayService.INTENT_SEEK_POSITION, position);
		launch.putExtra(AudioPlayService.INTENT_AV_VOLUME, volume);
		ctx.startService(launch);
	}
	
	
	/**
	 * Turns a remote URL into a cached file Uri, then decodes it through loadImageUriFromCache. A
	 * null URL, or a URL that is not cached, gives false.
	 */
	public static boolean loadImageFromCache(ImageView v, String URL, Bitmap bmp) {
		boolean success; 
		if(URL == null){
			Log.w(TAG, " can't load null url");
			success = false; 
		}
		else{
			success = loadImageUriFromCache (v, CacheManager.instance().getImageCachedUri(URL), bmp);
		}
		return success;
	}

	/**
	 * Decodes the cached file at the size of the target view and sets it on the view. Returns true
	 * only when a bitmap was decoded.
	 */
	public static boolean loadImageUriFromCache(ImageView v, Uri imgUri, Bitmap bmp) {
		boolean success = false; 
		if(imgUri == null){
			Log.w(TAG, " can't load null uri");
			success = false;
		}
		else{
			File f = new File(imgUri.toString());
			if(!f.exists()){
				Log.w(TAG, " Uri doesn't exist");
				success = false;
			}
			else{
				System.gc();
				try{
					// A view that has not been laid out yet has a width or height of 0, so 120
					// pixels is used for that side instead.
					int imgWidth = v.getWidth() > 0 ? v.getWidth() : 120;
					int imgHeight = v.getHeight() > 0 ? v.getHeight() : 120;
					
					Bitmap bitmap = Util.decodeBitmapImmutable(imgUri.getPath(), imgWidth, imgHeight);
					success =  (bitmap != null); 
					
					if(success){
						v.setImageBitmap(bitmap); 
						
						Log.d(TAG, String.format("Loaded image %dx%d as bitmap %dx%d", 
							imgWidth, imgHeight, 
							bitmap.getWidth(), bitmap.getHeight()));
					}
				}
				catch(Exception e){
					e.printStackTrace(); 
				}
			}
		}
		
		return success; 
	}
	
	/**
	 * Shows a fixed 320x280 pixel message popup with a title and text. The confirm button is made
	 * visible and wired only when a listener is given.
	 */
	public static PopupWindow createMessageWindow(Context ctx, String title, String text, View anchor, View.OnClickListener listener){

		View messageV = LayoutInflater.from(ctx).inflate(R.layout.message_board, null);
		messageV.requestLayout(); 

		ViewHelper.setViewText(messageV.findViewById(R.id.message_title), title);
		ViewHelper.setViewText(messageV.findViewById(R.id.message_text), text);
		if(listener != null){
		    messageV.findViewById(R.id.message_confirm).setOnClickListener(listener);
		    ViewHelper.setViewVisibility(messageV.findViewById(R.id.message_confirm), View.VISIBLE);
		}
		
		int windowWidth, windowHeight, xOffset, yOffset; 
		windowWidth = 320; 
		windowHeight = 280; 
		getScreenDimension(ctx); 
		xOffset = -windowWidth;
		yOffset = -windowHeight;
		
		PopupWindow popupWin = new PopupWindow(messageV, windowWidth, windowHeight, true);
		popupWin.setFocusable(true);
		popupWin.setTouchable(true);
		popupWin.setOutsideTouchable(true);
		popupWin.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.application_background)); 
		// A y offset of minus the window height moves the popup up by 280 pixels from the anchor's
		// bottom edge, so it covers the anchor instead of dropping below it.
		popupWin.showAsDropDown(anchor , 0, yOffset);
		
		Log.d(TAG, String.format("xOffset %d, yOffset %d", xOffset, yOffset));
		return popupWin; 
	}
	
	/**
	 * Sizes are in density-independent units scaled by screen density. For example, at density 2.0
	 * the bar is 480x92 pixels. The seek bar's range is 0 to maxValue, and every change goes to
	 * the caller's listener.
	 */
	public static PopupWindow createSeekBarWindow(Context ctx, View anchor, SeekBar.OnSeekBarChangeListener listener, int maxValue) {
		Log.d(TAG, "create SeekBar Window") ; 
		int barWidth, barHeight;
		barWidth = (int) (240 * appUtil.getScreenDensity()); 
		barHeight = (int) (46 * appUtil.getScreenDensity());
		
		SeekBar volumeBar = new SeekBar(ctx);
		volumeBar.setLayoutParams(new ViewGroup.LayoutParams(barWidth, barHeight));
		volumeBar.setMax(maxValue); 
		volumeBar.setOnSeekBarChangeListener(listener);
		 
		PopupWindow popupWin = new PopupWindow(volumeBar, barWidth, barHeight, true);
		popupWin.setFocusable(true);
		popupWin.setTouchable(true);
		popupWin.setOutsideTouchable(true);
		popupWin.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.panel_bg)); 
		popupWin.showAsDropDown(anchor );
		
		return popupWin; 
	}
	
	
	
	/**
	 * Lists the known renderers in the order given by DataManager's state-ordered cursor, and
	 * marks the connected one through the adapter. If the cursor is null, the list has no adapter
	 * or header but the popup is still shown.
	 */
	public static PopupWindow createRenderSelectionWindow(Context context,
			View anchor, View.OnClickListener listener, MediaDownloader mediaDownloader, String connectedDmrUUID) {
		Log.d(TAG, "create Media Render Selection Window");
		
		ListView MediaRenderList = new ListView(context);
		MediaRenderList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Cursor cursor = DataManager.instance().fetchMediaRenderCursorInStateOrder();
		if (null != cursor) {
			Log.d(TAG," DMR count:" + cursor.getCount());
			
			// Each cursor column in from is bound to the view id at the same index in to, so the
			// two arrays must stay the same length and in the same order.
			String[] from = { "device_name", "model_name", "device_uuid", "manufacturer_url", "icon", "device_status" };
			int[] to = {R.id.dmr_name, R.id.dmr_modelname, R.id.dmr_uuid, R.id.dmr_description, R.id.dmr_icon, R.id.dmr_indicator };
			
			MediaRenderListAdapter MediaRenderAdapter = new MediaRenderListAdapter(R.layout.media_render_item, context, cursor, from, to, 0);
			MediaRenderAdapter.setMediaDownloader(mediaDownloader);
			MediaRenderAdapter.setConnectedRender(connectedDmrUUID);
			MediaRenderAdapter.setItemClickListener(listener);
			MediaRenderList.setAdapter(MediaRenderAdapter);
			
			View messagePanel = LayoutInflater.from(context).inflate(R.layout.message_panel, null);
			ViewHelper.setViewText(messagePanel.findViewById(R.id.message_text), context.getString(R.string.please_select_render));
			MediaRenderList.addHeaderView(messagePanel);
		}
		
		DisplayMetrics dimension = getScreenDimension(context); 
		int windowWidth, windowHeight;
		// In portrait the window is 70% of the screen width, otherwise half. For example, a
		// 1080x1920 screen gives 756x960 pixels.
		windowWidth = (dimension.widthPixels < dimension.heightPixels ? (int) (dimension.widthPixels * 0.7) : dimension.widthPixels / 2); 
		windowHeight = dimension.heightPixels / 2;
		
		PopupWindow popupWin = new PopupWindow(MediaRenderList, windowWidth, windowHeight, true);
		popupWin.setFocusable(true);
		popupWin.setTouchable(true);
		popupWin.setOutsideTouchable(true);
		popupWin.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.application_background)); 
		popupWin.showAsDropDown(anchor );

		return popupWin;
	}
	
	/**
	 * The popup height follows the anchor's current height plus 10 pixels, so the anchor must
	 * already be laid out. A touch outside does not close this popup.
	 */
	public static PopupWindow createSearchWindow(Context ctx, View anchor, View.OnClickListener listener) {		
		
		View searchView = LayoutInflater.from(ctx).inflate(R.layout.search_control, null);
		searchView.requestLayout(); 

		searchView.findViewById(R.id.search_button_container).setOnClickListener(listener); 
		
		DisplayMetrics dimension = getScreenDimension(ctx); 
		int windowWidth, windowHeight;
		
		boolean isScreenPortrait = (dimension.widthPixels < dimension.heightPixels);
		// In portrait the window is 90% of the screen width, and in landscape half of it.
		windowWidth = isScreenPortrait ? (int) (dimension.widthPixels * 0.9f) : dimension.widthPixels / 2; 
		windowHeight = anchor.getHeight() + 10; 

		PopupWindow popupWin = new PopupWindow(searchView, windowWidth, windowHeight, true);
		popupWin.setFocusable(true);
		popupWin.setTouchable(true);
		popupWin.setOutsideTouchable(false);
		// Lets the soft keyboard show for the focusable search field inside the popup.
		popupWin.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
		popupWin.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.application_background)); 
		popupWin.showAsDropDown(anchor);
		
		return popupWin;
	}
	
	public static void cancelPlayPanelNotification(Context context, int id){
		// Gets an instance of the NotificationManager service
		NotificationManager NotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotifyManager.cancel(id);
	}
	
	/**
	 * Posts an ongoing notification built from a custom layout that must contain play_title,
	 * play_subtitle and play_icon. It returns the id used, so the caller can later update or
	 * cancel it through cancelPlayPanelNotification.
	 */
	public static int createPlayPanelNotification(Context context, String Ticker, String Title, String Text, int icon, int layout, Intent notificationIntent,  int notificationID, boolean intentForService) {
		int ID; 
		// -1 means a new id is made from the current time in milliseconds, cut down to an int. Any
		// other value reuses that id and replaces the notification already shown under it.
		if(-1 == notificationID)
		    ID = (int) System.currentTimeMillis() ;
		else
			ID = notificationID; 
		
		int icon2 = icon;
		CharSequence tickerText = Ticker;
		long when = System.currentTimeMillis();
		CharSequence contentTitle = Title;
		CharSequence contentText = Text;
		
		Log.d(TAG, "prepare notification Intent...") ; 
		
		// Request code 0 with FLAG_UPDATE_CURRENT means an equal Intent reuses the existing
		// PendingIntent and only gets new extras. intentForService chooses whether a tap starts a
		// service or an activity.
		PendingIntent contentIntent = intentForService ? 
				PendingIntent.getService( context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT) :
				PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification(icon2, tickerText, when);
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// An ongoing event cannot be swiped away by the user; it goes only through cancel.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		
		RemoteViews contentView = new RemoteViews(context.getPackageName(), layout);
		contentView.setTextViewText(R.id.play_title, contentTitle);
		contentView.setTextViewText(R.id.play_subtitle, contentText);
		contentView.setImageViewResource(R.id.play_icon, icon2);
		
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		
		NotificationManager NotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotifyManager.notify(ID, notification);
		return ID;
	}

    /**
     * Rebuilds an Item from the text views of a list row. The row must hold all six ids, and the
     * mime type text is stored as the item's object class.
     */
    public static Item getContentItemInfoFromView(View v){
		 
		Item item = new Item(); 
		
		item.setParentid(ViewHelper.getViewText(v.findViewById(R.id.item_parent_container_id)));
		item.setId(ViewHelper.getViewText(v.findViewById(R.id.item_container_id)));
		item.setUrl(ViewHelper.getViewText(v.findViewById(R.id.item_url)));
		item.setObjectClass(ViewHelper.getViewText(v.findViewById(R.id.item_mimetype)));
		item.setTitle(ViewHelper.getViewText(v.findViewById(R.id.item_title)));
		item.setProtocolName(ViewHelper.getViewText(v.findViewById(R.id.item_protocol)));
		
	    return item; 
	}
	/**
	 * Pulls a shared item out of DIDL-style text whose tags arrive escaped, so "&lt;" marks the
	 * start of the next tag and "&gt;" the end of an opening one. Any parse failure is caught and
	 * the result is null.
	 */
	public static Item getSharingItemFromXML(String xml) {
		String[] lists = xml.split(TOKEN_HTTP);
	    String[] target = null;
	    if(null != lists){
	    	target = new String[lists.length];
	    	for(int i=0; i < lists.length; i++){
	    		target[i] = null; 
	    		int end = lists[i].indexOf(TOKEN_ENDTAG);
	    		// A piece with no following "&lt;" (or one at index 0) stays null rather than
	    		// becoming a URL.
	    		if(end > 0)
	    			target[i] = TOKEN_HTTP + lists[i].substring(0, end); 
	    	}
	    }
	    
	    try{
    		// Keeps only the protocolInfo attribute up to its closing "&gt;". For example,
    		// "http-get:*:image/jpeg:*" gives the type "image/jpeg" once the "http-get:*:" prefix
    		// and everything from the next colon are dropped.
    		String sub = xml.substring(xml.indexOf(TOKEN_PROTOCOL), xml.length()); 
			sub = sub.substring(0, sub.indexOf(TOKEN_PROTOCOL_END)); 
			String tag = PROTOCOL_GET; 
			String type = sub.substring(sub.indexOf(tag) + tag.length(), sub.length());
			type = type.substring(0, type.indexOf(":")); 
			tag = PROTOCOL_TITLE; 
			int pos = xml.indexOf(tag);
			// The title runs from just after "dc:title" to the next "&lt;". The leftover "&gt;"
			// that closed the opening tag is then removed.
			String title = xml.substring( pos + tag.length(), xml.indexOf(TOKEN_ENDTAG, pos) ).replace(TOKEN_PROTOCOL_END, ""); 
			
			Item i = new Item();
			i.setUrl(target[1]);
			i.setTitle(title);
			i.setFormat(type); 
			i.setProtocolInfo(sub);
			if(type.contains("image")){
				// An image uses the second URL as its thumbnail when there is one, and otherwise
				// reuses its own URL.
				i.setThumbnailUrl(target.length > 2 && target[2] != null ? target[2] : target[1]);
			}else if(type.contains("video")){
				tag = PROTOCOL_THUMB;
				// For video, the scan stops at the first null piece. The last URL before that
				// which contains "/thumb/" after its first character becomes the thumbnail; with
				// no match, no thumbnail is set.
				for(int k=2; k<target.length && target[k] != null; k++)
					if(target[k].indexOf(tag) > 0)
					    i.setThumbnailUrl(target[k]);
			}
					
			return i; 
			
		}catch(Exception e1){
			e1.printStackTrace();  
		}
	    return null; 
	}
    
    /**
     * Returns the connection info only when Wi-Fi is already enabled. Otherwise it returns null
     * after a toast: with autoEnable it asks Wi-Fi to turn on and tells the user to connect, and
     * without it, it tells the user to enable Wi-Fi.
     */
    public static WifiInfo setupWiFi(Context context, boolean autoEnable){
    	WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
		Log.i(TAG, String.format(" WiFi enabled:%s  state:%s", wifiMgr.isWifiEnabled(), wifiMgr.getWifiState()));
		WifiInfo info = null; 
		if(wifiMgr.isWifiEnabled()){ 
			info = wifiMgr.getConnectionInfo(); 
			Log.i(TAG, String.format(" Wifi Info\n  BSSID:%s\n  Signal Strength:%d\n  SSID:%s\n  IpAddress:%d" 
					, info.getBSSID(), info.getRssi(), info.getSSID(), info.getIpAddress() ));
		}
		else if(autoEnable){
			wifiMgr.setWifiEnabled(true);
			appUtil.toastMessageLong(context, context.getResources().getString(R.string.warning_please_connect_wifi));
		}
		else{
			appUtil.toastMessageLong(context, context.getResources().getString(R.string.warning_please_elable_wifi));
		}
		
		return info; 
    }

	/**
	 * Loads a cached image into one row of a list, but only if that row is on screen now. It
	 * returns true whenever the position is visible, even if decoding fails, and false if it is
	 * off screen or the view is null.
	 */
	public static boolean loadAdapterViewVisibleImage(AdapterView adapterView,
			String imgUrl, int viewId, int readyPos, String tag) {
		if(null != adapterView){ 
    		int first = adapterView.getFirstVisiblePosition();
    		int last = adapterView.getLastVisiblePosition();
    		if(first <= readyPos && readyPos <= last){
    			Log.d(TAG, readyPos +" image on screen, load for "+tag);
    			String iconUrl = imgUrl;
				Uri imgUri = CacheManager.instance().getImageCachedUri(iconUrl);
				// getChildAt counts only visible children, so the position is made relative to the
				// first visible one. For example, first 10 and readyPos 12 give child 2.
				if(!loadImageUriFromCache((ImageView)(adapterView.getChildAt(readyPos - first).findViewById(viewId)), imgUri, null))
					Log.w(TAG, " decode fail, Cant load image from cache");
    			return true;
    		}
    	}
		return false;
	}
	
    /**
     * Retrieve types 0, 2 and 3 map to the same play source, and every other value maps to 1.
     */
    public static int getMappedPlaySourceTypeBy(int itemRetrieve){
		int playSourceType; 
		switch(itemRetrieve){
			case 0:
				playSourceType = 0; 
				break;
			case 2: 
				playSourceType = 2; 
				break; 
			case 3:
				playSourceType = 3; 
				break; 
			default: 
				playSourceType = 1; 
				break; 
		}
		return playSourceType; 
	}
    
    
    /**
     * Sources 2 and 3 map to themselves, 1 and 4 both map to 1, and anything else maps to 0. So a
     * source of 4 comes back as 1 after a round trip through both mappings.
     */
    public static int getMappedRetrieveTypeBy(int playSource){
		int retrieveType; 
		switch(playSource){
			case 2: 
				retrieveType = 2; 
				break; 
			case 3:
				retrieveType = 3; 
				break; 
			case 1:
			case 4:
				retrieveType = 1; 
				break; 
			default: 
				retrieveType = 0; 
				break; 
		}
		return retrieveType; 
	}

	/**
	 * Video is checked before audio and image. A mime type that matches none of them gives 0,
	 * which is not a drawable.
	 */
	public static int getIconByMimeType(String mimeType) {
		int iconRes = 0;
		if(mimeType.contains("video")){
			iconRes = R.drawable.video_file;
		}
		else if(mimeType.contains("audio")){
			iconRes = R.drawable.music;
		}
		else if(mimeType.contains("image")){
			iconRes = R.drawable.picture_file;
		}
		return iconRes;
	}
	
	/**
	 * Asks for a garbage collection and then clears the bitmap memory cache.
	 */
	public static void forceReleaseMemory(){
		System.gc();
		CacheManager.instance().cleanBitmapMemoryCache();
	}
	
}
