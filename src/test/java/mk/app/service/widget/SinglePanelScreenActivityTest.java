package mk.app.service.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mk.app.service.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SinglePanelScreenActivityTest {

    /**
     * Searches the whole view tree for a TextView showing exactly this text, however deeply it is
     * nested.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void showsTimelinesWithTheirEventsAndTheCentreTime() {
        SinglePanelScreenActivity act = Robolectric.buildActivity(SinglePanelScreenActivity.class).setup().get();
        IndicatorScrollView day = act.findViewById(R.id.timeline_day);
        IndicatorScrollView hour = act.findViewById(R.id.timeline_hour);
        IndicatorScrollView minute = act.findViewById(R.id.timeline_minute);
        assertTrue(shows(day, "05:15") && shows(hour, "22:17") && shows(minute, "14:50"));

        day.findViewWithTag("X").performClick();
        assertEquals("Outside Event:X", ShadowToast.getTextOfLatestToast());
        minute.findViewWithTag("E2").performClick();
        assertEquals("Outside Event:E2", ShadowToast.getTextOfLatestToast());

        day.scrollToSpecificTime(0, "12:00:00"); // the first call only reads the laid-out timelines
        day.scrollToSpecificTime(0, "12:00:00");
        // The detail line reads "TimeLine 0 pointed" followed by a time; only its first four words
        // are checked.
        String[] pointed = ((TextView) act.findViewById(R.id.detail_info)).getText().toString().split(" ");
        assertEquals("TimeLine 0 pointed", pointed[0] + " " + pointed[1] + " " + pointed[2]);
        String[] hms = pointed[3].split(":");
        // The pointed time must be within 2 minutes of 12:00, so 718 to 722 minutes past midnight
        // passes.
        assertEquals(12 * 60, Integer.parseInt(hms[0]) * 60 + Integer.parseInt(hms[1]), 2);

        // Events drawn on the hour timeline are children of this inner group, so adding one must
        // grow it.
        ViewGroup hourLine = (ViewGroup) ((ViewGroup) hour.getChildAt(0)).getChildAt(0);
        int drawn = hourLine.getChildCount();
        act.findViewById(R.id.button_add_event).performClick();
        assertTrue(hourLine.getChildCount() > drawn);

        act.findViewById(R.id.button_timeline_hour).performClick();
        // Runs the work the click posted to the main looper before the strip is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup strip = (ViewGroup) day.getChildAt(0);
        // After the click the day strip holds two children, the second a TimeLine showing the
        // hour's 22:17 event.
        assertEquals(2, strip.getChildCount());
        assertTrue(strip.getChildAt(1) instanceof TimeLine && shows(strip.getChildAt(1), "22:17"));
    }
}
