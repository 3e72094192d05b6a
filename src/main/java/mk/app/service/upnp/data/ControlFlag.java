/*
 * Holds the state behind a browse or playback session: device and renderer ids, the container,
 * search and item path in use, the play position and mode, and flags for where the list came from.
 * An instance starts empty, is read from a Bundle by fixed keys, or is copied from another
 * instance. Setters return the same object so calls can be chained, and two methods write the
 * fields to the log.
 */
package mk.app.service.upnp.data;

import android.os.Bundle;
import android.util.Log;

import mk.app.service.upnp.MainModel;

public class ControlFlag {
	/**
	 * Tag for dumpControlFlags; dumpFlags takes its own tag as a parameter.
	 */
	private final String TAG = ControlFlag.class.getSimpleName();
	private int SortType = 0; // Default Seq.
	private int CurrentPlayPos =0 ;
	/**
	 * Starts as an empty string, not null, and is neither read from the Bundle nor copied by the
	 * copy constructor.
	 */
	private String CurrentPlayTitle ="";
	private int PlayMode = 0 ; // Initial Mode
	private String DeviceUUID;
	private String RenderUUID;
	private String ParentContainer;
	private String SearchCriteria;
	private String SearchKeywords;
	private String MimeType;
	private String SelectedItemPath;
	private String SourcePath;
	private boolean IsHistory = false;
	private boolean IsSearch = false;
	private boolean IsFavorite = false;
	private boolean IsRestore = false;
	/**
	 * Has no setter, so it changes only through the Bundle or the copy constructor.
	 */
	private int ItemRetrieveType;
	/**
	 * These three runtime flags are not restored or copied, so every new instance starts with them
	 * false.
	 */
	private boolean isItemReachEnd = false;
	private boolean isItemLoading = false;
	private boolean isDeviceAudioPlaying = false;
	private boolean isAgentAutoPilot = false;
	private int PlaySourceType;
	
	/**
	 * All strings stay null and all numbers 0 until set.
	 */
	public ControlFlag() {};
	public ControlFlag(Bundle restoreData){
		retrieveControlFlags(restoreData);
	}

	/**
	 * Copies every field except CurrentPlayTitle and the three runtime flags; it assigns
	 * RenderUUID directly, so unlike setRenderUUID it does not notify MainModel.
	 */
	public ControlFlag(ControlFlag oldFlag) {

		DeviceUUID = oldFlag.getDeviceUUID();
		RenderUUID = oldFlag.getRenderUUID();
		ParentContainer = oldFlag.getParentContainer();
		SearchCriteria = oldFlag.getSearchCriteria();
		SearchKeywords = oldFlag.getSearchKeywords();
		MimeType = oldFlag.getMimeType();
		
		SortType = oldFlag.getSortType();
		CurrentPlayPos = oldFlag.getCurrentPlayPos();
		SelectedItemPath  = oldFlag.getSelectedItemPath();
		IsHistory = oldFlag.isHistory();
		IsSearch = oldFlag.isSearch();
		IsFavorite = oldFlag.isFavorite();
		SourcePath = oldFlag.getSourcePath();
		PlayMode = oldFlag.getPlayMode();
		IsRestore = oldFlag.isRestore();
		ItemRetrieveType = oldFlag.getItemRetrieveType(); 
		isAgentAutoPilot = oldFlag.isAgentAutoPilot();
		PlaySourceType = oldFlag.getPlaySourceType(); 
	}


	/**
	 * restoreData must not be null, or the first getString throws. Missing keys fall back to the
	 * Bundle defaults: null for strings, 0 for ints and false for booleans, so a Bundle holding
	 * only "device_uuid" leaves every other field null, 0 or false.
	 */
	private void retrieveControlFlags(Bundle restoreData) {
		Bundle b = restoreData;
		DeviceUUID = b.getString("device_uuid");
		RenderUUID = b.getString("render_uuid");
		ParentContainer = b.getString("parent_container_id");
		SearchCriteria = b.getString("search_criteria");
		MimeType = b.getString("request_mime_type");
		SearchKeywords = b.getString("search_keywords");
		SortType = b.getInt("sort_type");
		// The stored keys do not match the field names: "item_index" feeds CurrentPlayPos,
		// "item_path" SelectedItemPath and "item_source" SourcePath.
		CurrentPlayPos = b.getInt("item_index");
		SelectedItemPath = b.getString("item_path");
		IsHistory = b.getBoolean("from_history", false);
		IsSearch = b.getBoolean("from_search", false);
		IsFavorite = b.getBoolean("from_favorite", false);
		SourcePath = b.getString("item_source");
		PlayMode = b.getInt("play_mode", 0);
		IsRestore = b.getBoolean("restore_player", false);
		ItemRetrieveType = b.getInt("item_retrieve", 0);
		isAgentAutoPilot = b.getBoolean("agent_auto");
		PlaySourceType = b.getInt("play_source_type");
	}

	public String getDeviceUUID() {
		return DeviceUUID;
	}
	public String getRenderUUID() {
		return RenderUUID;
	}

	public String getSearchCriteria() {
		return SearchCriteria;
	}

	public String getSearchKeywords() {
		return SearchKeywords;
	}
	
	public String getParentContainer() {
		return ParentContainer;
	}
	
	public String getSelectedItemPath() {
		return SelectedItemPath;
	}
	
	public String getMimeType() {
		return MimeType;
	}
	
	public String getSourcePath() {
		return SourcePath;
	}
	
	public int getSortType() {
		return SortType;
	}
	
	public int getCurrentPlayPos() {
		return CurrentPlayPos;
	}

	public int getPlayMode() {
		return PlayMode;
	}
	
	public boolean isHistory() {
		return IsHistory;
	}
	
	public boolean isSearch() {
		return IsSearch;
	}
	
	public boolean isFavorite() {
		return IsFavorite;
	}
	
	public ControlFlag setIsHistory(boolean History) {
		IsHistory = History;
		return this;
	}
	
	public ControlFlag setIsSearch(boolean Search) {
		IsSearch = Search;
		return this;
	}
	public ControlFlag setIsFavorite(boolean Favorite) {
		IsFavorite = Favorite;
		return this;
	}
	
	public boolean isRestore() {
		return IsRestore;
	}
	
	public int getItemRetrieveType(){
		return ItemRetrieveType;
	}
	
	public ControlFlag setCurrentPlayPos(int Pos) {
		CurrentPlayPos = Pos ;
		return this;
	}
	
	/**
	 * Besides storing the id, this passes it to MainModel, so the model's renderer follows this
	 * flag; paths that set RenderUUID directly skip that step.
	 */
	public ControlFlag setRenderUUID(String renderUUID){
		this.RenderUUID=renderUUID;
		MainModel.instance().setMediaRender(RenderUUID);
		return this;
	}
	
	public ControlFlag setSelectedItemPath(String location){
		this.SelectedItemPath=location;
		return this;
	}
	
	public ControlFlag setPlayMode(int ModeCode){
		PlayMode = ModeCode;
		return this;
	}
	
	/**
	 * True only on an exact match, for example PlayMode 2 against ModeCode 2.
	 */
	public boolean isPlayModeMatch(int ModeCode){
		return getPlayMode()==ModeCode;
	}
	public ControlFlag setItemLoading(boolean status){
		this.isItemLoading = status;
		return this;
	}
	public ControlFlag setItemReachEnd(boolean status){
		this.isItemReachEnd = status;
		return this;
	}
	
	public ControlFlag setDeviceAudioPlaying(boolean status){
		this.isDeviceAudioPlaying = status;
		return this;
	}
	
	public boolean isItemReachEnd(){
		return this.isItemReachEnd ;
	}
	public boolean isItemLoading(){
		return this.isItemLoading;
	}
	public boolean isDeviceAudioPlaying(){
		return this.isDeviceAudioPlaying;
	}
	
	public boolean isAgentAutoPilot() {
		return isAgentAutoPilot;
	}
	public ControlFlag setAgentAutoPilot(boolean agentAutopilot) {
		this.isAgentAutoPilot = agentAutopilot;
		return this;
	}
	public int getPlaySourceType() {
		return PlaySourceType;
	}
	public ControlFlag setDeviceUUID(String deviceUUID) {
		this.DeviceUUID = deviceUUID;
		return this;
	}
	public ControlFlag setSearchCriteria(String criteria) {
		this.SearchCriteria = criteria;
		return this;
	}
	public ControlFlag setSearchKeywords(String keywords) {
		this.SearchKeywords = keywords;
		return this;
	}
	public ControlFlag setParentContainer(String container) {
		this.ParentContainer = container;
		return this;
	}
	public ControlFlag setMimeType(String mimeType) {
		this.MimeType = mimeType;
		return this;
	}
	public ControlFlag setSourcePath(String sourcePath) {
		this.SourcePath=sourcePath;
		return this;
	}
	public ControlFlag setPlaySourceType(int playSourceType) {
		this.PlaySourceType = playSourceType;
		return this;
	}
	public ControlFlag setSortType(int sortType) {
		this.SortType = sortType;
		return this;
	}
	public ControlFlag setCurrentPlayTitle(String pTitle) {
		CurrentPlayTitle = pTitle;
		return this;
	}
	public String getCurrentPlayTitle() {
		return CurrentPlayTitle;
	}
	
	/**
	 * Writes two entries under the class tag, one at info and one at debug level; null strings
	 * print as "null", and the second line lists CurrentPlayPos through %d.
	 */
	public void dumpControlFlags() {
		Log.i(TAG, String.format("Flags ->  \n__Restored:%s \n__Device:%s \n__Render:%s, \n__SearchCriteria:%s, \n__ParentContainer:%s, \n__SelectedItemPath:%s",
				IsRestore,
				DeviceUUID, 
				RenderUUID, 
				SearchCriteria, 
				ParentContainer, 
				SelectedItemPath 
				));
    	Log.d(TAG, String.format("createPlayList() Device:%s ParentContainer:%s, CurrentPlayPos:%d, isFavorite:%s, isHistory:%s, firstPath:%s, isSearch:%s, criteria:%s, sourcePath:%s",
    			DeviceUUID,
    			ParentContainer,
    			CurrentPlayPos,
    			IsFavorite,
    			IsHistory,
    			SelectedItemPath,
    			IsSearch,
    			SearchCriteria,
    			SourcePath));
	}
	
	/**
	 * The parameter shadows the field, so entries go under the caller's tag at verbose level. The
	 * text covers every field the copy constructor copies, but not the title or the runtime flags.
	 */
	public void dumpFlags(String TAG){
		Log.v(TAG, "dumpFlags:");
		// Built up first and logged once at the end, so all fields appear in a single log entry.
		String dumpText="";
		dumpText+="\n  DeviceUUID:"+this.getDeviceUUID();
		dumpText+="\n  RenderUUID:"+this.getRenderUUID();
		dumpText+="\n  ParentContainer:"+this.getParentContainer();
		dumpText+="\n  SearchCriteria:"+this.getSearchCriteria();
		dumpText+="\n  SearchKeywords:"+this.getSearchKeywords();
		dumpText+="\n  MimeType:"+this.getMimeType();
		dumpText+="\n  SortType:"+this.getSortType();
		dumpText+="\n  CurrentPlayPos:"+this.getCurrentPlayPos();
		dumpText+="\n  SelectedItemPath:"+this.getSelectedItemPath();
		dumpText+="\n  IsHistory:"+IsHistory;
		dumpText+="\n  IsSearch:"+IsSearch;
		dumpText+="\n  IsFavorite:"+IsFavorite;
		dumpText+="\n  SourcePath:"+this.getSourcePath();
		dumpText+="\n  PlayMode:"+this.getPlayMode();
		dumpText+="\n  IsRestore:"+IsRestore;
		dumpText+="\n  ItemRetrieveType:"+ItemRetrieveType;
		dumpText+="\n  isAgentAutoPilot:"+isAgentAutoPilot;
		dumpText+="\n  PlaySourceType:"+PlaySourceType;
		Log.v(TAG, dumpText);
	}
	
}
