/*
 * Base activity for a paged tutorial in which each layout resource id given to setPages becomes
 * one ViewPager page, inflated on demand by the inner adapter. A subclass must call setPages
 * before setupViewPager, because the adapter is built from the stored array. It calls
 * setupViewPager and setNextButton only after its content view is set, since both look views up by
 * id. The default Next listener advances one page at a time, and on the last page it closes the
 * tutorial through onBackPressed; isLastPage reads the same current-item position.
 */
package mk.app.service.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract Class which implements <code>WalkThroughTutorial</code> interface
 *
 */
public abstract class BasicTourActivity extends Activity implements WalkThroughTutorial {
    protected String TAG = BasicTourActivity.class.getSimpleName();

    protected ViewPager mViewPager;
    /**
     * Shared by reference with the adapter; mPageCount caches its length for the Next and
     * last-page checks.
     */
    private int mPageLayouts[];
    protected int mPageCount;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    protected View mNextButton;

    /**
     * Example: with three pages, on page 1 the check 1 < 2 moves to page 2; on page 2, 2 < 2 fails
     * and the activity handles it as a back press.
     */
    private View.OnClickListener mDefaultNextButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentPage = mViewPager.getCurrentItem();
            if(currentPage < mPageCount - 1) {
                // Load Next Page if available
                mViewPager.setCurrentItem(currentPage + 1);
            } else {
                // Otherwise Close Tutorial
                BasicTourActivity.this.onBackPressed();
            }
        }
    };

    @Override
    public void setPages(int pages[]) {
        // pages must be non-null, since its length is read at once.
        mPageLayouts = pages;
        mPageCount = mPageLayouts.length;
    }

    // Setup Page Scroll Event Listener Here
    public void setPages(int pages[], ViewPager.OnPageChangeListener pageChangeListener) {
        setPages(pages);
        // Stored only; it takes effect when setupViewPager registers it, so this overload must be
        // called before setupViewPager.
        mPageChangeListener = pageChangeListener;
    }

    protected void setupViewPager(int PagerId) {
        mViewPager = (ViewPager) findViewById(PagerId);
        SimplePagerAdapter pageAdapter = new SimplePagerAdapter(mPageLayouts, this);
        mViewPager.setAdapter(pageAdapter);
        // This is the only place the listener is registered, so changing it after setup has no
        // effect.
        mViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    public void setNextButton(int viewId) {
        mNextButton = findViewById(viewId);
        setNextButtonListener(viewId);
    }
    /**
     * The default listener is installed first and then replaced by l, because a view keeps only
     * one click listener.
     */
    @Override
    public void setNextButton(int viewId, View.OnClickListener l) {
        setNextButton(viewId);
        setNextButtonListener(viewId, l);
    }

    protected void setNextButtonListener(int viewId) {
        findViewById(viewId).setOnClickListener(mDefaultNextButtonClickListener);
    }
    protected void setNextButtonListener(int viewId, View.OnClickListener l) {
        findViewById(viewId).setOnClickListener(l);
    }

    @Override
    public void setContentContainer(int viewId) {
        // Only Page View Needed( Using PageLayoutId)
    }

    @Override
    public boolean isLastPage() {
        // Defaults to true, so before setupViewPager has run the tutorial counts as finished.
        boolean LastPage = true;
        if(mViewPager != null) {
            int currentPage = mViewPager.getCurrentItem();
            if(currentPage < mPageCount - 1) {
                LastPage = false;
            }
        }

        return LastPage;
    }

    @Override
    public boolean loadPage(int pageIndex) {
        // No Need To Implement !!
        return true;
    }

    /**
     * Each page view is returned as its own page key, so isViewFromObject can compare by identity.
     */
    private class SimplePagerAdapter extends PagerAdapter {
        private int[] mPageLayouts;
        private Context mContext;

        public SimplePagerAdapter(int[] pageLayout, Context context) {
            mPageLayouts = pageLayout;
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            Log.d(TAG, " instantiate Item for pos:" + pos);
            LayoutInflater inflate = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // not attach automatically
            View view = inflate.inflate(mPageLayouts[pos], null);
            // The page index doubles as the view id.
            view.setId(pos);
            container.addView(view);
            Log.d(TAG, " instantiate Item as " + view.toString());

            return view;
        }

        @Override
        public void destroyItem(View container, int pos, Object object) {
            ((ViewPager)container).removeView((View) object);
            Runtime.getRuntime().gc();
        }

        @Override
        public int getCount() {
            return mPageLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
