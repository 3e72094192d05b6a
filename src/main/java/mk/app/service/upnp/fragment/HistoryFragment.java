/*
 * Shows the play history from a database cursor in a ListView. The list is reloaded on start and
 * whenever request code 0 arrives. A content sort of 1 orders items alphabetically, and any other
 * value orders them by time. Taps go to the base class's content-click handling, while long-press
 * and scroll reuse the base class's listeners. setBitmap applies late-loaded images only to rows
 * that are still visible.
 */
package mk.app.service.upnp.fragment;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import mk.app.service.upnp.R;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.util.Util;

public class HistoryFragment extends AllPlayAppFragment {
	/** Logger Tag**/
	private final String TAG = HistoryFragment.class.getSimpleName();
	
	/** UI Widget, History List*/
	private ListView mHistoryList;
	
	/** Layout**/
	private final int HISTORY_ITEM_LAYOUT = R.layout.history_list_item;
	/** Cursor**/
	private Cursor mHistoryCursor;
	
	//--------------------------------------------------------------------
	//--------------------Interface Override----------------------------
	//--------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");
		mMainLayout = inflater.inflate(R.layout.history_fragment, container, false);
		mContext = getActivity();
		return mMainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		
		initController();
		initData();
		initView();
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
		
		updateHistoryList ();
	}

	@Override
	public void initController() {
		super.initController();
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initView() {
		super.initView();
		
		mHistoryList = (ListView) mMainLayout.findViewById(R.id.history_lister);
		// Click Event
		mHistoryList.setOnItemClickListener(mOnHistoryItemClickListener);
		mHistoryList.setOnItemLongClickListener(mContentLongClickListener);
		mHistoryList.setOnScrollListener(mDefaultListScrollListener);
	}

	@Override
	public void onDataUpdated(int requestCode, int requestID, Uri uri, String TAG) {
		switch (requestCode) {
		case 0:
			updateHistoryList ();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Set the bitmap only when the item is still visible on screen.
	 */
	@Override
	public void setBitmap(ImageView imgV, Bitmap bmp, int pos, int layoutID) {
		Log.d (TAG, pos + " pos to set for " + layoutID);
		int first = 0, last = 0;
		// An unknown layout id leaves first and last at 0, so only position 0 could receive a
		// bitmap.
		switch (layoutID) {
		case R.layout.history_list_item:
			first = mHistoryList.getFirstVisiblePosition();
			last = mHistoryList.getLastVisiblePosition();
			break;
		default:
			break;
		}// end switch
		
		// With rows 0 to 6 visible, a bitmap for position 8 is skipped, since that row's views may
		// have been recycled for another item.
		if(first <= pos && pos <= last) {
			Log.d(TAG, "ImageView on screen, Set");
			imgV.setImageBitmap(bmp);
		}
	}

	//--------------------------------------------------------------------
	//--------------------Local Logic----------------------------
	//--------------------------------------------------------------------
	
	/**
	 * Update the history item list;
	 * use cursor directly and assign to the list view.
	 */
	private void updateHistoryList() {
		// close old cursor
		if(Util.isAvailable(mHistoryCursor)) {
			// The cursor from the last reload is closed before the new fetch replaces it.
			mHistoryCursor.close();
		}
		
		// sort
		switch (getContentSort()) {
		// A sort value of 1 gives alphabetical order; any other value keeps the time-ordered
		// history.
		case 1:
			mHistoryCursor = DataManager.instance().fetchCursorItemPlayHistoryInAlphaOrder ();
			break;
		default:
			mHistoryCursor = DataManager.instance().fetchCursorItemPlayHistoryInTimeOrder ();
			break;
		}
		// The base class's updateDataList receives the label, list, fresh cursor and row layout to
		// show the result.
		updateDataList ("History", mHistoryList, mHistoryCursor, HISTORY_ITEM_LAYOUT);
	}
	
	/**
	 * History list item on click; 
	 * <br>
	 * Passes the click on to the content click handling.
	 */
	private AdapterView.OnItemClickListener mOnHistoryItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
			Log.d(TAG, " History item click at " + pos);
			
			// The history layout and play label let the shared click handler know the tap came
			// from this list.
			performListContentClick (HISTORY_ITEM_LAYOUT, getString(R.string.tab_history_play), arg0, v, pos, id);
		}
		
	};

}
