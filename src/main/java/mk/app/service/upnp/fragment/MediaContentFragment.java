/*
 * Shows the contents of a media server's containers in a grid or a list, and drives browsing,
 * paged loading, keyword search and playback from that listing. Browse and search requests go out
 * through UpnpHelper. Their replies come back as broadcasts, are dispatched by message code in
 * onBroadcastReceiveUpdate, and end in updateContentItem or updateContentItemFromSearch, which
 * rebuild a cursor over the rows stored in DataManager. A stack of container ids records the
 * forward path, so the back action can return one level at a time. When both the search criteria
 * and the keywords are set, refreshes, paging and playback work from the search listing instead of
 * the folder listing.
 */
package mk.app.service.upnp.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Stack;

import mk.app.service.upnp.AnalysisHelper;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.MainModel;
import mk.app.service.upnp.R;
import mk.app.service.upnp.adapter.ContentItemAdapter;
import mk.app.service.upnp.config.Define;
import mk.app.service.upnp.data.ControlFlag;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.data.Item;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;
import mk.app.service.util.StringHelper;
import mk.app.service.util.SysUtil;
import mk.app.service.util.Util;
import mk.app.service.util.ViewHelper;

/**
 * Media content managing fragment, mainly for media content browsing and
 * searching, playing action.
 */
public class MediaContentFragment extends AllPlayAppFragment {

    private final String TAG = MediaContentFragment.class.getSimpleName();

    /**
     * For caching and reflecting current visiting media server's container
     * object id
     */
    private Stack<String> mPathStack = new Stack<String>();

    private ContentDisplayControlViewHolder mDisplayControlPanel;

    private ListView mItemList;

    private GridView mItemGrid;

    /**
     * Cursor shared with the active adapter and owned by this fragment. It is closed each time it
     * is replaced and again in releaseResources, so an adapter must never outlive it.
     */
    private Cursor mItemCursor;

    /**
     * Its visibility also acts as the request-in-flight flag that the scroll listener reads. While
     * it is visible no further page is requested, until a reply hides it through event 21.
     */
    private View mBrowsingProgress;

    private TextView mCurrentPath;

    private TextView mContentSource;

    private View mSearchButton;

    /**
     * 1 marks a forward browse into a container, 0 a next-page request and -1 a back step. Only 1
     * lets a browse reply push the container being left onto mPathStack.
     */
    private int mBrowseDirection = 1;

    /**
     * Becomes true once a browse reply returns fewer than Define.BROWSE_AMOUNT items, and while a
     * search is running. It stops the scroll listener from requesting more browse pages.
     */
    private boolean mBrowsingItemsEnd = true;

    /**
     * Holds the browse end flag as it was when the last search started, so that an empty search
     * result can restore it.
     */
    private boolean mBrowsingItemsEndBeforeSearch = true;

    /**
     * True when no further search page should be requested: no search is active, the last page was
     * short, or a reply carried an outdated request id.
     */
    private boolean mSearchingItemsEnd = true;

    /**
     * Selects which of the two adapter views is active. Both are inflated, but only one is visible
     * and wired to the paging listener at a time.
     */
    private boolean mUsingGridView = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        mMainLayout = inflater.inflate(R.layout.media_content_fragment,
                container, false);
        mContext = this.getActivity();
        return mMainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);

        // Order matters: initView binds the grid and the list, which getActiveContentView and
        // refreshContentItem read, so it must run before any refresh of the listing.
        initController();
        initData();
        initView();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
        super.onStop();
        // The check is needed because Stack.peek throws EmptyStackException on an empty stack.
        if (!mPathStack.isEmpty())
            Log.w(TAG, "-> PathStack.peek " + mPathStack.peek());
        Log.w(TAG, " -> VisitObjectId " + getVisitObjectId());

        // Hiding the bar also clears the in-flight marker, so paging is not left blocked when the
        // fragment comes back.
        ViewHelper.setViewVisibility(mBrowsingProgress, View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilds the listing from the rows already stored in DataManager each time the fragment
        // starts, without sending a new request.
        refreshContentItem();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.getActiveContentView().invalidate();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();

        // Detaches both adapters and closes the shared cursor.
        releaseResources();
    }

    @Override
    public void onDetach() {
        Log.i(TAG, "onDetach()");
        super.onDetach();
        // Thumbnails held in memory are dropped once the fragment leaves its activity.
        CacheManager.instance().cleanBitmapMemoryCache();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);

        if (!mPathStack.isEmpty()) {
            // Only the top of the path stack is saved.
            outState.putString("extra_object_id", mPathStack.peek());
        }
    }

    @Override
    public void initController() {
        super.initController();
    }

    @Override
    public void initData() {
        super.initData();

        // A non-empty stack means this instance has already browsed at least one level. Its fields
        // are kept, and no new browse is started. Otherwise the server and the container come from
        // the arguments.
        boolean isRestored = !mPathStack.isEmpty() ? true : false;
        Log.i(TAG, "isRestored:" + isRestored);

        if (isRestored) {
            dumpControlVariables();
        } else {
            Bundle args = getArguments();
            if (args != null) {
                setSourceDevice(args.getString("extra_media_server"));
                setVisitObjectId(args.getString("extra_object_id"));
            }
            // Starts with no search active, so isFromSearchResult is false and the first reply is
            // handled as a browse.
            cleanSearchParameters();

            // The millisecond clock, cast to int, becomes the request tag that comes back in the
            // reply. The first page starts at offset 0 and asks for 50 items.
            String requestID = String.valueOf((int) System
                    .currentTimeMillis());
            int startOffset = 0;
            UpnpHelper.launchBrowseAction(getActivity(), mSourceDevice,
                    getVisitObjectId(), startOffset,
                    50, requestID);
        }
    }

    @Override
    public void initView() {
        super.initView();

        mItemList = (ListView) mMainLayout.findViewById(R.id.content_listview);
        mItemGrid = (GridView) mMainLayout.findViewById(R.id.content_gridview);

        mBrowsingProgress = mMainLayout
                .findViewById(R.id.browsing_progress_bar);

        mCurrentPath = (TextView) mMainLayout
                .findViewById(R.id.current_content_path);

        mContentSource = (TextView) mMainLayout
                .findViewById(R.id.content_item_source);

        mSearchButton = mMainLayout.findViewById(R.id.search_button_container);

        View contentListControl = mMainLayout
                .findViewById(R.id.content_list_control_container);
        // One listener serves all three panel buttons and tells them apart by view id.
        mDisplayControlPanel = new ContentDisplayControlViewHolder(
                contentListControl);

        mDisplayControlPanel.setListener(mOnContentItemControlClickListener);
        // Dims the render icon when no remote render is in use; event 6 updates it later.
        mDisplayControlPanel.setRenderSelectionEnable(isUsingRemoteRender());

        // Applies the grid or list choice, which also attaches the click, long-click and scroll
        // listeners to the active view.
        setContentView(mUsingGridView);

        refreshContentItem();
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        Log.i(TAG, "releaseResources()");
        if (mItemList != null) {
            mItemList.setAdapter(null);
        }
        if (mItemGrid != null) {
            mItemGrid.setAdapter(null);
        }
        // The adapters are detached first, so no view reads the cursor after it is closed.
        if (Util.isAvailable(mItemCursor))
            mItemCursor.close();

    }

    @Override
    public void onDataUpdated(int event, int id, Uri uri, String TAG) {
        super.onDataUpdated(event, id, uri, TAG);
        // Event 0 rebuilds the listing, 2 and 3 only redraw it, 6 updates the render icon, and 20
        // and 21 show or hide the progress bar that blocks paging.
        switch (event) {
            case 0:
                refreshContentItem();
                break;
            case 2:
            case 3:
                this.getActiveContentView().invalidate();
                break;
            case 6:
                mDisplayControlPanel.setRenderSelectionEnable(isUsingRemoteRender());
                break;
            case 20:
                ViewHelper.setViewVisibility(mBrowsingProgress, View.VISIBLE);
                break;
            case 21:
                ViewHelper.setViewVisibility(mBrowsingProgress, View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onBroadcastReceiveUpdate(Intent intent) {
        super.onBroadcastReceiveUpdate(intent);

        Bundle extras = intent.getExtras();

        // Dispatches on the message code in mTagContent: 13 is a browse reply, 14 a search reply,
        // 12 a server and render match, and 0 a loaded thumbnail.
        switch (mTagContent.message) {
            case 13:
                handleItemBrowse(extras, mTagContent);
                break;
            case 14:
                handleItemSearch(extras, mTagContent);
                break;
            case 12:
                onServerAndRenderMatched(extras);
                break;
            case 0:
                handleThumbnailLoaded(extras, mTagContent);
                break;
        }

    }

    /**
     * Handles a search reply. A reply whose request id differs from
     * UpnpHelper.getLatestRequestID() is dropped, and search paging ends. Otherwise the progress
     * bar is hidden, the paging flag is set from the page size, and the listing switches to the
     * search hits only when something was found.
     */
    private void handleItemSearch(Bundle extras, TagContent tagContent) {
        Log.d(TAG, "Searching Result,  found items " + tagContent.itemAmount);
        if (mSearchInputWindow != null && mSearchInputWindow.isShowing()) {
            mSearchInputWindow.dismiss();
        }

        // equalsIgnoreCase is called on the latest id, so a null tagContent.requestID simply
        // counts as outdated.
        boolean isScheduledReq = UpnpHelper.getLatestRequestID().equalsIgnoreCase(tagContent.requestID);
        if (!isScheduledReq) {
            Log.d(TAG, tagContent.requestID + " request has expired, skip");
            mSearchingItemsEnd = true;
        } else {
            onDataUpdated(21, 0, null, TAG);

            String searchDmsUUID = extras.getString("device_uuid");
            String searchObjID = extras.getString("container_id");

            // A page shorter than Define.SEARCH_AMOUNT marks the end, and the scroll listener
            // stops asking for more. A full page leaves search paging on.
            mSearchingItemsEnd = tagContent.itemAmount < Define.SEARCH_AMOUNT ? true : false; // for next page load
            String toastText = getString(R.string.search_no_found);

            // Search parameters are stored only when something was found. An empty result leaves
            // the current listing and parameters untouched, and a folder listing pages as before.
            if (tagContent.itemAmount > 0) {
                // The criteria and keywords are stored before the refresh, because
                // updateContentItemFromSearch queries with getSearchCriteria and shows
                // getSearchKeywords as the path label.
                setSearchCriteria(extras.getString("search_criteria"));
                setSearchKeywords(extras.getString("search_keyword"));
                updateContentItemFromSearch(searchDmsUUID, getSearchCriteria());
                toastText = getString(R.string.search_finish);
            } else if (!isFromSearchResult()) {
                // Nothing was found and no earlier search is shown, so the setBrowseItemEnd(true)
                // made when the search started is undone and browse paging can resume.
                setBrowseItemEnd(mBrowsingItemsEndBeforeSearch);
            }
            appUtil.toastMessageShort(getActivity(), toastText);
        }
    }

    /**
     * Handles a browse reply, which may be a new container, a next page or a back step. Partial
     * progress is ignored. At 100 it updates the end flag, the path stack and the visited
     * container, then rebuilds the listing from DataManager.
     */
    private void handleItemBrowse(Bundle extras, TagContent tagContent) {
        if (tagContent.progress < 100) {
            Log.v(TAG, "progress:" + tagContent.progress);
            return;
        }

        onDataUpdated(21, 0, null, TAG);

        // A short page means the container has no more children, so the scroll listener stops
        // paging it.
        setBrowseItemEnd(tagContent.itemAmount < Define.BROWSE_AMOUNT);

        boolean isEmpty = tagContent.itemAmount <= 0 ? true : false;
        String dmsUUID = extras.getString("device_uuid");
        String updatedVisitObjectId = extras.getString("container_id");

        String toastText = "";
        if (isBrowseForward()) {

            // Example: while visiting "0" the user opens "A" with direction 1. The reply for "A"
            // differs from "0", so "0" is pushed and the visit id becomes "A". A reply for the
            // same container, such as the first page after initData, pushes nothing.
            boolean isSame = updatedVisitObjectId.equals(getVisitObjectId());
            if (!isSame) { // avoid fetched duplicate data
                mPathStack.push(getVisitObjectId());
                Log.d(TAG, "PUSH Stack -> " + getVisitObjectId());
            }
        }
        if (!isEmpty) {
            setSourceDevice(dmsUUID);
            toastText = getString(R.string.browsing_items);
        } else {
            // An empty reply at the top level, with nothing to go back to, marks the device
            // through MainActivity.setDeviceStatus with status 1.
            if (mPathStack.isEmpty()) {
                ((MainActivity) getActivity()).setDeviceStatus(dmsUUID, 1);
            }
            toastText = getString(R.string.browsing_items_empty);
            // Any error text carried by the reply is appended to the toast.
            if (extras.containsKey("request_errors"))
                toastText += ", " + extras.getString("request_errors");
        }
        Log.d(TAG, String.format("VisitObjectId: current %s  ->  updated %s", getVisitObjectId(), updatedVisitObjectId));
        // The visit id takes the reply's container even when the reply is empty, so paging and the
        // back stack continue from there.
        setVisitObjectId(updatedVisitObjectId);

        // getSourceDevice is only replaced above when the reply had items, so an empty reply keeps
        // the earlier device.
        updateContentItem(getSourceDevice(), getVisitObjectId());
        SysUtil.toastMessageShort(this.getActivity(), toastText);
    }

    /**
     * For a thumbnail reply, requestID holds the adapter position and ItemUUID the image url. The
     * image is loaded into the currently active view for either item layout.
     */
    private void handleThumbnailLoaded(Bundle extras, TagContent content) {
        int layoutId = extras.getInt("RequestContentType");
        int pos = Integer.valueOf(content.requestID);
        String thumbnailUrl = extras.getString("ItemUUID");
        AdapterView container;
        switch (layoutId) {
            case R.layout.content_item_list_object:
                container = this.getActiveContentView();
                if (container != null)
                    loadAdapterViewVisibleImage(container, thumbnailUrl,
                            R.id.item_thumbnail_view, pos, TAG);
                break;
            case R.layout.content_item_list_objectlist:
                container = getActiveContentView();
                if (container != null)
                    loadAdapterViewVisibleImage(container, thumbnailUrl,
                            R.id.item_thumbnail_view, pos, TAG);
                break;
        }

    }

    /**
     * Rebuilds the active view from the stored children of objectID on dmsUUID. It disables the
     * view, swaps the cursor, cancels pending downloads and image loads, attaches a new adapter,
     * updates the source and path labels, then re-enables the view and restores the scroll
     * position.
     */
    private void updateContentItem(String dmsUUID, String objectID) {
        Log.d(TAG, "updateContentItem() dmsUUID:" + dmsUUID + ", objectID:" + objectID);
        ViewHelper.setViewVisibility(mBrowsingProgress, View.INVISIBLE);

        AdapterView ContentView = getActiveContentView();
        if (ContentView == null) {
            Log.w(TAG, "Can't get active content view");
            return;
        }

        int ItemLayout = getActiveContentViewItemLayout();
        // The first visible position is read before the swap and reapplied at the end, so loading
        // a next page keeps the user's place.
        int firstVisible = ContentView.getFirstVisiblePosition();

        ContentView.setEnabled(false);
        // The previous cursor is closed before it is replaced. The old adapter is detached a few
        // lines later, before the new one is attached, or alone when no rows are found.
        if (mItemCursor != null)
            mItemCursor.close();

        mItemCursor = DataManager.instance()
                .fetchItemCursorFromParentContainer(dmsUUID, objectID,
                        getContentSort());

        if (mItemCursor != null) {
            Log.d(TAG, " update Item cursor.count " + mItemCursor.getCount());

            // cancel thread before instance new task
            getMediaDownloader().dropAllRequests();
            getMediaDownloader().cancelAllRunningTasks();
            getImageLoadManager().dropAllRequest();
            getImageLoadManager().cancelAllRunningTasks();
            // The adapter receives the downloader and image loader, the device, and this fragment
            // as the callback that later calls setBitmap.
            ContentItemAdapter itemAdapter = new ContentItemAdapter(ItemLayout,
                    getActivity(), mItemCursor, getAdapterFromField(),
                    getAdapterToResId(), 0);
            itemAdapter.setMediaDownloader(getMediaDownloader());
            itemAdapter.setLoadManager(getImageLoadManager());
            itemAdapter.setVisitDevice(mSourceDevice);
            itemAdapter.setCallBack(this); // thumbnail ready callback
            // The old adapter is removed first, then the new one is attached.
            ContentView.setAdapter(null);
            ContentView.setAdapter(itemAdapter);
        } else {
            // Without a cursor the view is left empty rather than bound to the closed one.
            ContentView.setAdapter(null);
        }

        ContentValues[] devValue = DataManager.instance().queryDeviceByUUID(
                dmsUUID);
        if (devValue != null)
            ViewHelper.setViewText(mContentSource,
                    devValue[0].getAsString("device_name"));

        ContentValues[] container = DataManager.instance()
                .queryItemByContainerId(objectID);
        // The path label shows the container's title only when DataManager has a row for that id;
        // otherwise the label keeps its earlier text.
        if (Util.isAvailable(container)) {
            ViewHelper.setViewText(mCurrentPath, container[0].getAsString("title"));
            ViewHelper.setViewVisibility(mCurrentPath, View.VISIBLE);
        }

        ContentView.setEnabled(true);
        ContentView.setSelection(firstVisible);
        Log.d(TAG, "ContentView restore first visible " + firstVisible);
    }

    /**
     * Follows the same sequence as updateContentItem, but its rows are the stored search hits for
     * searchCriteria, and the path label shows the keywords instead of a container title.
     */
    private void updateContentItemFromSearch(String searchDeviceUUID, String searchCriteria) {
        Log.d(TAG, "update Content Item for searched result of " + searchDeviceUUID);
        ViewHelper.setViewVisibility(mBrowsingProgress, View.INVISIBLE);

        AdapterView ContentView = getActiveContentView();
        if (ContentView == null) {
            Log.w(TAG, "Cant get Active content view");
            return;
        }

        int ItemLayout = getActiveContentViewItemLayout();
        int firstVisible = ContentView.getFirstVisiblePosition();

        ContentView.setEnabled(false);
        if (mItemCursor != null)
            mItemCursor.close();

        mItemCursor = DataManager.instance().fetchItemCursorFromSearchFound(
                searchDeviceUUID, searchCriteria, getContentSort());

        if (mItemCursor != null) {
            Log.d(TAG, " update Item cursor, count " + mItemCursor.getCount());

            // cancel thread before instance new task
            getMediaDownloader().dropAllRequests();
            getMediaDownloader().cancelAllRunningTasks();
            getImageLoadManager().dropAllRequest();
            getImageLoadManager().cancelAllRunningTasks();
            ContentItemAdapter itemAdapter = new ContentItemAdapter(ItemLayout,
                    getActivity(), mItemCursor, getAdapterFromField(),
                    getAdapterToResId(), 0);
            itemAdapter.setMediaDownloader(getMediaDownloader());
            itemAdapter.setLoadManager(getImageLoadManager());
            itemAdapter.setVisitDevice(mSourceDevice);
            itemAdapter.setCallBack(this); // thumbnail ready callback
            ContentView.setAdapter(null);
            ContentView.setAdapter(itemAdapter);
        } else {
            Log.w(TAG, "get item cursor null");
            ContentView.setAdapter(null);
        }

        ContentValues[] devValue = DataManager.instance().queryDeviceByUUID(
                mSourceDevice);
        if (devValue != null && devValue.length > 0)
            ViewHelper.setViewText(mContentSource,
                    devValue[0].getAsString("device_name"));

        ViewHelper.setViewText(mCurrentPath, getSearchKeywords());
        ViewHelper.setViewVisibility(mCurrentPath, View.VISIBLE);

        ContentView.setEnabled(true);
        ContentView.setSelection(firstVisible);
        Log.d(TAG, " restore first visible " + firstVisible);
    }

    /**
     * Returns the grid or the list according to mUsingGridView. Before initView runs, both fields
     * are still null.
     */
    private AdapterView getActiveContentView() {
        return mUsingGridView ? mItemGrid : mItemList;
    }

    /**
     * The grid uses the object layout and the list uses the objectlist layout. setBitmap and
     * handleThumbnailLoaded switch on these same ids.
     */
    private int getActiveContentViewItemLayout() {
        return mUsingGridView ? R.layout.content_item_list_object
                : R.layout.content_item_list_objectlist;
    }

    /**
     * Opens a tapped item once any option choice is made. A container is browsed forward from
     * offset 0. A playable item goes to the play screen when a remote render is in use and
     * MainModel allows its type; otherwise it goes to appUtil.openItemImplyRemotePlay. In both
     * cases the item's url is written to the play history.
     */
    private void onContentItemClick(AdapterView<?> arg0, View v, int pos, long id) {
        ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
        Item item = getContentItemInfoFromView(v);
        String parentContainerId = item.getParentid();
        String containerId = item.getId();
        String path = item.getUrl();
        String mimeType = item.getObjectClass();
        String title = item.getTitle();
        item.getProtocolName();

        // The object class, read into mimeType, marks folders by containing "container";
        // everything else is handled as playable.
        if (mimeType.contains("container")) {
            String requestID = String.valueOf((int) System
                    .currentTimeMillis());
            UpnpHelper.launchBrowseAction(getActivity(), getSourceDevice(),
                    containerId, 0, 50, requestID);
            setBrowseDirection(1);
            AnalysisHelper.logEventAccessSource(getActivity(),
                    "PlaySource.Browse", containerId);
        } else {
            if (isUsingRemoteRender() && MainModel.isAllowRemotePlay(mimeType, this)) {
                Bundle args = new Bundle();
                args.putString("extra_media_server", getSourceDevice());
                args.putString("extra_media_render", getMediaRender());
                // From a search listing, the play screen gets play source 1 with the criteria and
                // the item url. From a folder listing, it gets play source 0 with the container id
                // and the adapter position.
                if (isFromSearchResult()) {
                    args.putInt("extra_play_source", 1);
                    args.putString("extra_search_criteria", getSearchCriteria());
                    args.putString("extra_item_path", path);
                } else {
                    args.putInt("extra_play_source", 0);
                    args.putString("extra_object_id", getVisitObjectId());
                    args.putInt("extra_item_position", pos);
                }
                ((MainActivity) getActivity()).switchMenuFunction(2, args, true);
            } else {
                // The path label's text, either a container title or the search keywords, is
                // passed on as the source path.
                String sourcePath = mCurrentPath.getText().toString();
                ControlFlag flag = new ControlFlag();
                flag.setSelectedItemPath(path).setCurrentPlayTitle(title).setMimeType(mimeType)
                        .setCurrentPlayPos(v.getId()).setDeviceUUID(getSourceDevice())
                        .setRenderUUID(getMediaRender()).setSortType(getContentSort())
                        .setParentContainer(parentContainerId)
                        .setSearchCriteria(getSearchCriteria())
                        .setSearchKeywords(getSearchKeywords())
                        .setSourcePath(sourcePath);
                appUtil.openItemImplyRemotePlay(getActivity(), flag);
            }
            // record the opened item in the play history
            DataManager.instance().insertOrReplaceItemPlayHistory(path);
        }
    }

    /**
     * Tap handler shared by both views. Containers are browsed at once. Other items open directly
     * when no render is connected. Otherwise they open after a dialog whose choices 0, 1 and 2
     * mean local play, the long-click menu and remote play.
     */
    private AdapterView.OnItemClickListener mOnContentClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> arg0, final View v,
                                final int pos, final long id) {
            Log.d(TAG, " Content item click at " + pos);
            Item item = getContentItemInfoFromView(v);
            final String containerId = item.getId();
            String mimeType = item.getObjectClass();
            if (mimeType.contains("container")) {
                String requestID = String.valueOf((int) System
                        .currentTimeMillis());
                UpnpHelper.launchBrowseAction(getActivity(),
                        getSourceDevice(), containerId, 0,
                        50, requestID);
                setBrowseDirection(1);
                AnalysisHelper.logEventAccessSource(getActivity(),
                        "PlaySource.Browse", containerId);

            } else { // specified for playing items
                if (!StringHelper.isAvailable(getConnectedMediaRender())) {
                    onContentItemClick(arg0, v, pos, id);
                    return;
                }

                // arg0, v, pos and id are final so the dialog callback can still use them after
                // onItemClick has returned.
                DialogInterface.OnClickListener optionClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                setUsingRemoteRender(false);
                                onContentItemClick(arg0, v, pos, id);
                                break;
                            case 1:
                                mContentLongClickListener.onItemLongClick(arg0, v, pos, id);
                                break;
                            case 2:
                                setUsingRemoteRender(true);
                                onContentItemClick(arg0, v, pos, id);
                                break;
                        }
                    }
                };
                askItemClickOptions(arg0, v, pos, id, optionClickListener);
            }
        }
    };

    /**
     * Requests the next browse or search page when the user scrolls to the end of the active view.
     */
    private AbsListView.OnScrollListener mOnContentItemScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int first, int visibleCount,
                             int totalItem) {
            Log.v(TAG, String.format("Content scrolling, first:%d  visibleCount:%d  totalItem:%d", first, visibleCount, totalItem));
            // The default listener runs first, so its work happens on every scroll event,
            // including those that load nothing.
            mDefaultListScrollListener.onScroll(view, first, visibleCount,
                    totalItem);

            boolean isEmptyItems = totalItem == 0 ? true : false;
            boolean isLoadingMore = mBrowsingProgress.getVisibility() == View.VISIBLE ? true : false;
            // Example: with first 40, visibleCount 9 and totalItem 50, 49 >= 49 holds, so the end
            // counts as reached while the last row is still one step away.
            boolean isScrolledEnd = first + visibleCount >= (totalItem - 1) ? true : false;

            // No request is sent without a server, for an empty listing, while a reply is pending,
            // or before the end is reached.
            if (getSourceDevice() == null || isEmptyItems
                    || isLoadingMore || !isScrolledEnd) {
                return;
            }

            // Search paging takes priority over browse paging while a search result is shown.
            // Starting a search sets the browse end flag, so browse paging stays off until a later
            // browse reply resets it, or the search finds nothing.
            boolean searchNext = !mSearchingItemsEnd && isFromSearchResult();
            String requestId = "" + (int) System.currentTimeMillis();
            // The next page starts at the number of rows already shown; 50 rows give offset 50.
            int StartIndex = totalItem;
            boolean isLaunchAction = false;

            if (searchNext) {
                int Amount = Define.SEARCH_AMOUNT;
                UpnpHelper.launchSearchAction(getActivity(), getSourceDevice(),
                        getVisitObjectId(), getSearchKeywords(), StartIndex,
                        Amount, requestId);
                isLaunchAction = true;
            } else if (getVisitObjectId() != null && !isBrowseItemEnd()) {
                int Amount = Define.BROWSE_AMOUNT;
                UpnpHelper.launchBrowseAction(getActivity(), getSourceDevice(),
                        getVisitObjectId(), StartIndex, Amount, requestId);
                // Direction 0 keeps the reply for the same container from pushing onto the path
                // stack.
                setBrowseDirection(0);
                isLaunchAction = true;
            }
            // The bar is shown only when a request went out. It then blocks further pages until
            // the reply hides it.
            ViewHelper.setViewVisibility(mBrowsingProgress, isLaunchAction ? View.VISIBLE : View.INVISIBLE);
            Log.d(TAG, " browse/search next page after " + StartIndex);
            Log.d(TAG,
                    String.format(
                            "device:%s, ObjectId:%s, browseEnd:%s, searchEnd:%s, visibleEnd:%s, loading:%s",
                            getSourceDevice(), getVisitObjectId(),
                            isBrowseItemEnd(), mSearchingItemsEnd, isScrolledEnd,
                            isLoadingMore));
        }
    };

    /**
     * Search window button. It checks the server and the keywords, clears any earlier search, then
     * searches the visited container from offset 0 for 40 items, with browse paging paused.
     */
    private View.OnClickListener mOnSearchInputWindowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.search_button_container:
                    if (getSourceDevice() == null) {
                        appUtil.toastMessageShort(getActivity(), getResources().getString(R.string.please_select_server));
                        break;
                    }
                    SysUtil.hideIME(getActivity(), v);

                    // clean pre-searched result
                    if (isFromSearchResult()) {
                        // The earlier search's stored hits are deleted and its parameters cleared,
                        // so the new result is not mixed with the old one.
                        DataManager.instance().cleanSearchedItemDataByCriteria(getSearchCriteria());
                        cleanSearchParameters();
                        if (getActiveContentView() != null)
                            getActiveContentView().setAdapter(null);
                    }

                    // execute search
                    View parent = (View) v.getParent();
                    String keywords = ((EditText) parent.findViewById(R.id.search_keyword_input)).getText().toString().trim();

                    if (!isKeywordsValid(keywords)) {
                        SysUtil.toastMessageShort(getActivity(), getString(R.string.warning_search_keywords_too_short));
                        break;
                    }

                    // The browse end flag is saved so an empty result can restore it. It is then
                    // set, so scrolling during the search requests no browse pages.
                    mBrowsingItemsEndBeforeSearch = isBrowseItemEnd();
                    setBrowseItemEnd(true);
                    View searchProgress = (View) parent.findViewById(R.id.search_progress);
                    ViewHelper.setViewVisibility(searchProgress, View.VISIBLE);
                    UpnpHelper.launchSearchAction(getActivity(), getSourceDevice(),
                            getVisitObjectId(), keywords, 0,
                            40,
                            "" + (int) System.currentTimeMillis());

                    // log analysis
                    AnalysisHelper.logEventSearch(getActivity(), getVisitObjectId(), "", keywords);
                    break;
            }

        }
    };

    private View.OnClickListener mOnContentItemControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int firstItem;
            switch (v.getId()) {
                // A tap while the window is open closes it. Otherwise a new search window is
                // built, prefilled with the current keywords; null keywords show as empty text.
                case R.id.SearchButtonContainer:
                    // input search keywords
                    if (mSearchInputWindow != null && mSearchInputWindow.isShowing())
                        mSearchInputWindow.dismiss();
                    else {
                        mSearchInputWindow = appUtil.createSearchWindow(getActivity(),
                                v, mOnSearchInputWindowClickListener);
                        TextView keywordInput = (TextView) mSearchInputWindow.getContentView()
                                .findViewById(R.id.search_keyword_input);
                        keywordInput.setText(getSearchKeywords());
                        keywordInput.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                boolean isHandled = false;
                                // Enter on key down runs the same path as the search button.
                                // Returning true consumes the key so the text field does not
                                // handle it further.
                                if (event.getAction() == KeyEvent.ACTION_DOWN
                                        && KeyEvent.KEYCODE_ENTER == keyCode) {
                                    View searchButton = mSearchInputWindow.getContentView()
                                            .findViewById(R.id.search_button_container);
                                    mOnSearchInputWindowClickListener.onClick(searchButton);
                                    isHandled = true;
                                }
                                return isHandled;
                            }
                        });
                        SysUtil.showIME(getActivity(), keywordInput);
                    }
                    break;
                case R.id.ContentViewTypeContainer:
                    // The position is read from the old view and reapplied to the new one after
                    // the switch.
                    firstItem = getActiveContentView().getFirstVisiblePosition();
                    mUsingGridView = !mUsingGridView;
                    // setContentView always returns true, so the listing is always rebuilt for the
                    // new view here.
                    if (setContentView(mUsingGridView))
                        refreshContentItem();
                    getActiveContentView().setSelection(firstItem);
                    break;
                case R.id.RenderSelectionContainer:
                    mRenderIconClickListener.onClick(v);
                    break;
            }
        }
    };

    /**
     * Holds the panel's render selection, view type and search buttons, and updates their icons.
     */
    private class ContentDisplayControlViewHolder {

        private View panel;
        private LinearLayout renderSelectContainer;
        private LinearLayout viewTypeContainer;
        private ImageView renderOpenIcon;
        private ImageView contentViewType;
        private LinearLayout searchButtonContainer;

        public ContentDisplayControlViewHolder(View rootView) {
            panel = rootView;
            renderSelectContainer = (LinearLayout) rootView.findViewById(R.id.RenderSelectionContainer);
            viewTypeContainer = (LinearLayout) rootView.findViewById(R.id.ContentViewTypeContainer);
            searchButtonContainer = (LinearLayout) rootView.findViewById(R.id.SearchButtonContainer);
            renderOpenIcon = (ImageView) renderSelectContainer.findViewById(R.id.MediaRenderOpen);
            contentViewType = (ImageView) viewTypeContainer.findViewById(R.id.ContentViewType);
        }

        public void setListener(View.OnClickListener l) {
            renderSelectContainer.setOnClickListener(l);
            viewTypeContainer.setOnClickListener(l);
            searchButtonContainer.setOnClickListener(l);
        }

        public void switchViewType(boolean isUseGrid) {
            // The icon shows the mode the button switches to: the list icon while the grid is
            // active, and the grid icon otherwise.
            ViewHelper.setViewImageResId(contentViewType, isUseGrid ? R.drawable.list_table : R.drawable.grid);
        }

        public void setRenderSelectionEnable(boolean isEnabled) {
            // The render icon is drawn at 60% opacity when remote rendering is off.
            renderOpenIcon.setAlpha(isEnabled ? 1.0f : 0.6f);
        }
    }

    @Override
    public void doJob(int jobID) {
        Log.d(TAG, "doJob() " + jobID);
    }

    /**
     * Thumbnail-ready callback from ContentItemAdapter. Example: with rows 10 to 25 visible, a
     * bitmap for position 30 is dropped. For an unknown layout id, first and last stay 0, so only
     * position 0 gets its bitmap.
     */
    @Override
    public void setBitmap(ImageView imgV, Bitmap bmp, int pos, int layoutID) {
        // only set the bitmap when its position is still on screen
        Log.d(TAG, "setBitmap()");
        Log.d(TAG, pos + " to set for " + layoutID);

        int first = 0, last = 0;
        switch (layoutID) {
            case R.layout.content_item_list_object:
                first = getActiveContentView().getFirstVisiblePosition();
                last = getActiveContentView().getLastVisiblePosition();
                break;
            case R.layout.content_item_list_objectlist:
                first = getActiveContentView().getFirstVisiblePosition();
                last = getActiveContentView().getLastVisiblePosition();
                break;
            default:
                break;
        }
        if (first <= pos && pos <= last) {
            Log.d(TAG, "ImageView on screen, Set");
            imgV.setImageBitmap(bmp);
        }
    }

    /**
     * Both values are cleared, and isFromSearchResult needs both, so refreshes, paging and taps
     * return to the folder listing.
     */
    private void cleanSearchParameters() {
        mSearchingItemsEnd = true;
        setSearchCriteria(null);
        setSearchKeywords(null);
    }

    /**
     * Returns true when the back press was used here. A search listing is cleared and the visited
     * container reloaded; otherwise one level is popped from the path stack. With neither, it
     * returns false so the caller can handle the key.
     */
    @Override
    public boolean onBackPressedAction() {
        Log.v(TAG, "onBackPressedAction() PathStack.size:" + mPathStack.size()
                + ", isFromSearchResult:" + isFromSearchResult());
        boolean isHandled = false;
        // stop the loading progress bar
        ViewHelper.setViewVisibility(mBrowsingProgress, View.INVISIBLE);
        String requestId = "" + (int) System.currentTimeMillis();
        boolean handleResult = false;
        String containerID = "";

        if (isFromSearchResult()) {
            handleResult = true;
            DataManager.instance().cleanSearchedItemDataByCriteria(getSearchCriteria());

            cleanSearchParameters();
            ViewHelper.setViewText(mCurrentPath, "");
            containerID = getVisitObjectId();
        } else if (!mPathStack.empty()) {
            // Example: with stack ["0"] while visiting "A", the pop gives "0" and the visit id
            // becomes "0" again.
            containerID = mPathStack.pop();
            setVisitObjectId(containerID);
            handleResult = true;
        }

        if (handleResult) {
            isHandled = true;
            // The listing is first rebuilt from the stored rows, then the container is browsed
            // again from offset 0 to refresh it.
            updateContentItem(getSourceDevice(), containerID);
            UpnpHelper.launchBrowseAction(getActivity(), this.getSourceDevice(),
                    containerID, 0,
                    50, requestId);

            // Direction -1 keeps the reply from pushing the container that was just popped.
            setBrowseDirection(-1);
        }
        return isHandled;
    }

    /**
     * Example: " a b " becomes "ab", length 2, which is valid; "a" is too short. Only space
     * characters are removed, and the caller has already trimmed.
     */
    private boolean isKeywordsValid(String keyword) {
        keyword = keyword.replace(" ", "");
        boolean isValid = StringHelper.isAvailable(keyword) && keyword.length() >= 2;
        return isValid;
    }

    /**
     * Rebuilds whichever listing is current, search or folder, and keeps the scroll position.
     */
    private void refreshContentItem() {
        int firstItem = getActiveContentView().getFirstVisiblePosition();
        if (isFromSearchResult()) {
            updateContentItemFromSearch(getSourceDevice(), getSearchCriteria());
        } else {
            updateContentItem(getSourceDevice(), getVisitObjectId());
        }
        getActiveContentView().invalidate();
        getActiveContentView().setSelection(firstItem);
    }

    /**
     * Both values are set together in handleItemSearch only for a non-empty result, and cleared
     * together by cleanSearchParameters.
     */
    private boolean isFromSearchResult() {
        return getSearchCriteria() != null
                && getSearchKeywords() != null ? true : false;
    }

    private void setBrowseDirection(int direction) {
        mBrowseDirection = direction;
    }

    private int getBrowseDirection() {
        return mBrowseDirection;
    }

    private boolean isBrowseForward() {
        return getBrowseDirection() == 1;
    }

    private void setBrowseItemEnd(boolean isEnd) {
        mBrowsingItemsEnd = isEnd;
    }

    private boolean isBrowseItemEnd() {
        return mBrowsingItemsEnd;
    }

    /**
     * Saves the choice under "pref_usegridview" and shows only the chosen view. The hidden view
     * loses its adapter and scroll listener, so only the visible one loads pages. Click listeners
     * stay on a view once set.
     */
    private boolean setContentView(boolean isUseGrid) {

        // save the chosen view type
        appUtil.setPrefBoolean("pref_usegridview", isUseGrid,
                getActivity().getApplicationContext());

        mDisplayControlPanel.switchViewType(isUseGrid);
        ViewHelper.setViewVisibility(mItemGrid, isUseGrid ? View.VISIBLE : View.INVISIBLE);
        ViewHelper.setViewVisibility(mItemList, isUseGrid ? View.INVISIBLE : View.VISIBLE);

        if (isUseGrid) {
            mItemList.setAdapter(null);
            mItemList.setOnScrollListener(null);

            mItemGrid.setOnItemClickListener(mOnContentClickListener);
            mItemGrid.setOnItemLongClickListener(mContentLongClickListener);
            mItemGrid.setOnScrollListener(mOnContentItemScrollListener);
        } else {
            mItemGrid.setAdapter(null);
            mItemGrid.setOnScrollListener(null);

            mItemList.setOnItemClickListener(mOnContentClickListener);
            mItemList.setOnItemLongClickListener(mContentLongClickListener);
            mItemList.setOnScrollListener(mOnContentItemScrollListener);
        }
        return true;
    }

    /**
     * Called only when the stack is non-empty, so the peek cannot throw.
     */
    private void dumpControlVariables() {
        Log.d(TAG, "dumpControlVariables()");
        Log.d(TAG, "  PathStack.size:" + mPathStack.size() + ", peek:" + mPathStack.peek());
        Log.d(TAG, "  SourceDevice:" + getSourceDevice());
        Log.d(TAG, "  VisitObjectId:" + getVisitObjectId());
        Log.d(TAG, "  isFromSearchResult:" + isFromSearchResult());
        Log.d(TAG, "  searchCriteria:" + getSearchCriteria());
        Log.d(TAG, "  searchKeywords:" + getSearchKeywords());
    }
}
