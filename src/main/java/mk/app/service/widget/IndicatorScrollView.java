/*
 * Lets several TimeLine views inside a horizontal scroll view act as one continuous time axis.
 * adaptTimeLineConfig walks the child tree, caches each TimeLine and its pixel width, and sums the
 * widths; the scroll methods and onScrollChanged depend on that cache. scrollToSpecificTime turns
 * a timeline index plus a time string into a pixel position and centres it on screen. Each scroll
 * change maps the screen centre back to a timeline and timestamp and reports it through the
 * registered handler.
 */
package mk.app.service.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class IndicatorScrollView extends HorizontalScrollView {
	private final String TAG 		       = "IndicatorScrollView";
	/**
	 * TimeLine children in depth-first layout order; mTimeLineLength holds their widths at the
	 * same indices, and mTotalTimeLineWidth is the sum of those widths.
	 */
	private ArrayList<Object>  mTimeLineRef;
	private int[]    		   mTimeLineLength;
	private int 	           mTotalTimeLineWidth = 0;
	
	/**
	 * Called from onScrollChanged on every scroll change, and only while a handler is set.
	 */
	public interface TimeLineScrollChangeHanlder {
		public void onTimeLineScrollToEarliest(TimeLine tl);
		public void onTimeLineVisible(TimeLine tl);
		public void onTimeLineCenterPointChanged(int timeLineIndex, String timeStamp);
		public void onTimeLineScrollToLatest(TimeLine tl);
	}
	
	private TimeLineScrollChangeHanlder mScrollingHandler;
	
	
	public void setTimeLineScrollChangeHandler(TimeLineScrollChangeHanlder listener){
		this.mScrollingHandler = listener;
	}
	

	public IndicatorScrollView(Context context) {
		super(context);
		mTimeLineRef    = new ArrayList<Object>();
	}


	public IndicatorScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTimeLineRef    = new ArrayList<Object>();				
	}
	
	// collects all contained TimeLine children and their widths
	public boolean adaptTimeLineConfig(){		
		// Resetting first means a repeated call rescans from scratch instead of adding the same
		// children twice. Widths are read from getWidth at call time, so a call before layout
		// yields zeros; the total then stays 0 and the scroll methods rescan later.
		mTimeLineRef.clear(); mTotalTimeLineWidth = 0; mTimeLineLength = null;
		
		listTimeLineChild(this);
		
		if (mTimeLineRef.size()>0){
			mTimeLineLength = new int[mTimeLineRef.size()];
			for (int i=0;i<mTimeLineLength.length;i++){
				mTimeLineLength[i] = ((TimeLine)mTimeLineRef.get(i)).getWidth();
				mTotalTimeLineWidth += mTimeLineLength[i];
				
			}			
		}
		Log.i(TAG,"Adapt contained TimeLine config, Total TimeLine: "+(mTimeLineLength == null ? 0 : mTimeLineLength.length)+", total Width "+mTotalTimeLineWidth);
		return mTimeLineRef.size()>0;
	}	
			
		
	/**
	 * Depth-first: a TimeLine is recorded and not descended into, and any other ViewGroup is
	 * searched recursively.
	 */
	private void listTimeLineChild(ViewGroup rootV){
		int count = rootV.getChildCount();
		Log.i(TAG,"Child count "+count+" of "+rootV.toString());
		for (int i=0;i<count;i++){
			View child = rootV.getChildAt(i);			
						 
			if (child instanceof TimeLine){
				mTimeLineRef.add(child);
			}else
			if (child instanceof ViewGroup)
				listTimeLineChild((ViewGroup)child);
		}
	}
	
	public void scrollToLatest(){		
		// Example: timelines 1000 and 1000 wide in a 400 px view give x = 1600. If the content is
		// narrower than the view, x is not positive and nothing scrolls.
		int x = mTotalTimeLineWidth - this.getWidth();
		if (x>0) this.scrollTo(x, 0);
	}
	
	public void scrollToEarliest(){
		this.scrollTo(0, 0);
	}

	
	// returns the horizontal distance scrolled
	public int scrollToSpecificTime(int timeLineIndex, String targetTime){
      int scrollTo = 0;	  	
	  // When no config is cached, this rebuilds it but returns 0 without scrolling, so the caller
	  // must call again to actually move.
	  if (mTimeLineRef==null || mTimeLineRef.size()==0 || mTotalTimeLineWidth<=0) {		  
		  Log.w(TAG,"TimeLine reference is null, calling adaptTimeLineConfig()");
		  adaptTimeLineConfig();
		  return scrollTo;
	  }

	  if (timeLineIndex<0 || timeLineIndex>=mTimeLineRef.size()){
		  Log.w(TAG,"TimeLine index is not valid");
		  return scrollTo;
	  }
		  
	  final int centerLineOffset = this.getWidth()/2;		
	  final TimeLine targetTimeLine= (TimeLine)mTimeLineRef.get(timeLineIndex);
		
	  // A string with two colons (hh:mm:ss) is placed by its second offset; any other form is
	  // placed by its minute offset within the timeline's period.
	  String[] target = targetTime.split(":");
	  int offsetXInTimeLine = 0;
	  if ((target.length-1)==2){
		  offsetXInTimeLine = (int) (targetTimeLine.getWidth() *
				  ((float)targetTimeLine.getEventTimeStartSecondOffset(targetTime)/targetTimeLine.getTotalPeriodSeconds())); 		
	  }else{
		  offsetXInTimeLine = (int) (targetTimeLine.getWidth() *
				  ((float)targetTimeLine.getEventTimeStartMinuteOffset(targetTime)/targetTimeLine.getTotalPeriodMinutes())); 		
	  }
	  // Example: widths [1000, 1000], index 1, offsetX 250, view width 400: target = 1000 + 250 -
	  // 200 = 1050. scrollBy moves by the difference from the current scrollX, which is also
	  // returned.
	  int targetScrollX = 0;
	  for (int i=0;i<timeLineIndex;i++) targetScrollX += mTimeLineLength[i];
	  targetScrollX += offsetXInTimeLine - centerLineOffset;
	  scrollTo = targetScrollX - this.getScrollX();
	  scrollBy(scrollTo,0);
	  Log.d(TAG,"scrollToSpecificTime() "+targetTime+", scrollBy "+scrollTo);
	  return scrollTo;
	}
		

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);	
		Log.v(TAG,"Scrolling X: "+oldl+" -> "+l);
		
		// The same lazy rebuild as in scrollToSpecificTime, so the first scroll event before
		// layout reports nothing.
		if (mTimeLineRef==null || mTimeLineRef.size()==0 || mTotalTimeLineWidth<=0) {
			adaptTimeLineConfig(); return;
		}
		final int centerLineOffset = this.getWidth()/2;		
		int  xOffsetOnTimeLine = ((l<0)?0:l);
		int  timeLineIndex =  0;

		// Example: widths [1000, 1000], view 400, l = 900, centre 200. At i=0, x = -100 and
		// -100+200 is not below 0. At i=1, x = -1100 and -900 < 0, so index 1 is chosen. If the
		// loop never breaks, the last timeline is used.
		for (int i=0;i<mTimeLineLength.length;i++){
			timeLineIndex = i;
			xOffsetOnTimeLine -= mTimeLineLength[i];
			// stop at the TimeLine under the screen center line
			if (xOffsetOnTimeLine+centerLineOffset < 0) { break;
			}
		}
		TimeLine onScreenTimeLine = (TimeLine) mTimeLineRef.get(timeLineIndex); 
		// Undoes the last subtraction to get the centre's x inside the chosen timeline: -1100 +
		// 200 + 1000 = 100 in the example above.
		float centerLineOffsetOn = xOffsetOnTimeLine+centerLineOffset+onScreenTimeLine.getWidth();
		float reachedMin       = centerLineOffsetOn/onScreenTimeLine.getWidth() * onScreenTimeLine.getTotalPeriodMinutes();
		String timeStamp = onScreenTimeLine.getTimeStampByReachedMinutes(reachedMin);
		Log.v(TAG,"TimeLine["+timeLineIndex+"]\n  centerOffset "+centerLineOffsetOn+", Width "+
														onScreenTimeLine.getWidth()+
														", totalMin "+onScreenTimeLine.getTotalPeriodMinutes()+
														", reachedMin "+reachedMin+
														" at time:"+timeStamp);
		if (mScrollingHandler!=null){
			mScrollingHandler.onTimeLineCenterPointChanged(timeLineIndex, timeStamp);	
			mScrollingHandler.onTimeLineVisible(onScreenTimeLine);
			// The edge callbacks are exclusive: the start edge wins when l <= 0, otherwise the end
			// edge fires once the view's right side reaches the total width.
			if (l<=0) mScrollingHandler.onTimeLineScrollToEarliest(onScreenTimeLine);
			else 
			if (this.getWidth()+l>=mTotalTimeLineWidth)
				mScrollingHandler.onTimeLineScrollToLatest(onScreenTimeLine);
		}
	}
	
	
}
