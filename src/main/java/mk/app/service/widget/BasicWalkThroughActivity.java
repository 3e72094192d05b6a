/*
 * Base activity for a walkthrough that shows one page at a time in a single container, replacing
 * its content with a view inflated from the next layout id. setPages resets the index to 0 but
 * shows nothing, so page 0 appears only once loadPage(0) is called. setContentContainer must come
 * first because loadPage writes into that container. The default Next listener does nothing on the
 * last page.
 */
package mk.app.service.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract Class which implements <code>WalkThroughTutorial</code> interface
 */
public abstract class BasicWalkThroughActivity extends Activity implements WalkThroughTutorial {
    protected String TAG = BasicWalkThroughActivity.class.getSimpleName();
    protected int mPageIndex;
    protected View mNextButton;
    protected ViewGroup mContentContainer;
    private int mPageLayouts[];

    protected View.OnClickListener mDefaultNextButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: with three pages, index 1 loads page 2; at index 2 the check 2 > 2 fails
            // and nothing happens. The index moves only after a successful load.
            if(mPageLayouts.length-1 > mPageIndex) {
                boolean result = loadPage(mPageIndex+1);
                if(result) {
                    mPageIndex ++;
                }
            }
        }
    };

    @Override
    public void setPages(int pages[]) {
        mPageLayouts = pages;
        mPageIndex = 0;
    }

    @Override
    public void setNextButton(int viewId, View.OnClickListener l) {
        setNextButton(viewId);
        setNextButtonListener(l);
    }

    @Override
    public void setContentContainer(int viewId) {
        mContentContainer = (ViewGroup) findViewById(viewId);
    }

    protected void setNextButton(int viewId) {
        mNextButton = findViewById(viewId);
        setNextButtonListener(mDefaultNextButtonClickListener);
    }

    private void setNextButtonListener(View.OnClickListener l) {
        mNextButton.setOnClickListener(l);
    }

    @Override
    public boolean isLastPage() {
        // An empty page array counts as finished, since -1 <= 0.
        return (mPageLayouts.length-1 <= mPageIndex) ? true : false;
    }

    @Override
    public boolean loadPage(int pageIndex) {
        boolean loaded = false;
        // Returns false for an index past the end, without touching the container.
        if(mPageLayouts.length > pageIndex) {
            LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // not auto attach to inflate for the internal layout View
            View view = inflate.inflate(mPageLayouts[pageIndex], null);
            mContentContainer.removeAllViews();
            mContentContainer.addView(view);
            loaded = true;
        }
        return loaded;
    }
}
