/*
 * Shows a fixed set of six tutorial pages in a pager, can start at a page given in the launching
 * intent, and records in preferences that the tour has been shown.
 */
package mk.app.service.upnp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import mk.app.service.upnp.R;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.widget.BasicTourActivity;

public class UsageTourActivity extends BasicTourActivity {
    public static final String KEY_START_PAGE = "key_start_page";
    public static final String pref_key_tour_displayed = "pref_tour_display";
    private final String TAG = UsageTourActivity.class.getSimpleName();

    /**
     * Pages are set in the constructor, before onCreate builds the pager from them.
     */
    public UsageTourActivity() {
        int[] pages = {
                R.layout.tutorial_page_info,
                R.layout.tutorial_page_howtostart,
                R.layout.tutorial_page_overview,
                R.layout.tutorial_page_directlyremoteplay,
                R.layout.tutorial_page_wifi,
                R.layout.tutorial_page_upnp
        };
        setPages(pages);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.usage_tour_activity);
        setupViewPager(R.id.TourPagerFlipper);
        setNextButtonListener(R.id.btn_next_tour_page);
        Intent intent = getIntent();
        // KEY_START_PAGE picks the first page shown and is passed to the pager as is; without the
        // extra the pager keeps its default position.
        if (intent != null && intent.hasExtra(KEY_START_PAGE)) {
            int startPage = intent.getIntExtra(KEY_START_PAGE, 0);
            mViewPager.setCurrentItem(startPage);
        }
        Log.d(TAG, "displayed before:"+appUtil.getPrefBoolean(pref_key_tour_displayed, false, getApplicationContext()));
    }

    @Override
    public void onDestroy() {
        // The shown flag is written on destroy, so the value logged in onCreate reflects earlier
        // visits, not the current one.
        appUtil.setPrefBoolean(pref_key_tour_displayed, true, getApplicationContext());
        super.onDestroy();
    }
}
