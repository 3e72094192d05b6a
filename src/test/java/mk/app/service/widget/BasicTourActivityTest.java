package mk.app.service.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import mk.app.service.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicTourActivityTest {
    /**
     * Three layouts serve as pages. Their ids message_title, label and file_list show which page
     * is current.
     */
    private static final int[] PAGES = {R.layout.message_board, R.layout.file_list_item, R.layout.simple_file_browser};

    /**
     * The page container (MATCH_PARENT wide, height 0 with weight 1) takes all the height the next
     * button leaves.
     */
    private static void content(android.app.Activity act, android.view.View pages) {
        LinearLayout root = new LinearLayout(act);
        root.setOrientation(LinearLayout.VERTICAL);
        pages.setId(R.id.TourPagerFlipper);
        root.addView(pages, new LinearLayout.LayoutParams(-1, 0, 1));
        Button next = new Button(act);
        next.setId(R.id.btn_next_tour_page);
        root.addView(next);
        act.setContentView(root);
    }

    /** Built as the app's UsageTourActivity builds its tour. */
    public static class Tour extends BasicTourActivity {
        /**
         * The pages are set in the constructor, so they exist before onCreate calls
         * setupViewPager.
         */
        public Tour() {
            setPages(PAGES);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The content must be in place before setupViewPager and setNextButtonListener look up
            // their ids.
            content(this, new ViewPager(this));
            setupViewPager(R.id.TourPagerFlipper);
            setNextButtonListener(R.id.btn_next_tour_page);
        }
    }

    public static class WalkThrough extends BasicWalkThroughActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            content(this, new FrameLayout(this));
            // Here the pages are set in onCreate, before loadPage(0) needs them.
            setPages(PAGES);
            setContentContainer(R.id.TourPagerFlipper);
            setNextButton(R.id.btn_next_tour_page);
            loadPage(0);
        }
    }

    @Test
    public void nextTurnsThePagesAndTheLastOneClosesTheTour() {
        Tour tour = Robolectric.buildActivity(Tour.class).setup().get();
        assertEquals(3, tour.mViewPager.getAdapter().getCount());
        assertNotNull(tour.mViewPager.findViewById(0).findViewById(R.id.message_title));
        tour.findViewById(R.id.btn_next_tour_page).performClick();
        tour.findViewById(R.id.btn_next_tour_page).performClick();
        // Two clicks reach index 2, the last page. Only the click made on the last page finishes
        // the tour.
        assertEquals(2, tour.mViewPager.getCurrentItem());
        assertTrue(tour.isLastPage());
        assertFalse(tour.isFinishing());
        tour.findViewById(R.id.btn_next_tour_page).performClick();
        assertTrue(tour.isFinishing());
    }

    @Test
    public void walkThroughShowsOnePageAtATimeAndStopsAtTheLast() {
        WalkThrough walk = Robolectric.buildActivity(WalkThrough.class).setup().get();
        assertNotNull(walk.mContentContainer.findViewById(R.id.message_title));
        walk.mNextButton.performClick();
        // Each next replaces the container's content, so page 0's view is gone.
        assertNull(walk.mContentContainer.findViewById(R.id.message_title));
        assertNotNull(walk.mContentContainer.findViewById(R.id.label));
        walk.mNextButton.performClick();
        walk.mNextButton.performClick();
        // After three clicks on three pages the last page is still the only child, so next stops
        // there.
        assertEquals(1, walk.mContentContainer.getChildCount());
        assertNotNull(walk.mContentContainer.findViewById(R.id.file_list));
        assertTrue(walk.isLastPage());
    }
}
