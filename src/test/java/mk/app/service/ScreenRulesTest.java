package mk.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mk.app.service.data.EventNode;
import mk.app.service.data.TimeEventManager;
import mk.app.service.media.play.AudioPlayManager;
import mk.app.service.media.play.AudioPlayManager.Direction;
import mk.app.service.media.play.AudioPlayManager.PlayMode;
import mk.app.service.widget.TimeLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the library's screens: the player's next index and the timeline's event tree. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
    private final AudioPlayManager play = new AudioPlayManager(RuntimeEnvironment.getApplication());

    @Test
    public void nextIndexFollowsThePlayMode() {
        // LINEAR gives one past the end (3 of 3) going forward and -1 going back from 0, so
        // callers must check the range.
        assertEquals(3, play.getNextPlayPosition(PlayMode.LINEAR, 2, 3, Direction.Forward));
        assertEquals(-1, play.getNextPlayPosition(PlayMode.LINEAR, 0, 3, Direction.Backward));
        // REPEAT wraps at both ends.
        assertEquals(0, play.getNextPlayPosition(PlayMode.REPEAT, 2, 3, Direction.Forward));
        assertEquals(2, play.getNextPlayPosition(PlayMode.REPEAT, 0, 3, Direction.Backward));
        assertEquals(1, play.getNextPlayPosition(PlayMode.REPEAT, 2, 3, Direction.Backward));
        // SHUFFLE is random, so only the range is checked, over 50 draws.
        for (int i = 0; i < 50; i++) {
            int next = play.getNextPlayPosition(PlayMode.SHUFFLE, 1, 3, Direction.Backward);
            assertTrue(next >= 0 && next < 3);
        }
    }

    private static EventNode event(TimeEventManager m, String tag, int sh, int sm, int eh, int em) {
        // Inserting with id -1 leaves the id to the manager; the result is null when the event
        // does not fit (see 623).
        return m.manage(TimeEventManager.Operation.Insert, -1, new EventNode(-1, tag, 0, sh, sm, eh, em), null);
    }

    @Test
    public void eventsNestUnderTheWindowHoldingThemAndAreFoundById() {
        TimeEventManager m = new TimeEventManager();
        // The root window runs from 5:15 to 5:14 the next morning, a whole day across midnight.
        m.Init(new EventNode(0, "root", 9, 5, 15, 5, 14));
        EventNode x = event(m, "X", 21, 16, 23, 10), inX = event(m, "x", 21, 20, 21, 47);
        // Y runs 23:31 to 02:18 across midnight and still holds Y.y.
        EventNode y = event(m, "Y", 23, 31, 2, 18), inY = event(m, "Y.y", 23, 35, 1, 10);
        EventNode early = event(m, "early", 5, 0, 5, 10);
        assertEquals(x.getId(), inX.getParentId());
        assertEquals(y.getId(), inY.getParentId());
        // Y points to X as its sibling, both children of root.
        assertEquals(x.getId(), y.getSiblingId());
        // 5:00 to 5:10 falls in the last minutes of root's day, before 5:14, so it sits under
        // root.
        assertEquals(0, early.getParentId());
        assertEquals("Y.y", m.manage(TimeEventManager.Operation.find, inY.getId(), null, null).getEventTAG());
        // An id held by no node gives null.
        assertNull(m.manage(TimeEventManager.Operation.find, 6, null, null));
        final List<String> order = new ArrayList<>();
        m.traceEventNodeTree(new TimeEventManager.EventOperationHanlder() {
            public void onAddEventNode(EventNode n) { }
            public void onFoundEventNode(EventNode n) { order.add(n.getEventTAG()); }
            public void onRemoveEventNode(EventNode n) { }
        });
        // Preorder: each parent before its children, siblings in the order they were inserted.
        assertEquals("[root, X, x, Y, Y.y, early]", order.toString());

        TimeEventManager hour = new TimeEventManager();
        hour.Init(new EventNode(0, "root", 9, 14, 50, 16, 10));
        // 16:05 to 16:20 overruns the window's end at 16:10, so it is refused.
        assertNull(event(hour, "late", 16, 5, 16, 20));
    }

    @Test
    public void timesAfterMidnightSitAfterTheStartOfTheDay() {
        TimeLine day = TimeLine.createTimeLineEntireDay(RuntimeEnvironment.getApplication(), "05:15:00", "05:14:59", 960, 300, 320, 470);
        assertEquals(60, day.getEventTimeStartMinuteOffset("06:15"));
        // 05:15 to 00:20 the next day is 19 h 05 min = 1145 minutes.
        assertEquals(19 * 60 + 5, day.getEventTimeStartMinuteOffset("00:20"));
        // 05:10 is 5 minutes before the day starts, so it sits at the end: 1440 - 5 = 1435.
        assertEquals(1435, day.getEventTimeStartMinuteOffset("05:10"));
        assertEquals(1435 * 60 + 30, day.getEventTimeStartSecondOffset("05:10:30"));
        day.addEvent("early", TimeLine.EventType.Recording, null, "05:00", "05:10");
        for (int pass = 0; pass < 2; pass++) {
            day.measure(View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            day.layout(0, 0, 960, 300);
        }
        View early = (View) day.findViewWithTag("early").getParent();
        // Starting 1425 of 1440 minutes into the day puts it past about 950 of 960 pixels.
        assertTrue(early.getLeft() > 900);
        // the last column is spanned, not cut to nothing
        assertTrue(early.getRight() > early.getLeft());
    }
}
