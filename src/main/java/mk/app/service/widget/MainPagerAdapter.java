/*
 * Supplies ViewPager pages by inflating one layout resource per position and notifying a
 * ViewCallBack when a page is created or destroyed. Each page object is the inflated View itself.
 */
package mk.app.service.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mk.app.service.pic.ViewCallBack;

public class MainPagerAdapter extends PagerAdapter {
	private final String TAG = "MainPagerAdapter";
	
	private int  []mPageLayout = null; 
	private int  mPageCount   = 0;
	private ViewCallBack mViewCallback;
	private Context mCtx;
	
	
	public MainPagerAdapter(int[] pageLayout, Context context, int pages, ViewCallBack callback){
		mPageLayout   = pageLayout;		
		mCtx          = context;
		mPageCount    = pages;
		mViewCallback = callback;
	}
	
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d(TAG,"instantiate item at "+position);
		LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = new View(mCtx);
		// The position indexes mPageLayout directly, so the pages count must not exceed the array
		// length.
		v =  inflater.inflate(mPageLayout[position], null );
		// The page's id is set to its position, so a page can be found in the pager by its index.
		v.setId(position);
		
		((ViewPager)container).addView(v);
		mViewCallback.onViewCreate(position);
		return v;
	}
		
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
		Log.d(TAG,"destroy item at "+position);
		mViewCallback.onViewDestroy(position);
	}

	
	@Override
	public int getCount() {		
		return mPageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {		
		// An identity test works because instantiateItem returns the inflated view as the page
		// key.
		return view  == object;
	}

}
