/*
 * Background service that plays a database-backed play list on a remote UPnP renderer. MediaHelper
 * sends it commands as intents. onStartCommand screens them, and handleStartCommand turns them
 * into stop, open, play and pause requests sent through UpnpHelper. Renderer state comes back
 * through RemoteMediaPlayStatusReceiver into the onRemoteMedia callbacks, which set
 * mIsRemoteRenderPlaying. While auto pilot is on and the renderer plays, a DelayTask triggers
 * doJob(1) to request the AV position. onRemoteMediaPositionUpdate then decides whether the media
 * has ended and may advance to the next item. A static copy of the flags is exposed through
 * getPlayFlags.
 */
package mk.app.service.upnp.util;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.ImageView;

import mk.app.service.pic.CallBack;
import mk.app.service.pic.DelayTask;
import mk.app.service.pic.RemoteMediaPlayCallBack;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.R;
import mk.app.service.upnp.conn.RemoteMediaPlayStatusReceiver;
import mk.app.service.upnp.data.AVPositionTracker;
import mk.app.service.upnp.data.ControlFlag;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.util.Util;

public class MediaPlayAgent extends Service implements RemoteMediaPlayCallBack, CallBack {
   private final String TAG = MediaPlayAgent.class.getSimpleName();
   final static public String ACTION_FILTER = "mk.app.service.upnp.util.MediaPlayAgent";
   /**
    * Snapshot of mFlags read through getPlayFlags. It is refreshed after init, after an auto pilot
    * change and after each auto-advance check, so outside readers see those states but not every
    * change.
    */
   private static ControlFlag mFlagClone = null;
   
   /**
    * Command parameters. A default instance exists from onCreate; CMD_INIT replaces it with one
    * built from the intent extras.
    */
   private ControlFlag mFlags;
   private AVPositionTracker mAVTracker;
   
   /**
    * Play list. It stays unavailable until CMD_INIT builds it, and it is closed both when rebuilt
    * and in onDestroy.
    */
   private Cursor mMediaCursor;
   private String mPlayingTitle; // for notification purpose
   
   private DelayTask mAVPositionUpdater;
   private Intent mInitIntentClone;
   
   /**
    * Set only by the renderer status callbacks, not by play(). It gates position polling and
    * chooses the notification layout.
    */
   private boolean mIsRemoteRenderPlaying = false;
   /**
    * One fixed id, so each launchNotification replaces the same notification and
    * cancelNotification removes it.
    */
   private int mPlayingNotificationID = 379250111;
   /**
    * Set by CMD_TERMINATE. Once it is true, onStartCommand stops the service on any intent.
    */
   private boolean mIsTerminating = false;
   

   public static ControlFlag getPlayFlags(){
      return mFlagClone;
   }

   /**
    * Delivers renderer status to this service's callbacks. It is registered in onCreate and
    * unregistered in onDestroy.
    */
   private RemoteMediaPlayStatusReceiver mMediaStatusReceiver =
         new RemoteMediaPlayStatusReceiver(this);
   
   public void onCreate() {
      super.onCreate();

      Log.i(TAG, "onCreate() " + this.toString() + " NotificationID:" + mPlayingNotificationID);
      DataManager.instance().initialize(getApplicationContext());
      IntentFilter intentFilter = new IntentFilter(Intent.ACTION_VIEW);
      Util.registerPrivateReceiver(this, mMediaStatusReceiver, intentFilter);

      // Poller for job id 1, which doJob maps to getAVPosition.
      mAVPositionUpdater = new DelayTask(this, 1500);
      mAVPositionUpdater.setTaskName("AV Position", 1);
      mAVPositionUpdater.start();
      
      // Default flags let play, pause and stop run before CMD_INIT without a null check failing.
      mAVTracker  = new AVPositionTracker();
      mFlags = new ControlFlag();
   }
   
   public void onDestroy() {
      super.onDestroy();
      Log.i(TAG, "onDestroy() " + this.toString() + " NotificationID:" + mPlayingNotificationID);
      
      cancelNotification();
      unregisterReceiver(mMediaStatusReceiver);

      if (Util.isAvailable(mMediaCursor))
         mMediaCursor.close();
      mAVPositionUpdater.terminate();
   }

   
   // for Android Binding Activity
   public IBinder onBind(Intent intent) {
      return null;
   }

   /**
    * When no usable cursor exists, only INIT, PLAY, PAUSE and TERMINATE go through. Commands such
    * as NEXT, PREV or OPEN, which need the list, stop the service instead. START_NOT_STICKY means
    * the system does not recreate the service with a null intent after killing it.
    */
   public int onStartCommand(Intent intent, int flags, int startId) {
      Log.i(TAG, "onStartCommand() startId "+startId+", intent:"+intent);

      if(intent != null && !mIsTerminating){
         Bundle extras = intent.getExtras();
         if(extras.containsKey("intent_cmd")){
            int command = extras.getInt("intent_cmd");
            Log.i(TAG, "Start with Command " + command);

            if (Util.isAvailable(mMediaCursor) == false){
               boolean canNotOpen = true;
               switch (command){
               case MediaHelper.CMD_INIT:
               case MediaHelper.CMD_PLAY:
               case MediaHelper.CMD_PAUSE:
               case MediaHelper.CMD_TERMINATE:
                  canNotOpen = false;
                  break;
               }
               if (canNotOpen){
                  Log.w(TAG, "Media Cursor is NULL, Can Not operate, force to stopSelf()");
                  stopSelf();
                  return START_NOT_STICKY;
               }
            }
            
            handleStartCommand(command, intent);
            
         } else {
            Log.w(TAG, "Can't recognize Intent " + intent.toString());
         }
         
      } else {
         Log.w(TAG, "Intent NULL or Terminating " + mIsTerminating);
         stopSelf();
      }
      
      return START_NOT_STICKY;
   }
   
   private boolean isRemoteRenderPlaying(){
      return mIsRemoteRenderPlaying;
   }
   
   /**
    * Retrieve type 1 is search, 2 is history and 3 is favorites. Any other value leaves all three
    * false, which getPlayListCursor treats as folder browsing. The snapshot is taken only after
    * the derived flags are set.
    */
   private void initParameters(Bundle bundle){
      Log.i(TAG, "init Parameters");

      mFlags = new ControlFlag(bundle);
      
      boolean isSearch =  mFlags.getItemRetrieveType() == 1;
      boolean isHistory = mFlags.getItemRetrieveType() == 2;
      boolean isFavorite = mFlags.getItemRetrieveType() == 3;

      mFlags.setIsSearch(isSearch);
      mFlags.setIsHistory(isHistory);
      mFlags.setIsFavorite(isFavorite);
      
      mFlags.dumpFlags(TAG);
      mFlagClone = new ControlFlag(mFlags);
   }
   
   
   private void handleStartCommand(int command, Intent intent){
      Log.d(TAG, "handleStartCommand() "+command);
      Bundle extras = intent.getExtras();
      switch(command){
      case MediaHelper.CMD_INIT:
         Log.i(TAG, "CMD_INIT");
         // An init intent without "item_index" is ignored, and no list is built.
         if (extras.containsKey("item_index")){
            initParameters(extras);
            createPlayList(mFlags);
            mInitIntentClone = new Intent(intent);            
         }         
         break;
         
      // Goes back one row from the cursor's position without updating the stored play position.
      // From row 0 it asks for -1, so open logs a failure, but play is still sent.
      case MediaHelper.CMD_PREV:
         stop();
         open(mMediaCursor.getPosition()-1);
         play();
         break;
         
      // The stored play position is set even when open fails. With linear mode at the last of 5
      // items it becomes 5.
      case MediaHelper.CMD_NEXT:
         int playMode = mFlags.getPlayMode();
         int currentPlayPos = mMediaCursor.getPosition();
         int totalPlayList = mMediaCursor.getCount();
         
         int nextPlay = MediaHelper.getNextPlayPosition(playMode, currentPlayPos, totalPlayList);         
         stop();
         open(nextPlay);
         play();
         mFlags.setCurrentPlayPos(nextPlay);
         break;
         
      case MediaHelper.CMD_OPEN:
         if (extras.containsKey("item_index")){
            int newPos = extras.getInt("item_index");
            // Example: current 2, request 9 in a 5-item list. moveToPosition fails, the position
            // stays 2, and item 2 is reopened.
            if (newPos != mFlags.getCurrentPlayPos()){
               if (mMediaCursor.moveToPosition(newPos))
                  mFlags.setCurrentPlayPos(newPos);
            }
            Log.i(TAG, "Request opening " + newPos + " -> results opening " +mFlags.getCurrentPlayPos());
         }
         stop();
         open(mFlags.getCurrentPlayPos());
         play();
         
         break;
         

      case MediaHelper.CMD_AGENT_PILOT:
         if (extras.containsKey("agent_auto")){
            boolean isAuto = extras.getBoolean("agent_auto");
            mFlags.setAgentAutoPilot(isAuto);
         }
         
         // Polling restarts only if the renderer has already reported that it is playing.
         if (mFlags.isAgentAutoPilot() && isRemoteRenderPlaying())
            mAVPositionUpdater.executeLatter();

         mFlagClone = new ControlFlag(mFlags);
         Log.i(TAG, "CMD_AGENT_PILOT:"+ mFlags.isAgentAutoPilot());
         break;
         
      case MediaHelper.CMD_PAUSE:
         pause();
         break;
         
      case MediaHelper.CMD_PLAY:
         play();
         if (mFlags.isAgentAutoPilot() && isRemoteRenderPlaying())
            mAVPositionUpdater.executeLatter();
         break;

      case MediaHelper.CMD_VOLUME_UP:
      case MediaHelper.CMD_VOLUME_DOWN:
         break;

      case MediaHelper.CMD_TERMINATE:
         Log.i(TAG, "CMD_TERMINATE");
         // stopSelf does not end the service at once, so the terminating flag makes intents
         // already queued to this instance stop it instead of running.
         stop();
         stopSelf();
         mIsTerminating = true;
         break;
         
      default:
         Log.w(TAG, "unknown Command: " + command);
         break;
      }

   }
    
   private void createPlayList(ControlFlag flags){
      createPlayList(
            flags.getDeviceUUID(), 
            flags.getParentContainer(), 
            flags.getCurrentPlayPos(), 
            flags.isHistory(),
            flags.getSelectedItemPath(),
            flags.isSearch(), 
            flags.getSearchCriteria(), 
            flags.getSourcePath(), 
            flags.isFavorite()
            );

   }
   
   /**
    * Mime type and sort type come from mFlags, not from the arguments, so initParameters must run
    * before this.
    */
   private void createPlayList(String DeviceUUID, String ParentContainer, int scrollTo, boolean isHistory,
         String selectedItemPath, boolean isSearch, String searchCriteria, String sourcePath, boolean isFavorite){
      if (Util.isAvailable(mMediaCursor))
         mMediaCursor.close();
      mMediaCursor = MediaHelper.getPlayListCursor(DeviceUUID, ParentContainer, scrollTo, isHistory, 
          selectedItemPath, mFlags.getMimeType(),
          isSearch, searchCriteria, sourcePath, isFavorite, mFlags.getSortType());
      
      if (Util.isAvailable(mMediaCursor)){
         int cursorCount= mMediaCursor.getCount();
         int cursorPos = mMediaCursor.getPosition();
         Log.i(TAG, "MediaCursor count:" + cursorCount + ", pos:" + cursorPos);      
      } else {
         stopSelf();
         Log.w(TAG, "Can Not get Media cursor for play list, terminate.");
      }
      
      
      
   }
   
   /**
    * The notification title is the renderer's device name when DataManager knows the render UUID,
    * and a string resource otherwise. The ongoing layout is used only while the renderer reports
    * that it is playing.
    */
   private void launchNotification(){
      String title = getString(R.string.remote_play);
      
      ContentValues[] contentValue = DataManager.instance().queryDeviceByUUID(mFlags.getRenderUUID());
      if (Util.isAvailable(contentValue)){
         title = contentValue[0].getAsString("device_name");
      }
      
      int layout = R.layout.play_control_remote_info;
      if (isRemoteRenderPlaying()){
         layout = R.layout.play_control_remote_info_ongoing; 
      }

      Intent intent = new Intent(this, MainActivity.class);
      intent.putExtra("extra_switch_function", 2);
      intent.putExtra("extra_launch_reason", 999);
      
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
      appUtil.createPlayPanelNotification(this, 
       "", 
       mPlayingTitle,
       title, 
       R.drawable.allplay_launcher,
       layout,
       intent, mPlayingNotificationID, false);

   }
   
   private void cancelNotification(){
      appUtil.cancelPlayPanelNotification(this, mPlayingNotificationID);
      
   }
   
   /**
    * Opening needs the cursor on the target row, because sendMediaRenderOPENfromCuror reads the
    * item from the cursor at that row. On success the title is cached for notifications.
    */
   private boolean open(int cursorPosition){
      boolean opened = false;
      
      if(Util.isAvailable(mMediaCursor) && mMediaCursor.moveToPosition(cursorPosition)){
         mPlayingTitle = mMediaCursor.getString(mMediaCursor.getColumnIndex("title"));
         String remindText = getString(R.string.remote_play) + " " + mPlayingTitle;
         UpnpHelper.sendMediaRenderOPENfromCuror(this, mFlags.getDeviceUUID(), mFlags.getRenderUUID(), mMediaCursor);
         appUtil.toastMessageShort(this, remindText);
         launchNotification();
         opened = true;
         
      } else {
         Log.w(TAG, "Open fail, Can Not move cursor to " + cursorPosition);
         opened = false;
      }
      
      return opened;
   }
   
   private void play(){
      if (mFlags !=  null)
         UpnpHelper.sendAVPlay(this, mFlags.getDeviceUUID(), mFlags.getRenderUUID());      
   }
   
   /**
    * pause and stop both remove the notification. It returns on the next open or when the renderer
    * reports play.
    */
   private void pause(){
      if (mFlags !=  null)
         UpnpHelper.sendAVPause(this, mFlags.getDeviceUUID(), mFlags.getRenderUUID());      
      cancelNotification();
   }

   
   private void stop(){
      if (mFlags !=  null)
         UpnpHelper.sendAVStop(this, mFlags.getDeviceUUID(), mFlags.getRenderUUID());
      cancelNotification();
   }
   
   private void getAVPosition(){
      if (mFlags !=  null)
         UpnpHelper.getAVPosition(this, mFlags.getRenderUUID());      
   }
   
   public void onRemoteMediaPlay(){
      Log.i(TAG, "remote media Play");
      mIsRemoteRenderPlaying = true;
      launchNotification();
   }
   
   public void onRemoteMediaPause(){
      Log.i(TAG, "remote media Pause");
      mIsRemoteRenderPlaying = false;
   }

   public void onRemoteMediaStop(){
      Log.i(TAG, "remote media Stop");
      mIsRemoteRenderPlaying = false;
   }

   public void onRemoteMediaVolumeChange(int volume){
      Log.i(TAG, "remote media Volume Changed " + volume);
   }
   
   /**
    * Example: position 30, duration 200, renderer playing and the tracker under its threshold, so
    * the report is only counted. Position 200 of 200 is not ongoing, so it takes the end branch.
    * Position 0 and duration 0 also take the end branch, but isStreamingMedia is false, so auto
    * pilot does nothing.
    */
   public void onRemoteMediaPositionUpdate(long position, long duration){
      Log.i(TAG, "onRemoteMediaPositionUpdate(), position:" + position 
            + ", duration" + duration + ", isAutoPilot:" + mFlags.isAgentAutoPilot());
      
      boolean isStreamingMedia = 0 <= position && 0 < duration;
      boolean isOngoing = position < duration ? true : false; 
      Log.v(TAG, " isOngoing:" + isOngoing + ", isStreamingMedia:" + isStreamingMedia);
      
      // While the media is still playing and under the tracker's threshold, the position is only
      // counted. A report for media that has not ended while the renderer is not playing is
      // ignored. Anything else is handled as the end of the media and may trigger the next item.
      if (isOngoing && isRemoteRenderPlaying() && mAVTracker.isWaitingUnderThreshold()){
         mAVTracker.countZeroOrReset(position);
         
      } else if (isOngoing && !isRemoteRenderPlaying()){
         Log.i(TAG, "AV position reported while renderer not playing, ignored");

      } else {
         Log.i(TAG, "AV position reached end");
         mAVTracker.resetZeroCounter();

         if (mFlags.isAgentAutoPilot())
            onAutoPilotWatch(isStreamingMedia);
      }
      // Each report schedules the next poll. Polling stops once the renderer is no longer playing
      // or auto pilot is turned off.
      if (isRemoteRenderPlaying() && mFlags.isAgentAutoPilot())
         mAVPositionUpdater.executeLatter();
   }

   /**
    * Advances only when the list has more than one item and the next index is inside it. In linear
    * mode at the last item the next index equals the count, so playback stops there.
    */
   private void onAutoPilotWatch(boolean isStreamingMedia){
      Log.i(TAG, "onAutoPilotWatch() isStreamingMedia:" + isStreamingMedia);
      if (isStreamingMedia == false)
         return;
      
      int mediaCount = mMediaCursor.getCount();
      int currentMediaPos = mMediaCursor.getPosition();
      int nextMediaPos = MediaHelper.getNextPlayPosition(mFlags.getPlayMode(), currentMediaPos, mediaCount);
      Log.v(TAG, "Media Total:" + mediaCount + ", current:" + currentMediaPos + ", next:" + nextMediaPos);
      
      if (1 < mediaCount && nextMediaPos < mediaCount){
         stop();
         open(nextMediaPos);
         play();
         mFlags.setCurrentPlayPos(nextMediaPos);
         Log.i(TAG, "AgentAutoPilot play next " + nextMediaPos);         
      }
      mFlagClone = new ControlFlag(mFlags);
   }
   
   @Override
   public void setBitmap(ImageView b, Bitmap bmp, int image_id, int layout_id) {
      // Not used here
   }

   /**
    * Called by the DelayTask. Job id 1 is the position poll, and other ids do nothing.
    */
   @Override
   public void doJob(int jobId) {
      Log.d(TAG, "doJob() for " + jobId);
      switch(jobId){
      case 1:
         getAVPosition();
         break;
      }
   }   
}
