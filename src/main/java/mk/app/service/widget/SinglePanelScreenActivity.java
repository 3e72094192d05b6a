/*
 * Builds three horizontally scrolling timelines (a full day, an hour span and a minute span), each
 * wrapped in an IndicatorScrollView, and fills them with fixed sample events. setupWidget, run
 * from onCreate, also wires three buttons to one shared listener that clears the day container and
 * refills it with a new row of timelines at the chosen scale, adding random events to the last of
 * them. The scroll views report back through the handler callbacks, and the pointed time is shown
 * in the detail text view. popMessage and onMessageActivityResult share two handler maps keyed by
 * request code, so a confirm or cancel handler registered at launch runs once when the matching
 * result arrives.
 */
package mk.app.service.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import mk.app.service.R;

public class SinglePanelScreenActivity extends FragmentActivity implements IndicatorScrollView.TimeLineScrollChangeHanlder {
	
	/**
	 * Tag for every log call in this activity except the message-result logging, which uses its
	 * own literal tag.
	 */
	private String TAG = "SinglePanelScreenActivity";
	/**
	 * TargetTimeLine is shared state: setupWidget sets it to the full-day timeline, and
	 * eventChangeClick reassigns it on each pass of its loop, so afterwards it holds the last
	 * timeline built, which is the one that gets the random events.
	 */
	TimeLine TargetTimeLine, TimeLineHour, TimeLineMinute;
	TextView detailInfo;
	Button eventAddButton;

	/**
	 * Shared by every event on every timeline. The tag is cast to String, so a view whose tag is
	 * another type throws ClassCastException here.
	 */
	View.OnClickListener clickHandler = new View.OnClickListener() {
        public void onClick(View v) {
        	String tag = (String) v.getTag();
            Toast.makeText(getApplicationContext(), "Outside Event:"+tag, Toast.LENGTH_SHORT).show();
        }
    };
    
    /**
     * Handles all three scale buttons and branches on the clicked view's id. The results always go
     * into the day container, whichever scale is chosen.
     */
    private View.OnClickListener eventChangeClick = new View.OnClickListener() {
        public void onClick(View v) {
        	TimeLine[] TargetTimeLineSet = new TimeLine[1];
        	Point size = new Point();
        	int ViewLengthRatio = 3;
        	final String startTime, endTime;
        	int screenWidth, screenHeight, timelineWidth, timelineHeight;
            // Both dimensions start at the full display size in pixels before each branch adapts
            // the width to its time range.
            getWindowManager().getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
            timelineWidth = screenWidth;
            timelineHeight = screenHeight;
            // The end is one minute before the start, so the range wraps past midnight and covers
            // a whole day.
            if (R.id.button_timeline_day == v.getId()) {
            	startTime = "05:15";
            	endTime = "05:14";
            	ViewLengthRatio = 3;
            	TargetTimeLineSet = new TimeLine[3];
            	// The adapted width is then multiplied by ViewLengthRatio. For example, an adapted
            	// width of 1080 with ratio 3 gives each timeline 3240 px.
            	timelineWidth = TimeLine.getAdaptedTimeLineEntireDayWidth(startTime, endTime, timelineWidth, timelineHeight);
            	for (int i=0; i<TargetTimeLineSet.length; i++) {
            		// Every pass creates a new instance with identical arguments, so the row shows
            		// copies of the same range side by side.
            		TargetTimeLine = TimeLine.createTimeLineEntireDay(
            				getApplicationContext(), startTime, endTime, timelineWidth*ViewLengthRatio, timelineHeight,
            				screenWidth, screenHeight);
            		TargetTimeLineSet[i] = TargetTimeLine;
            	}
            } else if (R.id.button_timeline_hour == v.getId()) {
            	// The range crosses midnight and spans two hours.
            	startTime = "22:17";
            	endTime = "00:17";
            	ViewLengthRatio = 3;
            	TargetTimeLineSet = new TimeLine[2];
            	timelineWidth = TimeLine.getAdaptedTimeLineHourWidth(startTime, endTime, timelineWidth, timelineHeight);
            	for (int i=0; i<TargetTimeLineSet.length; i++) {
            		TargetTimeLine = TimeLine.createTimeLineHour(
            				getApplicationContext(), startTime, endTime, timelineWidth*ViewLengthRatio, timelineHeight,
            				screenWidth, screenHeight);
            		TargetTimeLineSet[i] = TargetTimeLine;
            	}
            } else if (R.id.button_timeline_minute == v.getId()) {
            	// A 20-minute range drawn four times as wide as its adapted width.
            	startTime = "15:50";
            	endTime = "16:10";
            	ViewLengthRatio = 4;
            	TargetTimeLineSet = new TimeLine[2];
            	timelineWidth = TimeLine.getAdaptedTimeLineMinuteWidth(startTime, endTime, timelineWidth, timelineHeight);
            	for (int i=0; i<TargetTimeLineSet.length; i++) {
            		TargetTimeLine = TimeLine.createTimeLineMinute(
            				getApplicationContext(), startTime, endTime, timelineWidth*ViewLengthRatio, timelineHeight,
            				screenWidth, screenHeight);
            		TargetTimeLineSet[i] = TargetTimeLine;
            	}
            } 
            
            // removeAllViews drops the previously shown timelines, so only the newly built row
            // stays in the container.
            IndicatorScrollView IndicatorSV = (IndicatorScrollView)findViewById(R.id.timeline_day);
            IndicatorSV.removeAllViews();
            // Each child gets the same scaled width, so the row's total width is the number of
            // timelines times that width.
            LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(
                    timelineWidth*ViewLengthRatio, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout TimelineLL = new LinearLayout(getApplicationContext());
            TimelineLL.setOrientation(LinearLayout.HORIZONTAL);
            for (int i=0; i<TargetTimeLineSet.length; i++) {
            	TimelineLL.addView(TargetTimeLineSet[i], paramsLL);
            }
            
            // The scroll configuration is adapted and the handler set only after the new row is
            // attached. The view is then scrolled to its latest end.
            IndicatorSV.addView(TimelineLL);
            IndicatorSV.requestLayout();
            IndicatorSV.adaptTimeLineConfig();
            IndicatorSV.setTimeLineScrollChangeHandler(SinglePanelScreenActivity.this);
            IndicatorSV.scrollToLatest();
            
            // Starts at 22:00 over 21h59m with one top-level event and three nesting levels. It
            // uses addEvent rather than addEventAndPlot because repaint is false, and only the
            // last timeline in the row receives the events.
            randomEventGenerator(TargetTimeLine, clickHandler, 22, 00, 21, 59, 1, false, 3);   
        }
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        // The up affordance shown here is consumed by onOptionsItemSelected without navigating.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setupWidget();
    }

    private void setupWidget() {
    	Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int screenWidth = size.x;
        int screenHeight = size.y;
        int timelineWidth = screenWidth;
        int timelineHeight = screenHeight;
        
        ((Button)findViewById(R.id.button_timeline_day)).setOnClickListener(eventChangeClick);
        ((Button)findViewById(R.id.button_timeline_hour)).setOnClickListener(eventChangeClick);
        ((Button)findViewById(R.id.button_timeline_minute)).setOnClickListener(eventChangeClick);
        detailInfo = (TextView)findViewById(R.id.detail_info); 
        eventAddButton = (Button)findViewById(R.id.button_add_event);
        
        // The first setup uses second-precision bounds, 05:15:00 to 05:14:59, for a full day that
        // wraps midnight.
        int ViewLengthRatio = 3;
    	String startTime = "05:15:00";
    	String endTime = "05:14:59";
        // TimeLine day
        timelineWidth = TimeLine.getAdaptedTimeLineEntireDayWidth(startTime, endTime, timelineWidth, timelineHeight);
    	TargetTimeLine = TimeLine.createTimeLineEntireDay(
        		getApplicationContext(), startTime, endTime, timelineWidth*ViewLengthRatio, timelineHeight,
        		screenWidth, screenHeight);
    	IndicatorScrollView IndicatorSV = (IndicatorScrollView)findViewById(R.id.timeline_day);
    	// The same params object is used for the timeline inside the wrapper and for the wrapper
    	// inside the scroll view, and it centres both.
    	RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
                timelineWidth*ViewLengthRatio, RelativeLayout.LayoutParams.MATCH_PARENT);
    	paramsRL.addRule(RelativeLayout.CENTER_IN_PARENT);
    	RelativeLayout TimelineRL = new RelativeLayout(getApplicationContext());
    	TimelineRL.addView(TargetTimeLine, paramsRL);
		IndicatorSV.addView(TimelineRL, paramsRL);
		IndicatorSV.requestLayout();
		IndicatorSV.adaptTimeLineConfig();
        IndicatorSV.setTimeLineScrollChangeHandler(SinglePanelScreenActivity.this);
    	
        // In the sample labels, a dotted name lies inside the span of the name before the dot. For
        // example, Y (23:31 to 02:18) crosses midnight and contains Y.y.
        TargetTimeLine.addEvent("O", TimeLine.EventType.Disconnect, clickHandler, "20:18", "20:23");
        TargetTimeLine.addEvent("X", TimeLine.EventType.Recording, clickHandler, "21:16", "23:10");
        TargetTimeLine.addEvent("x", TimeLine.EventType.MotionDetect, clickHandler, "21:20", "21:47");
        TargetTimeLine.addEvent("x+1", TimeLine.EventType.MotionDetect, clickHandler, "22:45", "23:05");
        TargetTimeLine.addEvent("x+1.x", TimeLine.EventType.MotionDetect, clickHandler, "22:45", "23:01");
        TargetTimeLine.addEvent("Y", TimeLine.EventType.Recording, clickHandler, "23:31", "02:18");
        TargetTimeLine.addEvent("Y.y", TimeLine.EventType.MotionDetect, clickHandler, "23:35", "01:10");
        TargetTimeLine.addEvent("Y.y.y", TimeLine.EventType.MotionDetect, clickHandler, "00:19", "01:06");
        TargetTimeLine.addEvent("Y.y.y.y", TimeLine.EventType.MotionDetect, clickHandler, "00:43", "01:04");
        TargetTimeLine.addEvent("Z", TimeLine.EventType.Recording, clickHandler, "02:20", "03:27");
        TargetTimeLine.addEvent("z", TimeLine.EventType.MotionDetect, clickHandler, "02:28", "03:14");
        TargetTimeLine.addEvent("z.z", TimeLine.EventType.MotionDetect, clickHandler, "02:55", "03:10");
        // TimeLine hour
        startTime = "22:17";
    	endTime = "00:57";
        // timelineWidth now holds the day timeline's adapted width rather than the screen width,
        // so the hour width is adapted from that value.
        timelineWidth = TimeLine.getAdaptedTimeLineHourWidth(startTime, endTime, timelineWidth, timelineHeight);
    	TimeLineHour = TimeLine.createTimeLineHour(
        		getApplicationContext(), startTime, endTime, timelineWidth*ViewLengthRatio, timelineHeight,
        		screenWidth, screenHeight);
        
    	IndicatorScrollView IndicatorSV1 = (IndicatorScrollView)findViewById(R.id.timeline_hour);
    	RelativeLayout.LayoutParams paramsRL1 = new RelativeLayout.LayoutParams(
                timelineWidth*ViewLengthRatio, RelativeLayout.LayoutParams.MATCH_PARENT);
    	paramsRL1.addRule(RelativeLayout.CENTER_IN_PARENT);
    	RelativeLayout TimelineRL1 = new RelativeLayout(getApplicationContext());
    	TimelineRL1.addView(TimeLineHour, paramsRL1);
    	IndicatorSV1.addView(TimelineRL1, paramsRL1);
    	IndicatorSV1.requestLayout();
    	IndicatorSV1.adaptTimeLineConfig();
    	IndicatorSV1.setTimeLineScrollChangeHandler(SinglePanelScreenActivity.this);

        // Each tap plots one random Recording event with three MotionDetect levels nested inside
        // it, immediately (repaint true), on the hour timeline, then scrolls timeline 0 of that
        // container to 00:19:49.
        eventAddButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
                randomEventGenerator(TimeLineHour, clickHandler, 22, 17, 2, 30, 1, true, 3);
            	IndicatorScrollView IndicatorSV1 = (IndicatorScrollView)findViewById(R.id.timeline_hour);
            	IndicatorSV1.scrollToSpecificTime(0, "00:19:49");
        	}
        });
        // Hour events carry seconds, and H crosses midnight like the range itself.
        TimeLineHour.addEvent("H", TimeLine.EventType.Recording, clickHandler, "22:18:19", "00:16:25");
        TimeLineHour.addEvent("h", TimeLine.EventType.MotionDetect, clickHandler, "22:21:19", "23:05:25");
        TimeLineHour.addEvent("h.h", TimeLine.EventType.MotionDetect, clickHandler, "22:33:19", "23:03:25");
        TimeLineHour.addEvent("h.h.h", TimeLine.EventType.MotionDetect, clickHandler, "23:39:19", "00:01:25");

        // TimeLine minute
        startTime = "14:50";
        endTime = "16:10";
        // The 80-minute range from 14:50 to 16:10 is drawn sixteen times as wide as its adapted
        // width.
        ViewLengthRatio = 16;
        // The width is again chained from the previous adapted value, here the hour timeline's.
        timelineWidth = TimeLine.getAdaptedTimeLineMinuteWidth(startTime, endTime, timelineWidth, timelineHeight);
    	TimeLineMinute = TimeLine.createTimeLineMinute(
        		getApplicationContext(), startTime, endTime, timelineWidth*ViewLengthRatio, timelineHeight,
        		screenWidth, screenHeight);
    	
    	IndicatorScrollView IndicatorSV2 = (IndicatorScrollView)findViewById(R.id.timeline_minute);
    	RelativeLayout.LayoutParams paramsRL2 = new RelativeLayout.LayoutParams(
                timelineWidth*ViewLengthRatio, RelativeLayout.LayoutParams.MATCH_PARENT);
    	paramsRL2.addRule(RelativeLayout.CENTER_IN_PARENT);
    	RelativeLayout TimelineRL2 = new RelativeLayout(getApplicationContext());
    	TimelineRL2.addView(TimeLineMinute, paramsRL2);
    	IndicatorSV2.addView(TimelineRL2, paramsRL2);
    	IndicatorSV2.requestLayout();
    	IndicatorSV2.adaptTimeLineConfig();
    	IndicatorSV2.setTimeLineScrollChangeHandler(SinglePanelScreenActivity.this);
    	
        
        // Sample minute-scale events. Several MotionDetect spans overlap each other, for example
        // e3 and e4, and e9 runs past the 16:10 end of the range.
        TimeLineMinute.addEvent("M", TimeLine.EventType.Recording, clickHandler, "14:52:05", "14:53:50");
        TimeLineMinute.addEvent("m1", TimeLine.EventType.MotionDetect, clickHandler, "14:52:32", "14:53:48");
        TimeLineMinute.addEvent("m2", TimeLine.EventType.MotionDetect, clickHandler, "14:52:37", "14:52:45");
        TimeLineMinute.addEvent("E", TimeLine.EventType.Recording, clickHandler, "14:54:03", "15:09:22");
        TimeLineMinute.addEvent("E1", TimeLine.EventType.Recording, clickHandler, "15:12:21", "15:25:07");
        TimeLineMinute.addEvent("E2", TimeLine.EventType.Recording, clickHandler, "15:43:41", "16:08:57");
        TimeLineMinute.addEvent("e ", TimeLine.EventType.MotionDetect, clickHandler, "14:55:09", "14:57:42");
        TimeLineMinute.addEvent("e1", TimeLine.EventType.MotionDetect, clickHandler, "14:56:09", "15:03:42");
        TimeLineMinute.addEvent("e2", TimeLine.EventType.MotionDetect, clickHandler, "15:05:09", "15:07:42");
        TimeLineMinute.addEvent("e3", TimeLine.EventType.MotionDetect, clickHandler, "15:06:09", "15:16:42");
        TimeLineMinute.addEvent("e4", TimeLine.EventType.MotionDetect, clickHandler, "15:15:09", "15:27:42");
        TimeLineMinute.addEvent("e5", TimeLine.EventType.MotionDetect, clickHandler, "15:26:09", "15:27:42");
        TimeLineMinute.addEvent("e6", TimeLine.EventType.MotionDetect, clickHandler, "15:37:09", "15:39:42");
        TimeLineMinute.addEvent("e7", TimeLine.EventType.MotionDetect, clickHandler, "15:38:09", "15:43:42");
        TimeLineMinute.addEvent("e8", TimeLine.EventType.MotionDetect, clickHandler, "15:41:09", "15:49:42");
        TimeLineMinute.addEvent("e9", TimeLine.EventType.MotionDetect, clickHandler, "16:05:09", "16:10:42");
    	
    }

    @Override
    public void onTimeLineVisible(TimeLine onScreenTimeLine) {
    	Log.d(TAG, "On Screen TimeLine "+onScreenTimeLine.toString());
    }
    
    @Override
    public void onTimeLineCenterPointChanged(int TimeLineIndex, String pointedTime) {
    	detailInfo.setText("TimeLine "+ TimeLineIndex +" pointed "+ pointedTime);
    }
    
    @Override
    public void onTimeLineScrollToEarliest(TimeLine timeLine) {
    	Log.i(TAG, "TimeLine Scroll To Earliest");
    }

    @Override
    public void onTimeLineScrollToLatest(TimeLine timeLine) {
    	Log.i(TAG, "TimeLine Scroll To Latest");
    }
    
    /**
     * Pads to two digits: 7 gives "07", 15 gives "15".
     */
    private String getTwoDigit(int num) {
		return num >= 10 ? "" + num : "0" + num;
	}
    
    /**
     * Adds totalEvent random events starting within the period that begins at
     * startHour:startMinute and lasts periodHours:periodMinutes. While subEvents
     * is positive, each event recursively gets nested random events inside its own span.
     */
    private void randomEventGenerator(TimeLine timeline, View.OnClickListener clickHandler,
    		int startHour, int startMinute, int periodHours, int periodMinutes, int totalEvent, boolean repaint, int subEvents) {

    	for (int i=0; i<totalEvent; i++) {
	    	// Worked case with start 22:17 and period 2h30: the total is 150 minutes, and since
	    	// Math.random is in [0,1) the start offset falls in 0..149.
	    	int totalPeriodMin = periodHours * 60 + periodMinutes;
	    	int startMinOffset = (int)(Math.random() * totalPeriodMin);
	    	int availablePeriodMin = totalPeriodMin - startMinOffset;
	    	// The end offset lies between the start offset and the end of the period. Continuing
	    	// the example, a start offset of 60 leaves 90 minutes, and a draw of 0.5 gives an end
	    	// offset of 105.
	    	int endMinOffset = startMinOffset + (int)(Math.random() * availablePeriodMin);
	    	
	    	// 22*60+17+60 = 1397 minutes, which is 23:17.
	    	int absStartMin = (startHour*60 + startMinute + startMinOffset);
	    	int newStartHour = absStartMin/60;
	    	// Wraps past midnight. The end in the example is 1337+105 = 1442, hour 24 % 24 = 0,
	    	// giving 00:02.
	    	newStartHour = newStartHour%24;
	    	int newStartMin = absStartMin%60;
	    	
	    	int absEndtMin = (startHour*60 + startMinute + endMinOffset);
	    	int newEndHour = absEndtMin/60;
	    	newEndHour = newEndHour%24;
	    	int newEndMin = absEndtMin%60;
	        
	        String eventStartTime = getTwoDigit(newStartHour) +":"+ getTwoDigit(newStartMin);
	        String eventEndTime = getTwoDigit(newEndHour) +":"+ getTwoDigit(newEndMin);
	        String eventTAG = "(" + i + ") Radom Event ";
	        TimeLine.EventType eventType;
	        // The type depends on the remaining depth: with the value 3 passed in, the top level
	        // is Recording and the levels at 2, 1 and 0 are MotionDetect.
	        if (2 < subEvents)
	        	eventType = TimeLine.EventType.Recording;
	        else
	        	eventType = TimeLine.EventType.MotionDetect;
	        if (repaint) {
	        	timeline.addEventAndPlot(eventTAG, eventType, clickHandler, eventStartTime, eventEndTime);
	        } else {
	        	timeline.addEvent(eventTAG, eventType, clickHandler, eventStartTime, eventEndTime);
	        }
	        
	        // subEvents is decremented inside the loop, so later iterations of the same call nest
	        // less deeply. The child period is the parent's span and starts at its start: 105-60 =
	        // 45 gives 0h45m from 23:17. With totalEvent 1 and depth 3, each call yields four
	        // events.
	        if (subEvents > 0) {
	        	subEvents--;
	        	int subPeriodHour = (endMinOffset - startMinOffset)/60;
	        	int subPeriodMinutes = (endMinOffset - startMinOffset)%60;
	        	randomEventGenerator(timeline, clickHandler,
	            		newStartHour, newStartMin, subPeriodHour, subPeriodMinutes, totalEvent, repaint, subEvents);
	        }
	        // Logged after the recursion returns, so nested events appear in the log before their
	        // parent.
	        Log.v(TAG, eventTAG+eventStartTime+"~"+eventEndTime);
    	}
    }

    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Consumes the home press without any further action.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Keyed by the request code as a decimal string. The values are stored as Object and cast back
     * to OnClickListener when a result arrives.
     */
    final private HashMap<String,Object> mConfirmClickResponseHandler = new HashMap<String, Object>();
    final private HashMap<String,Object> mCancelClickResponseHandler = new HashMap<String, Object>();
    final private int DEFAULT_POPMESSAGE_REQUESTCODE = 259800998;
    /**
     * Only the code of the most recent popMessage call is accepted, so results for an earlier code
     * are rejected once a newer message is launched.
     */
    private int requestCodePopMessage = DEFAULT_POPMESSAGE_REQUESTCODE;
    
    /**
     * Returns false for a code other than the latest pending one, so a caller can pass the result
     * on. Otherwise it returns true even when no handler exists or the result is neither OK nor
     * CANCELED. A handler runs once, with a null view, and is then removed.
     */
    public  boolean onMessageActivityResult(int requestCode, int resultCode,  Intent data) {
		if ( requestCodePopMessage!=requestCode ) {
			return false;
		}
		Log.d("test", "MessageBoard result " + resultCode + " for request " + requestCode);
		String key = requestCode + "";
		switch (resultCode) { 
			case Activity.RESULT_OK:
				if ( mConfirmClickResponseHandler.containsKey(key) ) {
					Log.i("test", "Run Paired Handler for " + requestCode);
					View.OnClickListener handler = (View.OnClickListener)mConfirmClickResponseHandler.get(key); 
					
					handler.onClick(null);
					mConfirmClickResponseHandler.remove(key);
				} else {
					Log.d("test", "No Paired Handler for " + requestCode);
				}
				break;
			case Activity.RESULT_CANCELED: 
				if ( mCancelClickResponseHandler.containsKey(key) ) {
					Log.i("test", "Run Paired Cancel Handler for " + requestCode);
					View.OnClickListener handler = (View.OnClickListener)mCancelClickResponseHandler.get(key); 
					
					handler.onClick(null);
					mCancelClickResponseHandler.remove(key);
				} else {
					Log.d("test", "No Paired Cancel Handler for " + requestCode);
				}	
				break;
		}
		return true;
	}
	
	/**
	 * Opens MessageBoardActivity with the given extras and registers the handlers under
	 * requestCode. A non-null handler replaces any earlier entry for the same code, and a null one
	 * leaves an earlier entry in place.
	 */
	private void popMessage(String title, String text,
			boolean confirmButton, boolean cancelButton,
			String confirmCaption, String cancelCaption,
			View.OnClickListener  confirmHandler,
			View.OnClickListener  cancelHandler,
			int requestCode) {
		Intent i = new Intent(getApplicationContext(), MessageBoardActivity.class);
		i.putExtra( "intent_title", title);
		i.putExtra( "intent_text", text);
		i.putExtra( "intent_confirm_button", confirmButton);
		i.putExtra( "intent_cancel_button", cancelButton);
		i.putExtra( "intent_confirm_caption", confirmCaption);
		i.putExtra( "intent_cancel_caption", cancelCaption);
		i.putExtra( "intent_request_code", requestCode);
		if ( null != confirmHandler ) {
			mConfirmClickResponseHandler.put(requestCode + "", confirmHandler);
		}
		if ( null != cancelHandler ) {
			mCancelClickResponseHandler.put(requestCode + "", cancelHandler);
		}
		// The code is recorded before launching so that onMessageActivityResult accepts the
		// matching result.
		requestCodePopMessage = requestCode;
        startActivityForResult(i, requestCode);
	}
}
