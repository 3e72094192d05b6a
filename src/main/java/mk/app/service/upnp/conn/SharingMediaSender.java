/*
 * Turns Android share intents into broadcast requests to a DLNA service and passes the service's
 * answers on to a listener. The handleSend methods take one URI or a list of URIs from
 * EXTRA_STREAM, tag each with a media type, and broadcast one ACTION_GET_URL request per URI. The
 * caller must register the receiver returned by getDLNAServerBroadcastReceiver for the answers to
 * arrive. That receiver acts only on ACTION_NOTIFY_GET_URL: it parses the returned XML into an
 * Item, stamps it with the server UUID and hands it to the listener. Answers are not matched to
 * requests, so each one is handled on its own.
 */
package mk.app.service.upnp.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

import mk.app.service.upnp.R;
import mk.app.service.upnp.data.Item;
import mk.app.service.upnp.util.appUtil;

public class SharingMediaSender {
	/**
	 * Requests carry VALUE_CONTENTS_URI and VALUE_MEDIA_TYPE under ACTION_GET_URL, and answers are
	 * read from VALUE_RESULT_URL and VALUE_DEVICE_UUID under ACTION_NOTIFY_GET_URL.
	 */
	public static final String ACTION_GET_URL = "mk.app.service.DLNAInterface.GET_URL";
	public static final String ACTION_NOTIFY_GET_URL = "mk.app.service.DLNAInterface.NOTIFY_GET_URL";
	public static final String ACTION_SHARE_CONTENTS = "mk.app.service.DLNAInterface.SET_SHARE_CONTENTS";
	public static final String VALUE_CONTENTS_URI = "mk.app.service.DLNAInterface.VALUE_CONTENTS_URI";
	public static final String VALUE_DEVICE_UUID = "mk.app.service.DLNAInterface.VALUE_DEVICE_UUID";
	public static final String VALUE_MEDIA_TYPE = "mk.app.service.DLNAInterface.VALUE_MEDIA_TYPE";
	public static final String VALUE_RESULT_URL = "mk.app.service.DLNAInterface.VALUE_RESULT_URL";
	public static final String VALUE_SHARE_CONTENTS = "mk.app.service.DLNAInterface.VALUE_SHARE_CONTENTS";
	public static final String VALUE_THUMBNAIL_URL = "mk.app.service.DLNAInterface.VALUE_THUMBNAIL_URL";
	private final String TAG = SharingMediaSender.class.getSimpleName();
	private Context mContext;
	private ShareActionListener mShareActionListener;
	/**
	 * Other actions are only logged. A false result from handleShareResponseIntent shows a parse
	 * warning toast, so a failed XML parse shows two toasts: the one inside that method and this
	 * one.
	 */
	private BroadcastReceiver mDLNAServerResponse = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if(intent!=null){
    			Log.d(TAG, intent.getAction());
    			if(intent.getAction().equals(ACTION_NOTIFY_GET_URL)){
    				if(!handleShareResponseIntent(intent)){
    					appUtil.toastMessageShort(mContext, mContext.getResources().getString(R.string.warning_cant_parse_result));
    				}
    			}
    		}
    	}
    };
	
	public interface ShareActionListener{
		/**
		 * mediaType is the parsed Item's format, and item is the Item itself passed as an Object.
		 */
		void onShareResponded(String serverID, String mediaType, Object item);
	}
	
	public SharingMediaSender(Context c){
		mContext = c;
	}
	
	public void setShareActionListener(ShareActionListener l){
		mShareActionListener = l;
	}
	
	public BroadcastReceiver getDLNAServerBroadcastReceiver(){
		return mDLNAServerResponse;
	}
	
	/**
	 * The media type sent is fixed by which handler the caller picks, not by the URI itself.
	 */
	public void handleSendImage(Intent intent) {
	    Uri imgUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    sendServerRequest(imgUri.toString(), "image");
	    Log.d(TAG, "send request for image uri:" + imgUri.toString());
	}
	
	public void handleSendVideo(Intent intent) {
	    final Uri videoUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    sendServerRequest(videoUri.toString(), "video");
	    Log.d(TAG, "send request for video uri:" + videoUri.toString());
	}
	
	public void handleSendAudio(Intent intent) {
	    final Uri audioUri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
	    sendServerRequest(audioUri.toString(), "audio");
	    Log.d(TAG, "send request for audio uri:" + audioUri.toString());
	}
	
	/**
	 * A null list sends nothing. Each URI gets its own broadcast, so three URIs lead to three
	 * separate answers through the receiver.
	 */
	public void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> UriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	    if(UriList!= null){
	    	for(int i=0; i<UriList.size(); i++){
	    		Uri imgUri =UriList.get(i); 
	    		sendServerRequest(imgUri.toString(), "image");
	    		Log.d(TAG, i + "-> Multi-Send request for image uri:" + imgUri.toString());
	    	}
	    }
	}
	
	public void handleSendMultipleVideos(Intent intent) {
		ArrayList<Uri> UriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	    if(UriList!= null){
	    	for(int i=0; i<UriList.size(); i++){
	    		Uri videoUri =UriList.get(i); 
	    		sendServerRequest(videoUri.toString(), "video");
	    		Log.d(TAG, i + "-> Multi-Send request for video uri:" + videoUri.toString());
	    	}
	    }
	}
	
	public void handleSendMultipleAudios(Intent intent) {
		ArrayList<Uri> UriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	    if(UriList!= null){
	    	for(int i=0; i<UriList.size(); i++){
	    		Uri audioUri =UriList.get(i); 
	    		sendServerRequest(audioUri.toString(), "audio");
	    		Log.d(TAG, i + "-> Multi-Send request for audio uri:" + audioUri.toString());
	    	}
	    }
	}
	
	public void handleSendMultipleAllType(Intent intent) {
		ArrayList<Uri> UriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	    if(UriList!= null){
	    	for(int i=0; i<UriList.size(); i++){
	    		Uri mediaUri =UriList.get(i);
	    		String uriString = mediaUri.toString();
	    		// "image" is the fallback when no marker matches, and "/image" is tested first.
	    		// For example, ".../external/audio/media/5" becomes "audio", while a URI
	    		// containing none of the three markers is sent as "image".
	    		String mediaType = "image";
	    		if (uriString.indexOf("/image") >= 0){
	    			mediaType = "image";
	        	}else if (uriString.indexOf("/audio") >= 0){
	        		mediaType = "audio";
	        	}else if (uriString.indexOf("/video") >= 0){
	        		mediaType = "video";
	        	}
	    		sendServerRequest(uriString, mediaType);
	    		Log.d(TAG, i + "-> Multi-Send request for media uri:" + mediaUri.toString());
	    	}
	    }
	}
	
	/**
	 * The request is fired and forgotten: nothing is returned here, and the result can only come
	 * back later through mDLNAServerResponse.
	 */
	private void sendServerRequest(String uri, String mediaType) {
		Intent serverRequest = new Intent(ACTION_GET_URL);
		serverRequest.putExtra(VALUE_CONTENTS_URI, uri);
		serverRequest.putExtra(VALUE_MEDIA_TYPE, mediaType);
		mContext.sendBroadcast(serverRequest);
	}
	
	/**
	 * Handle broadcast intent response from DLNA service.
	 * Retrieve result XML and parse it to valid item.
	 * @param intent
	 */
	private boolean handleShareResponseIntent(Intent intent) {
		boolean success = false;
		String requestedFile = null;
		String serverUUID = null;
		requestedFile = intent.getExtras().getString(VALUE_RESULT_URL);
		serverUUID = intent.getExtras().getString(VALUE_DEVICE_UUID);
		// Both extras are required. If either is missing, only a warning is logged and false is
		// returned, so the receiver shows its parse warning toast.
		if(requestedFile!= null && serverUUID!= null){
			Log.i(TAG, "Responded Server:" + serverUUID);
			Log.v(TAG, "Returned XML:" + requestedFile);
			Item item = appUtil.getSharingItemFromXML(requestedFile);
			if(item!= null){
				// The type reported to the listener comes from the parsed XML, not from the type
				// sent in the request.
				String mediaType = item.getFormat();
				// The UUID is set before the listener call so the Item it receives already names
				// the answering server.
				item.setDeviceUuid(serverUUID);
				
				if(mShareActionListener!= null){
					//warning: it's App's responsability to play sharing url, appUtil only helps parsing xml now.
					mShareActionListener.onShareResponded(serverUUID, mediaType, item);
				}
				Log.d(TAG, "url:" + item.getUrl() + ", mediaType:" + mediaType);
				// Success depends only on parsing, so true is returned even when no listener is
				// set.
				success = true;
			}else{
				appUtil.toastMessageShort(mContext, mContext.getResources().getString(R.string.warning_action_fail));
				Log.w(TAG, "can not retrieve sharing item url from xml");
			}
		}else{
			Log.w(TAG, "Share result in invalid format, " + serverUUID + ", " + requestedFile);
		}

		return success;
	}
}
