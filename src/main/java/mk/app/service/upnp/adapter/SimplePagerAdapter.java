/*
 * Supplies ViewPager pages, one per cursor row, each showing the row's title and thumbnail
 * picture. instantiateItem inflates the page, adds it to the container, and tags it with the item
 * URL and its position as view id. A cached thumbnail is drawn at once or loaded by an ImageLoader
 * task that reports to the CallBack, and the delayed large-view trigger is then fired. An uncached
 * thumbnail is queued on the MediaDownloader with a spinner shown. The setters must run before
 * pages are built, since instantiateItem reads the listeners, downloader and trigger directly.
 */
package mk.app.service.upnp.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import mk.app.service.pic.CallBack;
import mk.app.service.pic.DelayTask;
import mk.app.service.upnp.R;
import mk.app.service.upnp.data.ItemColumnIndexHolder;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.CacheManager;
import mk.app.service.util.ImageLoader;
import mk.app.service.util.MediaDownloader;
import mk.app.service.util.ViewHelper;

public class SimplePagerAdapter extends PagerAdapter {

	private final String TAG = SimplePagerAdapter.class.getSimpleName();
	private Context mContext;
	private int mPageLayout;
	private Cursor mCursor;
	
	private ItemColumnIndexHolder mIndex;
	private CallBack mCallBack;
	
	private View.OnClickListener mOnViewClickListener;
	private MediaDownloader mMediaDownload;
	private View.OnTouchListener mViewPageOnTouchListener;
	/**
	 * Fired after each page whose thumbnail is already cached. If it is unset, the call throws
	 * inside the try and is swallowed after the picture is made visible.
	 */
	private DelayTask mLoadLargeViewTrigger;
	
	/**
	 * Chooses between touch listeners on the two scroll frames and a single click listener on the
	 * whole page.
	 */
	private boolean isUseAdvancedViewer = false;

	public SimplePagerAdapter(int pageLayout, Context context, Cursor cursor) {
		mPageLayout = pageLayout;
		mContext = context;
		mCursor = cursor;
		// Column indexes are resolved once, from the constructor's cursor.
		mIndex = new ItemColumnIndexHolder(mCursor);
	}
	
	public void setCallBack(CallBack callback){
		mCallBack = callback;
	}
	
	public void setOnViewClickListener(
								View.OnClickListener listener){
		mOnViewClickListener = listener;
	}
	
	public void setViewPageOnTouchListener(
							View.OnTouchListener listener){
		mViewPageOnTouchListener = listener;
	}
	
	public void setMediaDownload(MediaDownloader downloader){
		mMediaDownload = downloader;
	}
	
	public void setLoadLargeViewTrigger(DelayTask loadTrigger){
		mLoadLargeViewTrigger = loadTrigger;
	}
	
	public void setUseAdvancedViewer(boolean isUse){
		isUseAdvancedViewer = isUse;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so identity comparison is
		// enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int pos) {

		Log.d(TAG,"+ instantiate page item at " + pos);

		LayoutInflater inflate = (LayoutInflater)mContext.getSystemService
												(Context.LAYOUT_INFLATER_SERVICE);
		View pageView = inflate.inflate(mPageLayout, null);
		
		container.addView(pageView);
		
    	// associated with view
    	mCursor.moveToPosition(pos);
    	// The shared cursor stays on this row afterwards, so its position reflects the last
    	// instantiated page, not necessarily the one on screen.
    	String title = mCursor.getString(mIndex.title);
    	String thumbnailUrl = mCursor.getString(mIndex.thumbnailUrl);
    	String itemURL = mCursor.getString(mIndex.url);

    	ViewHelper.setViewText(pageView.findViewById(R.id.picture_title), title);
    	
    	ImageView imgV = (ImageView)pageView.findViewById(R.id.picture_view);
    	ProgressBar loadingIndicator = (ProgressBar)pageView.findViewById(R.id.loading_circle);

    	// actual picture URI
    	pageView.setTag(itemURL);
    	pageView.setId(pos);
    	
    	Uri imgUri = CacheManager.instance().getImageCachedUri(thumbnailUrl);
    	// Without a downloader nothing is requested, and the loading spinner keeps its inflated
    	// visibility.
    	if(imgUri == null){
    		Log.d(TAG,"no cached thumbnail, download pos:" + pos);
    		if(mMediaDownload != null){
    			// download thumbnail, use same request ID
    			Intent callbackIntent = new Intent(android.content.Intent.ACTION_VIEW);
    			// The request ID equals the page's view id, so both carry the same position.
    			callbackIntent.putExtra("RequestID", String.valueOf(pos));
    			callbackIntent.putExtra("Message", 0);
    			callbackIntent.putExtra("ItemUUID", thumbnailUrl);
    	    	mMediaDownload.downloadUrgent(thumbnailUrl, 
    					callbackIntent , 1);
    	    	loadingIndicator.setVisibility(View.VISIBLE);
    		}else{
	    		Log.w(TAG,"MediaDownloader is null, can not download " + pos );
    		}
    	}else{
    		try{
    			// A false result starts an ImageLoader task for the cached URI, named after the
    			// layout id and reporting to mCallBack.
    			if(appUtil.loadImageUriFromCache(imgV, imgUri, null) == false){
	    			ImageLoader loader = new ImageLoader(mContext, "Task_" + mPageLayout , mCallBack);
	    			loader.setLoad(imgUri, imgV, pos, mPageLayout);
		    			
	    			ImageLoader.execute(loader);
	    		}
	    		imgV.setVisibility(View.VISIBLE);
	    		loadingIndicator.setVisibility(View.INVISIBLE);
	    		mLoadLargeViewTrigger.executeLatter();
	    		
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
    	}
    	
    	if(isUseAdvancedViewer){
    		pageView.findViewById(R.id.picture_frame_hscroll)
    					.setOnTouchListener(mViewPageOnTouchListener);
    		pageView.findViewById(R.id.picture_frame_vscroll)
					.setOnTouchListener(mViewPageOnTouchListener);
    	}else{
    		pageView.setOnClickListener(mOnViewClickListener);
    	}
		
		return pageView;
	}
	/**
	 * This uses the View-container overload and casts it to ViewPager, so the adapter only works
	 * inside a ViewPager.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}
	
	@Override
	public int getCount(){
		return mCursor != null? mCursor.getCount() : 0;
	}
}
