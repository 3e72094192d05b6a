/*
 * Holds one timed event as a node in a tree linked by integer ids, plus an optional view and click
 * handler, with start and end times given as hour, minute and second. The period helpers compare
 * end against start within a single day, so an end earlier than the start is read as crossing
 * midnight. isInSameTimePeriod uses that to test whether another node's span lies inside this
 * one's.
 */
package mk.app.service.data;

import android.view.View;

public class EventNode {
	public final static int MINUTE_SECONDS = 60;
	public final static int HOUR_MINUTES = 60;
	public final static int DAY_HOURS = 24;

	/**
	 * Parent, child and sibling links start as -1, the same value as NONE_REFERENCE, meaning no
	 * linked node.
	 */
	private int mNodeId = -1;
	private int mChildNodeId = -1;
	private int mParentNodeId = -1;
	private int mSiblingNodeId = -1;
	private int mYoungSiblingNodeId = -1;
	private int mEventType;
	private String mEventTag;
	private View mEventView;
	private View.OnClickListener mEventClickHandler;
	private int StartHour;
	private int StartMinute;
	private int EndHour;
	private int EndMinute;
	private int StartSecond;
	private int EndSecond;

	public final static int NONE_REFERENCE = -1;

	/**
	 * This constructor sets both seconds to 0, so an event built here starts and ends on whole
	 * minutes.
	 */
	public EventNode(int id, String eventTag, int eventType, int startHr, int startMin, int endHr, int endMin) {
		mNodeId = id;
		mEventTag = eventTag;
		mEventType = eventType;
		StartHour = startHr;
		StartMinute = startMin;
		EndHour = endHr;
		EndMinute = endMin;
		StartSecond = 0;
		EndSecond = 0;
	}

	public EventNode(int id, String eventTag, int eventType, int startHr, int startMin, int startSec, int endHr, int endMin, int endSec) {
		// Delegates first, then overwrites the zero seconds that the shorter constructor set.
		this(id, eventTag, eventType, startHr, startMin, endHr, endMin);
		StartSecond = startSec;
		EndSecond = endSec;
	}

	public void setEventClickHandler(View.OnClickListener handler){
		mEventClickHandler = handler;
	}

	public View.OnClickListener getEventClickHandler(){
		return mEventClickHandler;
	}

	public int getId() {
		return mNodeId;
	}

	public void setId(int id) {
		mNodeId = id;
	}

	public String getEventTAG() {
		return mEventTag;
	}

	public int getEventType() {
		return mEventType;
	}

	public void setEventView(View eventV) {
		mEventView = eventV;
	}

	public View getEventView() {
		return mEventView;
	}

	public void setChildId(int id) {
		mChildNodeId = id;
	}

	public int getChildId() {
		return mChildNodeId;
	}

	public void setParentId(int id) {
		mParentNodeId = id;
	}

	public int getParentId() {
		return mParentNodeId;
	}

	public void setSiblingId(int id) {
		mSiblingNodeId = id;
	}

	public int getSiblingId() {
		return mSiblingNodeId;
	}

	public void setYoungSiblingId(int id) {
		mYoungSiblingNodeId = id;
	}

	public int getYoungSiblingId() {
		return mYoungSiblingNodeId;
	}

	public int getStartHour() {
		return StartHour;
	}

	public int getStartMinute() {
		return StartMinute;
	}

	public int getStartSecond(){
		return StartSecond;
	}

	public int getEndHour() {
		return EndHour;
	}

	public int getEndMinute() {
		return EndMinute;
	}

	public int getEndSecond(){
		return EndSecond;
	}

	public String getPeriod() {
		return StartHour + ":" + StartMinute + ":" + StartSecond + "-" + EndHour + ":" + EndMinute + ":" + EndSecond;
	}

	public int getPeriodMinutes() {
		// Seconds are ignored, and a midnight-crossing event gives a negative count: 22:00 to
		// 02:00 gives (2-22)*60 = -1200.
		return (getEndHour() - getStartHour()) * HOUR_MINUTES + (getEndMinute() - getStartMinute());
	}

	public int getPeriodSeconds() {
		return (getEndHour() - getStartHour()) * HOUR_MINUTES * MINUTE_SECONDS + (getEndMinute() - getStartMinute()) * MINUTE_SECONDS + getEndSecond() - getStartSecond();
	}

	public boolean isCrossMidNight() {
		// Compares hour, then minute, then second. 22:00 to 02:00 is true, and an end equal to the
		// start is false.
		return (EndHour - StartHour < 0) || (EndHour - StartHour == 0 && EndMinute - StartMinute < 0) || (EndHour - StartHour == 0 && EndMinute - StartMinute == 0 && EndSecond - StartSecond < 0);
	}

	/**
	 * Returns true when the other node lies inside this node's span. When both or neither cross
	 * midnight, it needs this start <= node start and node end <= this end. When only this node
	 * crosses, the node may fit in the part after midnight (node end <= this end) or in the part
	 * before it (node start >= this start and node end < 86400). With this node at 22:00 to 02:00
	 * (79200 to 7200), a node at 23:00 to 23:30 (82800 to 84600) matches by the second test, and
	 * one at 01:00 to 01:30 matches by the first.
	 */
	public boolean isInSameTimePeriod(EventNode node) {
		int nodeStartSeconds = (node.StartHour * HOUR_MINUTES + node.StartMinute) * MINUTE_SECONDS + node.getStartSecond();
		int nodeEndSeconds = (node.EndHour * HOUR_MINUTES + node.EndMinute) * MINUTE_SECONDS + node.getEndSecond();
		int thisStartSeconds = (StartHour * HOUR_MINUTES + StartMinute) * MINUTE_SECONDS + StartSecond;
		int thisEndSeconds = (EndHour * HOUR_MINUTES + EndMinute) * MINUTE_SECONDS + EndSecond;
		return ((node.isCrossMidNight() && isCrossMidNight() || !node.isCrossMidNight() && !isCrossMidNight())) && thisStartSeconds <= nodeStartSeconds && nodeEndSeconds <= thisEndSeconds
				|| !node.isCrossMidNight() && true == isCrossMidNight() && (nodeStartSeconds >= 0 && nodeEndSeconds <= thisEndSeconds || thisStartSeconds <= nodeStartSeconds && nodeEndSeconds < DAY_HOURS * HOUR_MINUTES * MINUTE_SECONDS);
	}

}
