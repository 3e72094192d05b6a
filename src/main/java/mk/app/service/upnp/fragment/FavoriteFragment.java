/*
 * Shows favorite items from a database cursor in a ListView. The list is reloaded on start and
 * when request code 0 arrives. A content sort of 1 gives alphabetical order, and any other value
 * uses the default favorite query. Taps are passed to the base class's content-click handling.
 * Long-press and scroll use the base class's shared listeners. Bitmaps that finish loading are
 * applied only to rows still on screen.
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

public class FavoriteFragment extends AllPlayAppFragment {
	/** Logger Tag**/
	private final String TAG = FavoriteFragment.class.getSimpleName();
	/** UI Widget, Favorite List*/
	private ListView mFavoriteList;
	/** Layout**/
	private final int FAVORITE_ITEM_LAYOUT = R.layout.favorite_list_item;
	/** Cursor**/
	private Cursor mFavoriteCursor;
	
	//--------------------------------------------------------------------
	//--------------------Interface Override----------------------------
	//--------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");
		mMainLayout = inflater.inflate(R.layout.favorite_fragment, container, false);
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
		
		updateFavoriteList ();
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
		
		mFavoriteList = (ListView) mMainLayout.findViewById(R.id.favorite_lister);
		// Click Event
		mFavoriteList.setOnItemClickListener(mOnFavoriteItemClickListener);
		mFavoriteList.setOnItemLongClickListener(mContentLongClickListener);
		mFavoriteList.setOnScrollListener(mDefaultListScrollListener);
	}

	@Override
	public void onDataUpdated(int requestCode, int requestID, Uri uri, String TAG) {
		switch (requestCode) {
		case 0:
			updateFavoriteList ();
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
		// For any other layout id, first and last both stay 0, so only position 0 would be given
		// its bitmap.
		switch (layoutID) {
		case R.layout.favorite_list_item:
			first = mFavoriteList.getFirstVisiblePosition();
			last = mFavoriteList.getLastVisiblePosition();
			break;
		default:
			break;
		}// end switch
		
		// With rows 3 to 9 visible, a bitmap for position 12 is dropped, because that row's views
		// may already show a different item.
		if(first <= pos && pos <= last) {
			Log.d(TAG, "     ImageView on screen, Set");
			imgV.setImageBitmap(bmp);
		}
	}

	//--------------------------------------------------------------------
	//--------------------Local Logic----------------------------
	//--------------------------------------------------------------------
	
	/**
	 * Update the favorite item list;
	 * use cursor directly and assign to the list view.
	 */
	private void updateFavoriteList() {
		// The previous cursor is closed before a new one is fetched, so reloads don't leave open
		// cursors behind.
		if(mFavoriteCursor != null && !mFavoriteCursor.isClosed()) {
			mFavoriteCursor.close();
		}
		
		// sort
		switch (getContentSort()) {
		// Only the value 1 selects alphabetical order; every other sort value falls back to the
		// plain favorite query.
		case 1:
			mFavoriteCursor = DataManager.instance().fetchItemFavoriteCursorInAlphaOrder ();
			break;
		default:
			mFavoriteCursor = DataManager.instance().fetchItemFavoriteCursor ();
			break;
		}
		// The base class's updateDataList receives the label, list, new cursor and row layout and
		// puts them on screen.
		updateDataList ("Favorite", mFavoriteList, mFavoriteCursor, FAVORITE_ITEM_LAYOUT);
	}
	
	/**
	 * Favorite list item on click; 
	 * <br>
	 * Passes the click on to the content click handling.
	 */
	private AdapterView.OnItemClickListener mOnFavoriteItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
			Log.d(TAG, " Favorite item click at " + pos);

			// The favorite layout and play label tell the shared click handler which list the tap
			// came from.
			performListContentClick (FAVORITE_ITEM_LAYOUT, getString(R.string.tab_favorite_play), arg0, v, pos, id);
		}
		
	};

}
