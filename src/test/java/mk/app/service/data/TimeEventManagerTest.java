package mk.app.service.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeEventManagerTest {
    private final TimeEventManager manager = new TimeEventManager();
    private final List<String> seen = new ArrayList<String>();

    private final TimeEventManager.EventOperationHanlder handler = new TimeEventManager.EventOperationHanlder() {
        public void onAddEventNode(EventNode node) { seen.add("+" + node.getEventTAG() + "<" + node.getParentId()); }
        public void onFoundEventNode(EventNode node) { seen.add(node.getEventTAG()); }
        public void onRemoveEventNode(EventNode node) { }
    };

    private EventNode add(String tag, int startHr, int startMin, int endHr, int endMin) {
        // Parent -1 lets the manager choose the parent: the innermost existing node whose window
        // contains the new one.
        return manager.manage(TimeEventManager.Operation.Insert, -1, new EventNode(-1, tag, 0, startHr, startMin, endHr, endMin), handler);
    }

    private String trace() {
        seen.clear();
        manager.traceEventNodeTree(handler);
        return seen.toString();
    }

    @Test
    public void eventsNestByTimeAndCanBeRemoved() {
        // The root window is 08:00 to 20:00 and gets id 0. Events outside it cannot be added.
        manager.Init(new EventNode(-1, "day", 0, 8, 0, 20, 0));
        EventNode meeting = add("meeting", 9, 0, 12, 0);
        EventNode talk = add("talk", 10, 0, 11, 0);
        add("lunch", 12, 30, 13, 30);
        EventNode qa = add("qa", 11, 0, 11, 30);
        // qa starts at 11:00, exactly when talk ends, so it becomes a sibling of talk under
        // meeting (1), not a child of talk.
        assertEquals("[+meeting<0, +talk<1, +lunch<0, +qa<1]", seen.toString());
        assertEquals(1, meeting.getId());
        // 21:00 is outside the root window, so the insert returns null.
        assertNull(add("night", 21, 0, 22, 0));
        // The trace is depth-first pre-order: each node comes before its children, and children
        // keep insertion order.
        assertEquals("[day, meeting, talk, qa, lunch]", trace());

        manager.manage(TimeEventManager.Operation.Remove, qa.getId(), null, null);
        assertEquals("[day, meeting, talk, lunch]", trace());
        // Removing a node lifts its children to its parent: talk moves under day (0).
        manager.manage(TimeEventManager.Operation.Remove, meeting.getId(), null, null);
        assertEquals("[day, talk, lunch]", trace());
        assertEquals(0, talk.getParentId());
        add("review", 14, 0, 15, 0);
        assertEquals("[day, talk, lunch, review]", trace());
        manager.manage(TimeEventManager.Operation.Remove, talk.getId(), null, null);
        assertEquals("[day, lunch, review]", trace());
        // An unknown id returns null.
        assertNull(manager.manage(TimeEventManager.Operation.find, 99, null, null));
    }

    @Test
    public void windowsAcrossMidnight() {
        EventNode night = new EventNode(0, "night", 0, 22, 0, 6, 0);
        assertTrue(night.isCrossMidNight());
        // The period is end minus start in minutes: 6 × 60 − 22 × 60 = 360 − 1320 = −960. A
        // negative value marks a window that crosses midnight.
        assertEquals(-960, night.getPeriodMinutes());
        assertTrue(night.isInSameTimePeriod(new EventNode(1, "late", 0, 23, 0, 1, 0)));
        assertTrue(night.isInSameTimePeriod(new EventNode(2, "early", 0, 1, 0, 5, 0)));
        assertTrue(night.isInSameTimePeriod(new EventNode(3, "eve", 0, 22, 30, 23, 30)));
        // 07:00 ends after the window's 06:00 end, so the event is not contained.
        assertFalse(night.isInSameTimePeriod(new EventNode(4, "dawn", 0, 5, 0, 7, 0)));
        // A daytime window does not contain a window that crosses midnight.
        assertFalse(new EventNode(5, "day", 0, 8, 0, 20, 0).isInSameTimePeriod(night));
        // This form also takes seconds: 11:30:00 − 10:00:00 = 90 minutes = 5400 seconds.
        assertEquals(5400, new EventNode(6, "x", 0, 10, 0, 0, 11, 30, 0).getPeriodSeconds());
    }
}
