/*
 * Keeps an audio play list alive outside the player screen. A start intent carrying "item_index"
 * builds a cursor over the chosen source and records the starting row. A private broadcast
 * receiver then listens for player-service messages, moves the cursor according to the play mode
 * and asks AudioPlayService to play the next row. A restore command reopens AudioPlayerActivity
 * from the saved start intent and current row, or opens the main activity when no play list was
 * ever built. The cursor, current position and play mode are shared by onStartCommand and the
 * receiver; onCreate initialises DataManager before any cursor is fetched, and onDestroy closes
 * the cursor.
 */
package mk.app.service.upnp.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import mk.app.service.upnp.MainModel;
import mk.app.service.upnp.R;
import mk.app.service.upnp.activity.AudioPlayerActivity;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.util.Util;

public class AudioPlayerAgentService extends Service {
	private final String TAG = AudioPlayerAgentService.class.getSimpleName();

	/**
	 * Values of the INTENT_CMD extra handled in onStartCommand; a start intent without that extra
	 * is treated as a play list request when it has "item_index".
	 */
	public static final int CMD_INIT = 0;
	public static final int CMD_RESTORE_PLAYER = 1 ;
	public static final int CMD_TERMINATE = 30;

	public static String ACTION_FILTER = AudioPlayerAgentService.class.getName();
	public static String INTENT_CMD = "intent_cmd";
	
	/**
	 * Source fields copied from the last play list request; mSortType is passed to the folder and
	 * search queries.
	 */
	private String mMeidaRenderUUID;
	private String mDeviceUUID;
	private String mSearchCriteria;
	private int mSortType = 0;
	
	/**
	 * Copy of the last play list request; it stays null until one arrives, which makes
	 * CMD_RESTORE_PLAYER fall back to the main activity.
	 */
	private Intent mInitIntent;
	/**
	 * Row of mAudioCursor last chosen for playing; it is reset from the cursor position after each
	 * successful move.
	 */
	private int mCurrentPlayPosition = 0;
	private boolean mAudioPlaying = false;
	private Cursor mAudioCursor;

	/**
	 * Set by CMD_TERMINATE so that any start intent arriving while the service shuts down just
	 * stops it again.
	 */
	private boolean mTerminating = false;
	// 0: advance to the next item, 1: wrap around, otherwise: shuffle
	private int mPlayMode = 0;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Started-only service; binding is not supported.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG,  "onStartCommand() startId " + startId + ", intent:" + intent);
		
		// START_NOT_STICKY keeps the system from recreating the service after it is killed, so a
		// null intent only comes from an explicit start.
		if(intent == null || mTerminating) {
			Log.w(TAG,  "Intent NULL or Terminating " + mTerminating);
			stopSelf(); 		
			return Service.START_NOT_STICKY;
		}

		Bundle b = intent.getExtras();
		if(b.containsKey(INTENT_CMD)) {		
			switch ((int) b.getInt(INTENT_CMD)) {
			case CMD_INIT: {				
			}
				break;
			case CMD_RESTORE_PLAYER: {					
				if(mInitIntent !=null){
					Intent launch = new Intent(this, AudioPlayerActivity.class);	
					// fillIn merges the saved request's extras into the new intent. The puts that
					// follow run after it, so the current row and play mode override the values
					// saved at start: a list started at item 2 that has advanced to 5 reopens at
					// 5.
					launch.fillIn(mInitIntent, 2);
					launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					launch.putExtra("item_index", mCurrentPlayPosition);
					launch.putExtra("play_mode", mPlayMode);
					launch.putExtra("restore_player", true);
					// If the cursor can't be moved to the current row, the item_path merged from
					// the saved request stays in the intent.
					if (mAudioCursor != null && mAudioCursor.moveToPosition(mCurrentPlayPosition)) {
						// Reads the row at the current play position, which is the item last chosen
						// for playing.
						String ItemPath = mAudioCursor.getString(mAudioCursor.getColumnIndex("url")); 				
						launch.putExtra("item_path", ItemPath);
					}
					startActivity(launch);
					Log.i(TAG, "Restore player " + launch.toURI().toString());							
				}
				else{
					Log.i(TAG, "Not restore player, Initialized Intent wasn't set, Player could be still existed.");
					// if audio activity is closed bu user.
					try {
						// Without a saved request there is no list to restore, so the main
						// activity is brought forward instead; a launch failure is only logged.
						Intent launch = new Intent(getApplicationContext(), MainModel.getMainActivityClass());	
						launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						startActivity(launch);
					} catch (Exception e) {
						e.printStackTrace();
						Log.w(TAG, "Can Not launch main activity from audio player Notification intent");
					}
				}		
			}
				break;
			case CMD_TERMINATE: {
				Log.i(TAG, " Command to terminate ");
				// The flag is set after stopSelf; until the system destroys the service, later
				// starts hit the early return.
				stopSelf(); 		
				mTerminating = true;
			}
				break;
			default:
				break;
			}
		} else if(b.containsKey("item_index")){
			// Play list request: the source fields are read here and passed to createPlayList, and
			// the whole intent is copied afterwards for later restores.
			mDeviceUUID = b.getString("device_uuid");
			mMeidaRenderUUID = b.getString("render_uuid");
			mSearchCriteria = b.getString("search_criteria");
			mSortType = b.getInt("sort_type");

			int pos = b.getInt("item_index");
			String parentContainer =  b.getString("parent_container_id");
			String selectedItemPath =  b.getString("item_path");
			boolean isHistory = b.getBoolean("from_history", false);
			boolean isSearch = b.getBoolean("from_search", false);
			boolean isFavorite = b.getBoolean("from_favorite", false);
			String sourcePath =  b.getString("item_source");					
			mPlayMode = b.getInt("play_mode", 0);
			
			createPlayList(mDeviceUUID, parentContainer, pos, isHistory, selectedItemPath, isSearch, mSearchCriteria, sourcePath, isFavorite);					
			// A copy is kept, so later changes to the caller's intent don't reach the restore
			// path.
			mInitIntent = new Intent(intent);
			
		} else {
			Log.i(TAG,  "Can't recognize Intent " + intent.toString());
		}
		
        return Service.START_NOT_STICKY;
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, " onCreate() Object:" + this.toString());
		DataManager.instance().initialize(this);
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_VIEW);
		Util.registerPrivateReceiver(this, MessageEventReciever, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, " onDestroy() Object:" + this.toString());				
		unregisterReceiver(MessageEventReciever);
		
		if (mAudioCursor != null)
			mAudioCursor.close();
	}
	
	private void createPlayList(String DeviceUUID, String ParentContainer, int scrollTo, boolean isHistory, 
			String selectedItemPath, boolean isSearch, String searchCriteria, String sourcePath, boolean isFavorite) {
		Log.d(TAG, String.format("from Device:%s in folder:%s, start from:%d, by History %s, firstPath:%s, by Search:%s, criteria:%s, sourcePath:%s", 
				DeviceUUID, ParentContainer, scrollTo, isHistory, selectedItemPath, isSearch, searchCriteria, sourcePath));
		

		// The previous list's cursor is closed before it is replaced, so repeated requests don't
		// leave cursors open.
		if (mAudioCursor!= null) {
			mAudioCursor.close();
		}
		
		// The source is chosen in the order history, search, favorite, then folder; each query
		// asks only for audio items.
		if (isHistory) {
			mAudioCursor = DataManager.instance().fetchHistoryPlayCursorForMediaType("object.item.audioItem");
		} else if (isSearch) {
			mAudioCursor = DataManager.instance().fetchItemCursorFromSearchFoundForMedia(DeviceUUID, 
																  searchCriteria,
																   "object.item.audioItem", mSortType);
		} else if (isFavorite) {
			mAudioCursor = DataManager.instance().fetchFavoriteCursorForMediaType("object.item.audioItem");
		}
		else {
			mAudioCursor = DataManager.instance().fetchItemCursorForMediaType(DeviceUUID, 
																   ParentContainer,
																   "object.item.audioItem", mSortType);
		}
		
		if (mAudioCursor != null) {
			// For history, search and favorite lists the start row is found by matching its url.
			// Folder lists, and lists without a path, use the index passed in: index 3 moves to
			// the fourth row.
			if ((isHistory || isSearch || isFavorite) && selectedItemPath != null) {
				DataManager.instance().moveCursorToPosByURL(mAudioCursor, selectedItemPath);
			} else {
				mAudioCursor.moveToPosition(scrollTo);
			}
			mCurrentPlayPosition = mAudioCursor.getPosition();

			Log.i(TAG, "Set current postion. cursor.count:" + mAudioCursor.getCount() + ", pos:" + mAudioCursor.getPosition());
		} else {
			// Without a cursor there is nothing to play next, so the service stops itself.
			stopSelf();
			Log.w(TAG, "Cant get Audio cursor for play list, terminate.");
		}
	}

	private void openAudio(final String Path, final String title, String protocol, String thumbnailURL)
	{				
		// The same intent is sent twice: first with command 0, then with command 10 plus the
		// content extras that describe the item to play.
		Intent launch = new Intent(this, AudioPlayService.class);
		launch.setAction(AudioPlayService.ACTION_FILTER);
		launch.putExtra(AudioPlayService.INTENT_CMD, 0);
		this.startService(launch);
				
		launch.putExtra(AudioPlayService.INTENT_CMD, 10);		
		launch.putExtra(AudioPlayService.INTENT_CONTENT_PROTOCOL, protocol);
		launch.putExtra(AudioPlayService.INTENT_CONTENT_ITEM_URI, Path);	
		launch.putExtra(AudioPlayService.INTENT_CONTENT_TITLE, title);
		launch.putExtra(AudioPlayService.INTENT_CONTENT_THUMBNAIL, thumbnailURL);
		this.startService(launch);		
		// Each opened path is recorded in play history after both requests are sent.
		DataManager.instance().insertOrReplaceItemPlayHistory(Path);
	}
	
	private boolean openAudioFromCursor(Cursor cur)
	{
		if(cur == null) {
			Log.w(TAG, " can't Open, Cursor is NULL");
			return false;
		}

		String title =  cur.getString(cur.getColumnIndex("title"));
		String path = cur.getString(cur.getColumnIndex("url")); 
		String mime_type = cur.getString(cur.getColumnIndex("media_type"));
		String protocol = cur.getString(cur.getColumnIndex("protocol_name"));
		String thumbnail = cur.getString(cur.getColumnIndex("thumbnail_url"));
		String album = cur.getString(cur.getColumnIndex("album_url"));
		
		boolean isAudioItem = true;

		// Rows whose media_type contains "container" are not played, and false is returned for
		// them.
		if(mime_type.contains("container")) {
			isAudioItem = false;
		} 
			
		if(isAudioItem == true){
			// album_url is preferred over thumbnail_url as the artwork passed on.
			openAudio(path, title, protocol, (album != null)? album:thumbnail);
		}
		
		return isAudioItem;
	}

	
	private BroadcastReceiver MessageEventReciever = new BroadcastReceiver()
	{
		@Override 
		public void onReceive(Context context, Intent intent) 
		{			
			// Broadcasts without a RequestID extra are ignored. Message defaults to 0 when absent,
			// and 0 matches no case.
			if(intent == null || !intent.hasExtra("RequestID")){
				Log.i(TAG, " intent coming, but invalid, skip");
				return;
			}							
			Bundle bundle = intent.getExtras();
			int message =  bundle.getInt("Message");
			Log.i(TAG, " intent coming message:" + message);
						    				
			switch(message) {
			// On this message the next row is picked by mPlayMode and is played only if the cursor
			// can move to it.
			case 35:{
				Log.d(TAG, " is aware AudioService complete, try to play next");				
				mAudioPlaying = false;
				if (mAudioCursor != null) {
					int totalPlay = mAudioCursor.getCount();
					int posNext = 0;
					
					if (mPlayMode == 0) {
						// Mode 0 stops after the last row: on a 5-row list, position 4 gives 5,
						// moveToPosition fails and nothing more plays.
						posNext = mCurrentPlayPosition + 1;
					} else if (1 == mPlayMode){
						// Mode 1 wraps around: on 5 rows, position 4 gives (4 + 1) % 5 = 0.
						posNext = (mCurrentPlayPosition + 1) % totalPlay;
					} else {
						// Shuffle draws a random row, then redraws it as many times as the last
						// digit of the current time in milliseconds; a time ending in 7 gives 7
						// more draws. Each draw is uniform over 0 to count - 1 and may repeat the
						// current row.
						posNext = (int)(Math.random()*totalPlay);
						String timeStr = String.valueOf(System.currentTimeMillis());
						int dice = Integer.parseInt(timeStr.substring(timeStr.length() - 1, timeStr.length()));
						for (int shak = 0; shak < dice; shak++) {
							posNext = (int)(Math.random()*totalPlay);
						}
						
						Log.i(TAG, "Shuffle, dice " + dice);
					}
					
					if (mAudioCursor.moveToPosition(posNext)) {
						mCurrentPlayPosition = mAudioCursor.getPosition();
						openAudioFromCursor(mAudioCursor);	
					}
				} else{
					Log.w(TAG, "Audio Cursor is NULL");
				}

			}
			break;
			// Messages 31, 32 and 34 only update mAudioPlaying.
			case 34:{
				mAudioPlaying = false;
				Log.d(TAG, " is aware AudioService stopped");
			}
			break;
			case 31:{				
				mAudioPlaying = true;
			}
			break;
			case 32:{
				mAudioPlaying = false;
			}
			break;
			case 37:{
				
				// Error codes 1 and 100 also send command 11 through appUtil before their warning;
				// any other code only shows the open-failure message.
				int errorcode = bundle.getInt(AudioPlayService.INTENT_AV_ERRORCODE);
				switch (errorcode) {	
				case 1:
				case 100:
					appUtil.sendDeviceAudioCommand(AudioPlayerAgentService.this, 11);
					appUtil.toastMessageShort(AudioPlayerAgentService.this, getResources().getString(R.string.warning_mediaplay_error_unknow));
					break;
				default:
					appUtil.toastMessageShort(AudioPlayerAgentService.this, getResources().getString(R.string.warning_media_open_fail));
					break;
				}					
			}
			break;
			}
		}
	};  
}
