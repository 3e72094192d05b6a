/*
 * Static helpers that send commands to the MediaPlayAgent service, pick the next play position for
 * a play mode, and build the play-list cursor the agent plays from. Each remote method builds an
 * explicit intent for MediaPlayAgent with action ACTION_FILTER, an "intent_cmd" code and any
 * extras that command needs, and delivers it with startService. The agent reads these extras in
 * onStartCommand. Until remoteAgentStart has given the agent a play list, the agent acts only on
 * init, play, pause and terminate and stops itself on any other command. The agent calls
 * getNextPlayPosition and getPlayListCursor itself when it advances or builds its list.
 */
package mk.app.service.upnp.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import mk.app.service.upnp.data.DataManager;
import mk.app.service.util.StringHelper;

public class MediaHelper {
   final static private String TAG = MediaHelper.class.getSimpleName();
   
   /**
    * Command codes carried in the "intent_cmd" extra and switched on in
    * MediaPlayAgent.handleStartCommand.
    */
   public final static int CMD_INIT=0;
   public final static int CMD_RESTORE_PLAYER=1;
   public final static int CMD_NEXT=2;
   public final static int CMD_PREV=3;
   public final static int CMD_PAUSE=4;
   public final static int CMD_PLAY=5;
   public final static int CMD_VOLUME_UP=6;
   public final static int CMD_VOLUME_DOWN=7;
   public final static int CMD_OPEN=8;
   public final static int CMD_AGENT_PILOT=9;
   public final static int CMD_TERMINATE=30;

   /**
    * Play modes stored in the "play_mode" extra and read by getNextPlayPosition.
    */
   final static public int MODE_LINEAR=0;
   final static public int MODE_REPEAT=1;
   final static public int MODE_SHUFFLE=2;
   
   
   /**
    * Sends CMD_INIT with everything needed to build the play list. "item_index" is always set
    * here, and the agent builds the list only when that key is present. ItemRetrieveType 1, 2 and
    * 3 select search, history and favorites; any other value means folder browsing.
    */
   static public void remoteAgentStart(Context context, String DeviceUUID, String RenderUUID,
       String ParentContainerId, String fromSearchCriteria, String mimeType,
         int ItemIndex, int sortType, int ItemRetrieveType, int playMode){
      
      Intent agent = new Intent (context, MediaPlayAgent.class);
      agent.setAction(MediaPlayAgent.ACTION_FILTER);
      agent.putExtra("intent_cmd", CMD_INIT);
      agent.putExtra("device_uuid", DeviceUUID);
      agent.putExtra("render_uuid", RenderUUID);
      agent.putExtra("parent_container_id", ParentContainerId);
      agent.putExtra("search_criteria", fromSearchCriteria);
      agent.putExtra("request_mime_type", mimeType);
      agent.putExtra("item_index", ItemIndex);
      agent.putExtra("sort_type", sortType);
      agent.putExtra("item_retrieve", ItemRetrieveType);
      agent.putExtra("play_mode", playMode);
      
      context.startService(agent);
   }
   
   /**
    * After CMD_TERMINATE the agent stops the renderer, stops itself and drops any later intent
    * that reaches the same instance.
    */
   static public void remoteAgentEnd(Context context){
      Intent agent = new Intent (context, MediaPlayAgent.class);
      agent.setAction(MediaPlayAgent.ACTION_FILTER);
      agent.putExtra("intent_cmd", CMD_TERMINATE);
      context.startService(agent);      
   }
   /**
    * Turns auto-advance on or off. When it is on and the renderer is playing, the agent schedules
    * another position poll.
    */
   static public void remoteAgentAuto(Context context, boolean isAuto){
      Intent agent = new Intent (context, MediaPlayAgent.class);
      agent.setAction(MediaPlayAgent.ACTION_FILTER);
      agent.putExtra("intent_cmd", CMD_AGENT_PILOT);
      agent.putExtra("agent_auto", isAuto);
      context.startService(agent);            
   }
   
   /**
    * The agent moves to pos only if the cursor accepts it. Otherwise it reopens the item at its
    * current play position.
    */
   static public void remoteOpen(Context context, int pos){
      Intent agent = new Intent (context, MediaPlayAgent.class);
      agent.setAction(MediaPlayAgent.ACTION_FILTER);
      agent.putExtra("intent_cmd", CMD_OPEN);
      agent.putExtra("item_index", pos);
      context.startService(agent);            
   }

   static public void remotePlay(Context context){
      Intent agent = new Intent (context, MediaPlayAgent.class);
      agent.setAction(MediaPlayAgent.ACTION_FILTER);
      agent.putExtra("intent_cmd", CMD_PLAY);
      context.startService(agent);
   }

   static public void remotePause(Context context){
      Intent agent = new Intent (context, MediaPlayAgent.class);
      agent.setAction(MediaPlayAgent.ACTION_FILTER);
      agent.putExtra("intent_cmd", CMD_PAUSE);
      context.startService(agent);
   }
   
   /**
    * Returns the index to play after currentPlayPos. Linear does not wrap: at 4 of 5 it returns 5,
    * which is past the end, and the agent's auto-advance then stops. Repeat wraps, so (4+1)%5
    * gives 0; a totalPlayList of 0 throws ArithmeticException. Shuffle gives any index in [0,
    * total), including the current one. An unknown mode returns currentPlayPos unchanged.
    */
   static public int getNextPlayPosition(int playMode, int currentPlayPos, int totalPlayList){
      int nextPlay = currentPlayPos;
      
      switch(playMode){
      case MODE_LINEAR:
         nextPlay = currentPlayPos+ 1;
         break;
         
      case MODE_REPEAT:
         nextPlay = (currentPlayPos + 1) % totalPlayList; 
         break;
         
      case MODE_SHUFFLE:
         // With totalPlayList 0 the dice is always 0.
         int dice = (int) (Math.random() * totalPlayList);
         String timeStr = String.valueOf(System.currentTimeMillis());
         // shake is the last decimal digit of the epoch milliseconds, so 0 to 9 extra draws. Each
         // draw is independent and uniform, so the final value is still one uniform pick.
         int shake = Integer.parseInt(timeStr.substring(timeStr.length()-1, timeStr.length()));

         /* re-roll as many times as the last digit of the current time */
         for (int idx=0; idx < shake; idx++)
            dice = (int) (Math.random() * totalPlayList);
         Log.d(TAG, "Shuffle, dice " + shake);
         
         nextPlay = dice;
         break;
      }
      
      return nextPlay;
   }
   
   /**
    * Picks the list source in a fixed order: history, then search, then favorites, then folder
    * browsing. mimeType narrows history and favorites only when StringHelper.isAvailable accepts
    * it. sortingType is passed only to the search and folder queries, and sourcePath is only
    * logged. Returns null when DataManager gives no cursor.
    */
   static public Cursor getPlayListCursor(
         final String deviceUUID, final String parentContainer, int startPos, boolean isHistory,
         final String selectedItemPath, 
         final String mimeType,
         final boolean isSearch, final String searchCriteria, final String sourcePath, boolean isFavorite, int sortingType){
      
      Log.d(TAG, String.format("getPlayListCursor() Device:%s, folder:%s, startPos:%d, isHistory:%s, selectedPath:%s", 
            deviceUUID, parentContainer, startPos, isHistory, selectedItemPath));
      Log.d(TAG, String.format("getPlayListCursor() isSearch:%s, searchCriteria:%s, sourcePath:%s, mimeType:%s", 
            isSearch, searchCriteria, sourcePath, mimeType));
      
      DataManager DB = DataManager.instance();
      Cursor cursor = null;
      if (isHistory){ // history
         if (StringHelper.isAvailable(mimeType)){
            cursor = DB.fetchHistoryPlayCursorForMediaType(mimeType);
         } else {
            cursor = DB.fetchItemPlayHistoryCursor();
         }
      } else if (isSearch){
         cursor = DB.fetchItemCursorFromSearchFound(deviceUUID, searchCriteria, sortingType);
         
      } else if (isFavorite) { // favorite
         if (StringHelper.isAvailable(mimeType)){
            cursor = DB.fetchFavoriteCursorForMediaType(mimeType);
         } else {
            cursor = DB.fetchItemFavoriteCursor();
         }
         
      } else { // folder browsing  
         cursor = DB.fetchItemCursorFromParentContainer(deviceUUID, parentContainer, sortingType);
      }

      if (cursor != null){
         // For history, search or favorites with a selected path, the cursor is placed by URL and
         // startPos is ignored. Otherwise it goes to startPos. An out-of-range startPos makes
         // Android's moveToPosition return false and leaves the cursor at -1 or at count.
         if ((isHistory || isSearch || isFavorite) && selectedItemPath != null){
            DB.moveCursorToPosByURL(cursor, selectedItemPath);
         } else {
            cursor.moveToPosition(startPos);
         }
         Log.i(TAG, "Set current position."  
               + " cursor.count:" + cursor.getCount() + ", pos:" + cursor.getPosition());

      } else {
         Log.w(TAG, "Can Not get cursor for play list, terminate.");
         
      }
      
      return cursor;
   }
   
}
