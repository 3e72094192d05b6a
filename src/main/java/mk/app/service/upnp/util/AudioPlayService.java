/*
 * A background Android service that plays one audio URI at a time with a MediaPlayer and is driven
 * entirely by start intents. Each intent's INTENT_CMD extra becomes a Message on IncomingHandler,
 * which creates the player (CMD_INIT), stops the service (CMD_TERMINATE), or hands every other
 * code to setMediaOperation. Opening a URI prepares it asynchronously, and onPrepared then runs
 * the play command, which starts playback and posts a notification. Results go out as ACTION_VIEW
 * broadcasts through sendAVInfo and sendAVError, whose numeric "Message" extra tells receivers
 * which step produced them.
 */
package mk.app.service.upnp.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import mk.app.service.upnp.R;

/**
 * Registers itself as the MediaPlayer's prepared, buffering, error and completion listener, so
 * player events run on this object and share its fields.
 */
public class AudioPlayService extends Service implements
		MediaPlayer.OnPreparedListener, 
		MediaPlayer.OnBufferingUpdateListener, 
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener 
{
	private final String TAG = AudioPlayService.class.getSimpleName();

	/**
	 * Command Definition
	 */
	public static final int CMD_INIT = 0;
	/**
	 * Command codes sent in the INTENT_CMD extra; each becomes the what of a handler Message, so a
	 * code with no case below does nothing.
	 */
	public static final int CMD_OPEN_AV = 10;
	public static final int CMD_STOP_AV = 11;
	public static final int CMD_PAUSE_AV = 12;
	public static final int CMD_PLAY_AV = 13;
	public static final int CMD_AV_POSITION = 14;
	public static final int CMD_AV_VOLUME = 15;
	public static final int CMD_AV_SEEK = 16;
	public static final int CMD_AV_SET_VOLUME = 18;
	public static final int CMD_AV_INFO = 19;

	public static final int CMD_TERMINATE = 30;

	public static String ACTION_FILTER = 
			AudioPlayService.class.getName();

	/**
	 * Intent Extra Key String Definition
	 */
	public static String INTENT_CMD = "intent_cmd";
	public static String INTENT_REQUEST_ID = "request_id";
	public static String INTENT_CONTENT_THUMBNAIL = "content_thumbnail";
	public static String INTENT_CONTENT_ITEM_URI = "content_item_uri";
	public static String INTENT_CONTENT_TITLE = "content_title";
	public static String INTENT_CONTENT_PROTOCOL = "protocol_info";
	public static String INTENT_SEEK_POSITION = "seek_position";
	public static String INTENT_AV_VOLUME = "av_volume";

	// Broadcast
	public static String INTENT_AV_POSITION = "av_position";
	public static String INTENT_AV_DURATION = "av_duration";
	public static String INTENT_AV_PLAYING = "av_playing";
	public static String INTENT_AV_ERRORCODE = "av_errorcode";
	
	/**
	 * Starts with this fixed value and is replaced by whatever createPlayPanelNotification
	 * returns, so later cancels target the notification actually posted.
	 */
	private int mPlayingNotificationID = 528491321;
	/**
	 * Once set by CMD_TERMINATE, every later message is dropped, so nothing can recreate or
	 * restart the player after stopSelf.
	 */
	private boolean mServiceTerminating = false;
	/**
	 * A plain Handler bound to the Looper of the thread that constructs the service, so all
	 * commands run one at a time in arrival order.
	 */
	private IncomingHandler mMessenger = new IncomingHandler();
	private MediaPlayer mMediaPlayer;
	/**
	 * Last buffering percentage reported (0 to 100); onError uses it to decide between waiting and
	 * restarting playback.
	 */
	private int mBufferingPercent;
	/**
	 * Details of the item opened by CMD_OPEN_AV; they are copied into every broadcast until the
	 * next open replaces them.
	 */
	private String mPlayingItemUri;
	private String mPlayingTitle;
	private String mPlayingThumbnail;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    Log.d (TAG, "onStartCommand() startId " + startId
	    					+ ", intent:" + intent);

		// With START_STICKY the system may restart the service and pass a null intent, which is
		// ignored here.
		if (null != intent) {
			Bundle extras = intent.getExtras();

			int intentCmd = extras.getInt(INTENT_CMD);
			String requestId = extras.getString(INTENT_REQUEST_ID);
			String contentItemUri = extras.getString(INTENT_CONTENT_ITEM_URI);

			Log.d (TAG, "INTENT_CMD " + intentCmd
					+ ", requestID " + requestId
					+ ", mediaUri " + contentItemUri);

			// Copies all extras into the message, so the handler can read the seek position,
			// volume or URI that belong to its command.
			Bundle msgBundle = new Bundle(extras);
			Message msg = mMessenger.obtainMessage(intentCmd);
			msg.setData(msgBundle);
			mMessenger.sendMessage(msg);
		}

		// Asks the system to recreate the service if it is killed, which is why a null intent must
		// be tolerated above.
		return Service.START_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// not needd initial MediaPlayer here ...
		Log.i (TAG, " onCreate() Object:" + this.toString()
				+ " NotificationID:" + mPlayingNotificationID);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i (TAG, " onDestroy() Object:" + this.toString()
				+ " NotificationID:" + mPlayingNotificationID);

		// cancel this notification id
		appUtil.cancelPlayPanelNotification(this, mPlayingNotificationID);

		// Stops and broadcasts before the player is released; with no player this call only logs
		// and returns.
		setMediaOperation(CMD_STOP_AV, null);

		if (null != mMediaPlayer) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// init MediaPlayer
	private boolean initService() {
		// Creates the player once and wires the listeners; it returns true only when a new player
		// was made, and false leaves the existing one as it is.
		boolean bCreated = false;
		
		if (null == mMediaPlayer) {
			bCreated = true;

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnCompletionListener(this);
		}
		
		return bCreated;
	}
	
	/**
	 * Runs one command against the player and broadcasts the result; volume, position and duration
	 * stay -1 in the broadcast when a command does not read them.
	 */
	private void setMediaOperation(int intentCmd, Bundle bundle) {

		// Every command before CMD_INIT has created the player is skipped here, including OPEN and
		// PLAY.
		if (null == mMediaPlayer) {
			Log.w (TAG, "MediaPlayer is NULL, skip");
			return;
		}

		Log.d (TAG, "Media Operation " + intentCmd);

		int volume = -1;
		int duration = -1;
		int position = -1;
		AudioManager audioManger = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);

		try {

	    	switch(intentCmd) {

	    	case CMD_AV_POSITION:
	    	case CMD_AV_SEEK: {

	    		// Example: CMD_AV_SEEK with seek_position 5000 seeks to 5000 ms, then reads
	    		// duration and position and broadcasts type 30 with volume -1.
	    		if (CMD_AV_SEEK == intentCmd) {
	    			int seekTo = bundle.getInt(INTENT_SEEK_POSITION);
	    			mMediaPlayer.seekTo(seekTo);
	    		}

	    		duration = mMediaPlayer.getDuration();
				position = mMediaPlayer.getCurrentPosition();

				sendAVInfo (30,
						volume, position, duration);
	    		break;
	    	}

	    	case CMD_OPEN_AV: {
	    		if (mMediaPlayer.isPlaying()) {
	    			mMediaPlayer.pause();
	    			mMediaPlayer.stop();
	    		}
	    		// Reset returns the player to the idle state, the only state in which
	    		// setDataSource is accepted.
	    		mMediaPlayer.reset();
	    		
    			mPlayingItemUri = bundle.getString(INTENT_CONTENT_ITEM_URI);
    			mPlayingTitle = bundle.getString(INTENT_CONTENT_TITLE);
    			mPlayingThumbnail = bundle.getString(INTENT_CONTENT_THUMBNAIL);
    			mMediaPlayer.setDataSource(mPlayingItemUri);

    			// Preparation runs in the background; playback starts in onPrepared, and a failure
    			// arrives through onError.
    			mMediaPlayer.prepareAsync();
    			// to be completed in onPrepared() 
	    		break;
	    	}

	    	case CMD_STOP_AV: {

	    		mMediaPlayer.stop();
	    		Log.i(TAG, "playing " + mMediaPlayer.isPlaying());

				sendAVInfo (34,
						volume, position, duration);

				appUtil.cancelPlayPanelNotification(this, mPlayingNotificationID);
	    		break;
	    	}

	    	case CMD_PAUSE_AV: {
	    		mMediaPlayer.pause();
	    		Log.i(TAG, "paused " + !mMediaPlayer.isPlaying());

				sendAVInfo (32,
						volume, position, duration);
				
				appUtil.cancelPlayPanelNotification(this, mPlayingNotificationID);
	    		break;
	    	}

	    	case CMD_PLAY_AV: {

	    		mMediaPlayer.start();

				volume = audioManger 
						.getStreamVolume(AudioManager.STREAM_MUSIC);
	
				duration = mMediaPlayer.getDuration();
				position = mMediaPlayer.getCurrentPosition();
	    		Log.i(TAG, "start playing " + mMediaPlayer.isPlaying());

				sendAVInfo (31, volume, 
						position, duration);

				Intent launchIntent = new Intent (this, 
						AudioPlayerAgentService.class);
				launchIntent.putExtra(AudioPlayerAgentService.INTENT_CMD,
						1);
				// Keeps the returned ID so that pause, stop, completion and destroy cancel this
				// notification.
				mPlayingNotificationID = appUtil.createPlayPanelNotification(
						this, "",
						mPlayingTitle,
						getString(R.string.app_name),
						R.drawable.allplay_launcher,
						R.layout.play_control_device_info,
						launchIntent,
						mPlayingNotificationID,true);
				
	    		break;
	    	}

	    	case CMD_AV_SET_VOLUME: {
	    		int avVolume = bundle.getInt(INTENT_AV_VOLUME);
	    		audioManger.setStreamVolume(AudioManager.STREAM_MUSIC, 
	    				avVolume, 0);
	    	} // fall through
	    	// After CMD_AV_SET_VOLUME falls into this case, the broadcast carries the volume read
	    	// back from AudioManager, not the requested value.
	    	case CMD_AV_VOLUME: {

				volume = audioManger
						.getStreamVolume(AudioManager.STREAM_MUSIC);
	
				sendAVInfo (33,
						volume, position, duration);
	    		break;
	    	}

	    	case CMD_AV_INFO: {

				volume = audioManger
						.getStreamVolume(AudioManager.STREAM_MUSIC);
	
				duration = mMediaPlayer.getDuration();
				position = mMediaPlayer.getCurrentPosition();

				sendAVInfo (38,
						volume, position, duration);
	    		break;
	    	}

	    	default:
	    		break;
	    	}

			Log.d(TAG, " AV info, position:" + position
					+ ", dration" + duration
					+ ", volume:" + volume);
        } 
		catch (IOException ioe) {
			// Only IOException, which may come from setDataSource when opening, is reported to
			// receivers as an error broadcast (type 37) carrying the command code.
			Log.w (TAG, "IOException, Command:" + intentCmd
					+ "," + ioe.getMessage());
			sendAVError (37, intentCmd);
		}
		catch (Exception e) {
			// Other exceptions, for example from a player call made in the wrong state, are only
			// logged and the command has no broadcast.
			e.printStackTrace();
			Log.e (TAG, "Command:" + intentCmd
					+ ", error.message:" + e.getMessage());
		}
	}

    /**
     * Builds an implicit ACTION_VIEW broadcast whose RequestID is this class's toString text, so
     * any registered receiver can pick it up.
     */
    private void sendAVInfo(int MessageType, int volume, int position, int duration) {
    	Intent intentAVInfo = new Intent(Intent.ACTION_VIEW);
    	intentAVInfo.putExtra("RequestID", AudioPlayService.class.toString());
    	intentAVInfo.putExtra("Message", MessageType);
    	intentAVInfo.putExtra(INTENT_AV_VOLUME, volume);
    	intentAVInfo.putExtra(INTENT_AV_POSITION, position);
    	intentAVInfo.putExtra(INTENT_AV_DURATION, duration);
    	
    	// Playing information
    	intentAVInfo.putExtra(INTENT_CONTENT_TITLE,mPlayingTitle);
    	intentAVInfo.putExtra(INTENT_CONTENT_ITEM_URI, mPlayingItemUri);
    	intentAVInfo.putExtra(INTENT_CONTENT_THUMBNAIL, mPlayingThumbnail);
    	// The playing flag is left out entirely when no player exists.
    	if (null != mMediaPlayer) {
        	intentAVInfo.putExtra(INTENT_AV_PLAYING, mMediaPlayer.isPlaying());
    	}
    	sendBroadcast(intentAVInfo);
    }

    /**
     * Unlike sendAVInfo, carries only an error code and the title and URI, with no thumbnail,
     * volume or position.
     */
    private void sendAVError(int MessageType, int MediaPlayerErrorCode) {
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.putExtra("RequestID", AudioPlayService.class.toString());
    	i.putExtra("Message", MessageType);
    	i.putExtra(INTENT_AV_ERRORCODE, MediaPlayerErrorCode);
    	
    	// Playing information
    	i.putExtra(INTENT_CONTENT_TITLE,mPlayingTitle);
    	i.putExtra(INTENT_CONTENT_ITEM_URI, mPlayingItemUri);
    	sendBroadcast(i);
    }
    
    /**
     * Event from MediaPlayer
     */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Runs CMD_PLAY_AV directly rather than through the handler, passing a null bundle because
		// that case reads none.
		Log.i (TAG, "MediaPlayer prepared, media duration:" + mp.getDuration());
		
		//after MediaPlayer prepared, play ...
		setMediaOperation(CMD_PLAY_AV, null);
	}

	/**
	 * Records the latest buffering percentage for onError to use later.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// for streaming, buffering update from 0 ~ 100

		mBufferingPercent = percent;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		Log.i (TAG, "media play complete");
		// All three values are -1 because the finished item has no position to report.
		sendAVInfo (35, -1, -1, -1);
		appUtil.cancelPlayPanelNotification(this, mPlayingNotificationID);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion next; returning true means the error
		// was absorbed.
		boolean errorHandled = true;

		Log.w (TAG, String.format(" onError what:%d extra:%d", what, extra));
		
		switch (what) {
		// With no break, the server-died case continues into the next cases and is reported and
		// returned as unhandled in the same way.
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.w (TAG, "MEDIA_ERROR_SERVER_DIED");
			
		case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			sendAVError(37, what);
			errorHandled = false;
			break;
		default:
			// Example: an unlisted error at 60 percent buffered is ignored; the same error at 100
			// percent calls start() again.
			if (mBufferingPercent < 100) {
				Log.d (TAG, "still buffering, skip error, wating...");
			}
			else {
				Log.i (TAG, " Error! Buffering finished, try to start() again");
				mMediaPlayer.start();
			}

			errorHandled = true;
			break;
		}
	
		return errorHandled;
	}
	
	/*
	 *  Message Taker
	 */
	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// Stops all work once termination has begun.
			if (mServiceTerminating) {
				Log.w (TAG, "Service is terminating, skip message " + msg.what);
				return;
			}

			Log.d (TAG, "handleMessage CMD:" + msg.what);
			Bundle bundle = msg.getData();
			
			switch (msg.what) {
			case CMD_INIT: {
				boolean newMediaPlayer = initService();

				// A player already playing reports its current position and duration (type 31) and
				// is then stopped and reset, so it sits idle for the next CMD_OPEN_AV.
				if (mMediaPlayer.isPlaying()) {
					int duration = mMediaPlayer.getDuration();
					int position = mMediaPlayer.getCurrentPosition();

					sendAVInfo (31,
							-1, position, duration);
					mMediaPlayer.pause();
					mMediaPlayer.stop();
					mMediaPlayer.reset();

					Log.v (TAG, "stopping ... MediaPlayer");
				}

				Log.i (TAG, newMediaPlayer
						+ " -> [New MediaPlayer] " + mMediaPlayer.toString());
				break;
			}
			
			case CMD_TERMINATE:
				// The flag is set before stopping so that messages already queued behind this one
				// are discarded.
				mServiceTerminating = true;
				setMediaOperation(CMD_STOP_AV, bundle);

				stopSelf(); 
				break;
				
			default:
				// All remaining codes, including unknown ones, go to setMediaOperation, whose
				// default case ignores them.
				setMediaOperation(msg.what, bundle);
				break;
			}
		}
	};
}
