/*
 * Draws a horizontal time scale as a three-row grid: row 0 holds tick marks, row 1 holds "HH:MM"
 * labels, and event bars fill rows from a type-dependent start row down to the bottom. The
 * constructor (or the static factories) parses a start and end clock time, works out the period
 * length (wrapping past midnight), and makes one grid column per time unit. Events are stored in a
 * TimeEventManager tree whose root (id 0) spans the whole range. Each repaint clears the grid,
 * asks the manager to walk the tree (calling back onFoundEventNode to plot each event), and then
 * adds ticks and labels.
 */
package mk.app.service.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mk.app.service.R;
import mk.app.service.data.EventNode;
import mk.app.service.data.TimeEventManager;

/**
 * Grid view and event-tree callback handler in one; the manager calls back into this instance when
 * it walks or changes the tree.
 */
public class TimeLine extends GridLayout  implements TimeEventManager.EventOperationHanlder {
	
	/**
	 * Length of one grid column in minutes. HalfMinute gives 0.5, so the time math on these values
	 * uses float division and float modulo.
	 */
	public enum TimeUnit {
		HalfMinute(0.5f), 
		Minute(1f), 
		FiveMinutes(5f), 
		TenMinutes(10f), 
		FiftenMinutes(15f),  
		ThirtyMinutes(30f), 
		SixtyMinutes(60f);
		
	    private final float value;

	    private TimeUnit(float newValue) {
	        value = newValue;
	    }

	    public float getValue() { return value; }
	    
	};

	/**
	 * Event categories stored on EventNode as plain ints via getValue(). The drawable, alpha and
	 * start row are chosen by comparing against these ints.
	 */
	public enum EventType {
		Recording(0), Disconnect(1), MotionDetect(2), Multi(3), Undefined(9);
		
	    private final int value;

	    private EventType(int newValue) {
	        value = newValue;
	    }

	    public int getValue() { return value; }
	};


	/**
	 * How many columns lie between major ticks and labels. With QUARTER, columns 0, 4, 8 and so on
	 * get a tall tick and a label.
	 */
	public static final int INDICATOR_UNIT_QUARTER = 4;
	public static final int INDICATOR_UNIT_HALF = 2;
	
	public static final int INDEX_HOUR = 0;
	public static final int INDEX_MINUTE = 1;
	public static final int INDEX_SECOND = 2;

	private final int GRAVITY_VERTICAL_HORIZONTAL_CENTER = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
	private final int GRAVITY_FILL_HORIZONTAL = Gravity.FILL_HORIZONTAL;	
	/**
	 * Rows are fixed: indicator row, label row, and a bottom row that only full-height events and
	 * short events share.
	 */
	private final int ROW_COUNT = 3;
	private final int ROW_INDEX_INDICATOR = 0;
	private final int ROW_INDEX_LABEL = 1;
	private final int COLOR_LABEL = 0xff4b4534;
	private final int COLOR_BACKGROUND = Color.WHITE;
	private final int TEXT_SIZE_LABEL= 11;
	
	/**
	 * Fallback cell size used when the given view size or unit count is zero.
	 */
	private final int MIN_CELL_WIDTH = 30;
	private final int MIN_CELL_HEIGHT = 50;
	private final int MIN_CELL_MARGINAL_BOTTOM = 2;

	/**
	 * Tick height and width in pixels. Minor ticks derive from these in plotIndicators.
	 */
	private final int MIN_MAJOR_INDICATOR_HEIGH = 40;
	private final int MIN_MAJOR_INDICATOR_WIDTH = 4;
	
	private final boolean isDrawingEventFirst = true;
	
	private static final int DAY_HOURS = 24;
	private static final int HOUR_MINUTES = 60;
	private static final int MINUTE_SECONDS = 60;
	private static final String TAG="TimeLine";
	
	/**
	 * Pixel size of one grid cell. It is recomputed in onSizeChanged and feeds every width
	 * calculation in the plot methods.
	 */
	private int mCellWidth;
	private int mCellHeight;
	private Context mContext;
	/**
	 * Columns per major tick, taken from the constructor argument. It is used as a modulus, so it
	 * must not be zero.
	 */
	private int mIndicatorUnitType;
	/**
	 * Number of columns, equal to the period divided by the unit length, rounded up.
	 */
	private int mIndicatorUnitAmount;
	private float mMinimumTimeMinutes;
	private float mMinutesPerIndicatorUnit;
	private float mSecondsPerIndicatorUnit;
	/**
	 * Index of the last column, so loops run from 0 up to and including this value.
	 */
	private int mAvailableColumnCount;
	
	/**
	 * Timeline start and end time, parsed in the constructor. Seconds stay 0 when the string has
	 * no third field.
	 */
	private int mTimeStartHour;
	private int mTimeStartMinute;
	private int mTimeEndHour;
	private int mTimeEndMinute;
	private int mTimeStartSecond;
	private int mTimeEndSecond;

	/**
	 * Period length, already adjusted for crossing midnight, exposed through the public getters.
	 */
	private int mTotalPeriodSeconds;
	private int mTotalPeriodMinutes;
	
	/**
	 * Display density shared by every TimeLine instance, since it is static. Each use of the full
	 * constructor overwrites it.
	 */
	private static float Screen_Density = 1.0f;
	
    /**
     * Holds the root period node and all inserted events. Every lookup, insert and tree walk goes
     * through manage() or traceEventNodeTree().
     */
    private TimeEventManager EventManager = new TimeEventManager();

	/**
	 * Layout-inflation constructor. It sets no time range, unit or column count; those are set up
	 * only by the other constructor.
	 */
	public TimeLine(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
	}
	
	/**
	 * Builds a timeline for startTime..endTime given as "HH:MM" or "HH:MM:SS" in 24-hour form.
	 * timeUnit sets the column length and indicatUnit sets the columns per major tick.
	 */
	public TimeLine(Context context, int indicatUnit, TimeUnit timeUnit, String startTime, String endTime, int viewWidth, int viewHeight) {
		super(context);
		mContext = context;
        Screen_Density = getScreenDimension(context).density;		
        
        mMinimumTimeMinutes = timeUnit.getValue();
        
        // Both strings need at least two colon-separated parts, or the index access below throws.
        String[] start_ary = startTime.split(":");
        String[] end_ary = endTime.split(":");
        
        mTimeStartHour = Integer.parseInt(start_ary[0]);    // 24 hour clock
        mTimeStartMinute = Integer.parseInt(start_ary[1]);  // 0-59
        mTimeEndHour = Integer.parseInt(end_ary[0]); // 24 hour clock
        mTimeEndMinute = Integer.parseInt(end_ary[1]);  // 0-59
        
        // A third field is optional and read only when the split gives more than two parts.
        if (start_ary.length - 1 > 1)
        	mTimeStartSecond = Integer.parseInt(start_ary[2]);  // 0-59

        if (end_ary.length - 1 > 1)
        	mTimeEndSecond = Integer.parseInt(end_ary[2]);  // 0-59
        
        // Raw differences may be negative. The checks below turn a wrap past midnight into a
        // positive hour count.
        int TotalPeriodSeconds = mTimeEndSecond - mTimeStartSecond;
        int TotalPeriodMinutes = mTimeEndMinute - mTimeStartMinute;
        int TotalPeriodHours = mTimeEndHour - mTimeStartHour;

        // An end hour lower than the start means the range crosses midnight; for example 22:30 to
        // 01:15 gives 24-22+1 = 3 hours. With equal hours, an earlier end minute or second means
        // almost a full day, so 24 hours is used. The negative minute or second difference is then
        // subtracted through the totals below.
        if(TotalPeriodHours < 0) {
        	TotalPeriodHours =  DAY_HOURS - mTimeStartHour + mTimeEndHour;
        } else if (TotalPeriodHours == 0 && TotalPeriodMinutes < 0) {
        	TotalPeriodHours = DAY_HOURS;
        } else if (TotalPeriodHours == 0 && TotalPeriodMinutes == 0 && TotalPeriodSeconds < 0) {
        	TotalPeriodHours = DAY_HOURS;
        }
        
        // Example: 3 hours and -15 minutes gives 165 minutes. If start equals end exactly, the
        // total is 0.
        mTotalPeriodMinutes = TotalPeriodHours * HOUR_MINUTES + TotalPeriodMinutes;
        mTotalPeriodSeconds = mTotalPeriodMinutes * MINUTE_SECONDS + TotalPeriodSeconds;

        // Ceiling division by the unit length. For example, 165 min / 15 = 11 columns, while 100
        // min / 15 = 6 remainder 10, which gives 7 columns.
        int IndicatorUnitCounts = (int)(mTotalPeriodMinutes/mMinimumTimeMinutes);
        
        IndicatorUnitCounts += ((mTotalPeriodMinutes % mMinimumTimeMinutes) > 0 ? 1 : 0);

        Log.i(TAG, String.format("Constructor() MinMinutes:%f, Period %d:%d - %d:%d \n Toltal Minutes:%s, Total Seconds:%s, IndicatorUnitType:%d\n View.Width:%d View.Height:%d",
        		mMinimumTimeMinutes, mTimeStartHour, mTimeStartMinute, mTimeEndHour, mTimeEndMinute,
        		mTotalPeriodMinutes, mTotalPeriodSeconds, indicatUnit, viewWidth, viewHeight));
        
        // init must run after the start and end fields are set, because it builds the root node
        // from them.
        init(indicatUnit, IndicatorUnitCounts, mMinimumTimeMinutes, viewWidth, viewHeight);
	}

	/**
	 * Public entry to rebuild every child view from the current event tree and cell size.
	 */
	public void forceRepaint() {
		Log.w(TAG, "forceRepaint()");
		repaintAll();
	}

	/**
	 * Stores the unit settings, creates the root event covering the whole range, sizes the grid
	 * and derives the cell size. The root node gets only hours and minutes, so start and end
	 * seconds are not part of it.
	 */
	private boolean init(int indicatUnit, int IndicatorUnitCounts, 
			float minTimeMinutes, int viewWidth, int viewHeight) {
	
		mIndicatorUnitType = indicatUnit; 		
		mIndicatorUnitAmount = IndicatorUnitCounts;
		mMinutesPerIndicatorUnit = minTimeMinutes;
		mSecondsPerIndicatorUnit = mMinutesPerIndicatorUnit * 60;
		
		// Root takes id 0 and type Undefined. The callbacks skip id 0, so the root itself is never
		// drawn as a bar.
		EventNode rootNode = new EventNode(0, "root", 
				EventType.Undefined.getValue(), 
				mTimeStartHour, 
				mTimeStartMinute, 
				mTimeEndHour, 
				mTimeEndMinute);
		EventManager.Init(rootNode);
		Log.i(TAG, " add root period " + rootNode.getPeriod());
		
		setRowOrderPreserved(false);
		setColumnOrderPreserved(false);
		// With no automatic margins, each column is exactly mCellWidth wide, which the pixel
		// padding math in plotEvent_ depends on.
		setUseDefaultMargins(false);
		
		setColumnCount(mIndicatorUnitAmount);
		setRowCount(ROW_COUNT);
		
		// Last usable column index, for example 10 for an 11-column grid.
		mAvailableColumnCount = getColumnCount() - 1;
		
		// Integer division drops leftover pixels, for example 700 / 11 = 63 with 7 pixels unused.
		// getAdaptedTimeLineWidth picks widths that avoid this.
		mCellWidth  = viewWidth > 0 && mIndicatorUnitAmount > 0 ? (int)(viewWidth / mIndicatorUnitAmount):MIN_CELL_WIDTH;
		mCellHeight = viewHeight > 0 ? (int)(viewHeight / ROW_COUNT):MIN_CELL_HEIGHT;

		Log.i(TAG, "init() rowCount:" + getRowCount() 
			+ " columnCount:"+ getColumnCount()
			+ "\n " + mMinutesPerIndicatorUnit + " Minutes/inidcator unit"
			+ "\n "+ mSecondsPerIndicatorUnit + " Seconds/indicator unit"
			+ "\n Unit Amount: " + mIndicatorUnitAmount 
			+ "\n CellWidth " + mCellWidth
			+ ", CellHeight "+ mCellHeight );
		setBackgroundColor(COLOR_BACKGROUND);
		
		return true;
	}

	/**
	 * Adds one tick view to row 0 of every column: tall ticks on major columns, shorter and
	 * thinner ticks elsewhere.
	 */
	private void plotIndicators() {
		LayoutParams GridLayoutLayoutPrms;
		RelativeLayout.LayoutParams indicatorLayoutPrms;
			
    	Spec rowSpecIndicator = GridLayout.spec(ROW_INDEX_INDICATOR, GridLayout.TOP);
    	RelativeLayout indicatorLayout;
    	
		int mMajorIndicatorHeight = MIN_MAJOR_INDICATOR_HEIGH;
		// The minor tick is half the major height (20) and 0.8 of its width, rounded, so
		// round(3.2) = 3 pixels.
		int mMinorIndicatorHeight = mMajorIndicatorHeight/2;

		int mMajorIndicatorWidth = MIN_MAJOR_INDICATOR_WIDTH;
		int mMinorIndicatorWidth = Math.round((float)(mMajorIndicatorWidth *0.8));
    	
		for(int column = 0; column <= mAvailableColumnCount; column++) {

			Spec colSpecIndicator = GridLayout.spec(column, GridLayout.TOP);

			indicatorLayout = new RelativeLayout(mContext);
			indicatorLayout.setLayoutParams(new RelativeLayout.LayoutParams(mCellWidth, mMajorIndicatorHeight));
			indicatorLayoutPrms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			indicatorLayoutPrms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			indicatorLayoutPrms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			ImageView img = new ImageView(mContext);
			// With a unit type of 4, columns 0, 4, 8 get date_line1 and all others get date_line2.
			if (column % mIndicatorUnitType == 0) {
				img.setImageResource(R.drawable.date_line1);
				img.setMinimumWidth(mMajorIndicatorWidth);
				img.setMinimumHeight(mMajorIndicatorHeight);
			} else {
				img.setImageResource(R.drawable.date_line2);
				img.setMinimumWidth(mMinorIndicatorWidth);				
				img.setMinimumHeight(mMinorIndicatorHeight);
			}
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.requestLayout();
			img.measure(mCellWidth, mCellHeight);
			indicatorLayout.addView(img, indicatorLayoutPrms);
			
			indicatorLayout.measure(mCellWidth, mCellHeight);
        	GridLayoutLayoutPrms = new GridLayout.LayoutParams(rowSpecIndicator, colSpecIndicator);
        	GridLayoutLayoutPrms.setGravity(GRAVITY_VERTICAL_HORIZONTAL_CENTER);
        	GridLayoutLayoutPrms.width = mCellWidth;
        	// The grid cell height is 2 pixels taller than the major tick.
        	GridLayoutLayoutPrms.height = mMajorIndicatorHeight+2;
			
			addView(indicatorLayout, GridLayoutLayoutPrms);
		}
	}
	
	/**
	 * Adds an "HH:MM" label in row 1 at every major column, spanning up to the next major column.
	 */
	private void plotLabels() {
		LayoutParams GridLayoutLayoutPrms;
		RelativeLayout.LayoutParams labelLayoutPrms;			

    	Spec rowSpecLabel = GridLayout.spec(ROW_INDEX_LABEL, GridLayout.TOP);
    	RelativeLayout labelLayout;
    	TextView label;

    	int startMinOfDay = 0;
    	int startHrOfDay = 0;
    	String hhmm;
    	int colSpan = 1;
    	
		for(int column = 0; column <= mAvailableColumnCount; column++) {

			// skip invalid indicator position
			if (column % mIndicatorUnitType != 0)
				continue;
  
			//reached minutes = start minute + reached indicator * per unit minute
			startMinOfDay = (int)(mTimeStartMinute + column * mMinutesPerIndicatorUnit);

			//reached hour = start hour + reached minute / hour in minutes
			startHrOfDay = mTimeStartHour + startMinOfDay/HOUR_MINUTES;
			//reached minute - hour in minutes
			startMinOfDay = startMinOfDay % HOUR_MINUTES;

			// The label time is the start minute plus column × unit minutes, split into hours and
			// wrapped to 0–23. Example: start 22:30 with 15-minute columns; column 8 gives 30+120
			// = 150 minutes, so hour 22+2 = 24, which wraps to 0, and the label is "00:30".
			startHrOfDay = startHrOfDay%DAY_HOURS;

			// Each part is padded to two digits by getTwoDigit.
			hhmm = getTwoDigit(startHrOfDay) + ":" + getTwoDigit(startMinOfDay);
	
			// Normal span is the unit type. Near the end the span shrinks to the columns left;
			// with last index 10, column 8 gets 10-8 = 2 instead of 4.
			colSpan = ((column+mIndicatorUnitType < mAvailableColumnCount)?mIndicatorUnitType:(mAvailableColumnCount-column));
			Spec colSpecLabel = GridLayout.spec(column, colSpan, GridLayout.TOP);
			
			labelLayout = new RelativeLayout(mContext);
			labelLayout.setLayoutParams(new RelativeLayout.LayoutParams(mCellWidth * colSpan, LayoutParams.WRAP_CONTENT));
			labelLayoutPrms = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			labelLayoutPrms.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			labelLayoutPrms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			label= new TextView(mContext);
			label.setLayoutParams(new LinearLayout.LayoutParams(mCellWidth * colSpan, mCellHeight));
			label.setMinimumWidth(mCellWidth * colSpan);
			label.setMaxLines(1);
			label.setText(hhmm);
			label.setTextColor(COLOR_LABEL);
			label.setTextSize(TEXT_SIZE_LABEL);
			labelLayout.addView(label, labelLayoutPrms);
			
			labelLayout.measure(mCellWidth * colSpan, mCellHeight);
			
			Log.d(TAG, getColumnCount() + "-> plot label[" + hhmm + "] " + column +", spanSize:" + colSpan);
			
			GridLayoutLayoutPrms = new GridLayout.LayoutParams(rowSpecLabel, colSpecLabel);
			GridLayoutLayoutPrms.setGravity(GRAVITY_FILL_HORIZONTAL);
			GridLayoutLayoutPrms.width = mCellWidth;
			GridLayoutLayoutPrms.height = mCellHeight;
			addView(labelLayout, GridLayoutLayoutPrms);	
			
		} // for(int column = 0; column <= mAvailableColumnCount; column++

	}

	

	/**
	 * Turns an event into a positioned bar. It finds the start offset from the timeline start,
	 * maps start and end to columns, then trims the bar with left and right pixel padding so it
	 * covers only the covered fraction of its edge cells.
	 */
	private void plotEvent_(EventNode node, boolean isTransparent) {

		// The root node (id 0) tells whether the timeline crosses midnight, which decides how the
		// event's clock time becomes an offset.
		EventNode rootNode = EventManager.manage(TimeEventManager.Operation.find, 0, null, null);
		
		int startMinOfDay = 0;
		int startSecOfDay = 0;
		
		int totalPeriodSeconds = 0;
		int totalPeriodMinutes = 0;
		
		totalPeriodMinutes = node.getPeriodMinutes();
		totalPeriodSeconds = node.getPeriodSeconds();

		boolean isCrossedMidNight = rootNode.isCrossMidNight();
		boolean isEventCrossedMidNight = node.isCrossMidNight();		
		
		// There are four cases: neither crosses; only the event crosses (logged, offsets stay 0);
		// only the root crosses; or both cross, where the period is recomputed across midnight.
		if (!isCrossedMidNight) {
			if(!isEventCrossedMidNight) {
				startMinOfDay = (node.getStartHour() - mTimeStartHour) * HOUR_MINUTES + (node.getStartMinute() - mTimeStartMinute);
				startSecOfDay = startMinOfDay * MINUTE_SECONDS + node.getStartSecond() - mTimeStartSecond;
			} else {
				// In this case startMinOfDay and startSecOfDay remain 0, so the bar is placed from
				// the first column.
				Log.w(TAG, "Root Period Not cross Midnight but event period does!, it's not supposed to exist!");
			}
		} else {
			if(!isEventCrossedMidNight) {
				// When the root crosses midnight, an event at or after the root start time counts
				// as the same day. An earlier time counts as the day after midnight.
				boolean isStartBeforeMidnight = ((node.getStartHour() - mTimeStartHour) * HOUR_MINUTES + node.getStartMinute() - mTimeStartMinute) * MINUTE_SECONDS + node.getStartSecond() - mTimeStartSecond >= 0;
				if(isStartBeforeMidnight){ // event started before 23:59 
					Log.d(TAG, "event before MidNight");	
					startMinOfDay = (node.getStartHour() - mTimeStartHour) * HOUR_MINUTES
									+ (node.getStartMinute() - mTimeStartMinute);
					startSecOfDay = startMinOfDay * MINUTE_SECONDS
							+ (node.getStartSecond() - mTimeStartSecond);
				} else { // event after 0:00
					Log.d(TAG, "event after MidNight");
					// For an after-midnight event, the offset is the minutes from the root start
					// to midnight plus the event's time of day. With root start 22:30 and event
					// 00:45: (24-22-1)×60 + (60-30) = 90, plus 45, gives 135 minutes.
					startMinOfDay =  (((DAY_HOURS-mTimeStartHour)-1)*HOUR_MINUTES) + (HOUR_MINUTES - mTimeStartMinute);
					startMinOfDay += (node.getStartHour() * HOUR_MINUTES + node.getStartMinute());
					startSecOfDay = startMinOfDay * MINUTE_SECONDS - mTimeStartSecond + node.getStartSecond();
				}
			} else {
				Log.d(TAG, "Root and Event both Cross MidNight");
				// means that the root start time and end time cross the midnight
				startMinOfDay = (node.getStartHour() - mTimeStartHour) * HOUR_MINUTES
								+ (node.getStartMinute() - mTimeStartMinute);
				startSecOfDay = startMinOfDay * MINUTE_SECONDS + node.getStartSecond() - mTimeStartSecond;

				// The event wraps midnight, so its length is minutes to midnight plus minutes
				// after it. For 23:00–01:30 that is (24-23)×60 - 0 + 90 = 150 minutes.
				int periodMinutes = (DAY_HOURS-node.getStartHour()) * HOUR_MINUTES - node.getStartMinute()
									+ (node.getEndHour() * HOUR_MINUTES + node.getEndMinute());
				
				totalPeriodSeconds = periodMinutes * MINUTE_SECONDS - node.getStartSecond() + node.getEndSecond();
				totalPeriodMinutes = periodMinutes;
			}
		}
		
		// End offsets are start offset plus period, both relative to the timeline start.
		int endMinOfDay = startMinOfDay + totalPeriodMinutes;
		int endSecOfDay = startSecOfDay + totalPeriodSeconds;
		
		int columnStart = 0;
		int columnEnd = 0;

		// Units longer than one minute map by minutes. Minute and HalfMinute map by seconds,
		// because a minute offset alone is too coarse for them.
		if (TimeUnit.Minute.getValue() < mMinutesPerIndicatorUnit) {
			columnStart = (int)(startMinOfDay/mMinutesPerIndicatorUnit);
			columnEnd   = (int)(endMinOfDay/mMinutesPerIndicatorUnit);
			// The start column is rounded down and the end column up. With 15-minute units, a
			// start of 22 and end of 42 give start column 1 and end column 2+1 = 3.
			columnEnd  += (int)((endMinOfDay % mMinutesPerIndicatorUnit)>0?1:0);
			
		} else {
			columnStart = (int)(startSecOfDay/mSecondsPerIndicatorUnit);
			columnEnd   = (int)(endSecOfDay/mSecondsPerIndicatorUnit);
			columnEnd  += (int)((endSecOfDay % mSecondsPerIndicatorUnit)>0?1:0);
		}

		// A zero-length event still gets one column.
		int columnSpan = 1;
		if (columnEnd - columnStart > 0)
			columnSpan = columnEnd - columnStart;

		int rightPadding = 0;
		int leftPadding = 0;			

		// If the bar would run past the last column, the span is cut to the columns that remain,
		// and no right padding is applied to the clipped end.
		boolean isSpanSizeInbound = columnStart + columnSpan <= mAvailableColumnCount + 1;
	
		if (isSpanSizeInbound) {
			if (TimeUnit.Minute.getValue() < mMinutesPerIndicatorUnit) {
				// Right padding is the unused part of the last cell. With end 42 and unit 15,
				// (15-12)/15 × 60 px = 12 px.
				rightPadding = (endMinOfDay % mMinutesPerIndicatorUnit) > 0? (int)((mMinutesPerIndicatorUnit-(endMinOfDay % mMinutesPerIndicatorUnit))/mMinutesPerIndicatorUnit * mCellWidth):0;
			} else {
				rightPadding = (endSecOfDay % mSecondsPerIndicatorUnit) > 0? (int)((mSecondsPerIndicatorUnit-(endSecOfDay % mSecondsPerIndicatorUnit))/mSecondsPerIndicatorUnit * mCellWidth):0;
			}			
		} else {
			// Clamped span covering from columnStart through the last column.
			columnSpan = mAvailableColumnCount + 1 - columnStart;
		}

		if (TimeUnit.Minute.getValue() < mMinutesPerIndicatorUnit) {
			// Left padding is the part of the first cell before the start. With start 22 and unit
			// 15, 7/15 × 60 px = 28 px.
			leftPadding = (int)((startMinOfDay % mMinutesPerIndicatorUnit)/mMinutesPerIndicatorUnit * mCellWidth);
		} else {
			leftPadding = (int)((startSecOfDay % mSecondsPerIndicatorUnit)/mSecondsPerIndicatorUnit * mCellWidth);
		}
		
		// Disconnect and Recording start at row 0 and span all 3 rows. Other types start at row 2
		// and span only the bottom row.
		int row = getEventTypeMappedStartRow(node);
		int rowSpan = ROW_COUNT - row;
		
		Log.v(TAG, "plot Event ["+node.getId()+ ":" + node.getEventTAG() + ":" + node.getEventType() + "]" +
					" startMinOffset "+ startMinOfDay + ", periodMin " + totalPeriodMinutes + ", endMinOffset " + endMinOfDay + 
					"\n column " + columnStart + ", columnSpan:" + columnSpan + ", endColumn " + columnEnd + ", leftPadding:" + leftPadding + " rightPadding:" + rightPadding +
					", row " + row + " rowSpan " + rowSpan + ", Background ResId:" + getEventTypeMappedResId(node));
		Log.v(TAG, "  startSecOffset "+ startSecOfDay + ", periodSec " + totalPeriodSeconds + ", endSecOffset" + endSecOfDay);

		// Continuing the example: 2 columns × 60 px − 12 − 28 = 80 px, which is 20 minutes at 4 px
		// per minute.
		int eventLayoutWidth = (columnSpan)*mCellWidth-rightPadding-leftPadding;
		int eventLayoutHeight = rowSpan*mCellHeight;
		
		Spec rowSpec = GridLayout.spec(row, rowSpan, GridLayout.TOP);
		Spec colSpec = GridLayout.spec(columnStart, columnSpan, GridLayout.TOP);
		
		LinearLayout container;
    	LinearLayout.LayoutParams eventLayoutLayoutPrms;
    	LinearLayout.LayoutParams PaddingLayoutLayoutPrms;
		ImageView bgImgView;
		ImageView leftPaddingImgView;
		
		bgImgView = new ImageView(mContext);
		// The bar image is sized to the computed width and scaled with FIT_XY, so the drawable
		// stretches to fit.
		bgImgView.setLayoutParams(new LinearLayout.LayoutParams(eventLayoutWidth, LayoutParams.MATCH_PARENT));
		bgImgView.setMinimumWidth(eventLayoutWidth);
		bgImgView.setMinimumHeight(eventLayoutHeight);
		
		// The event tag is stored on the view so the click listener can tell which event was
		// tapped.
		bgImgView.setTag(node.getEventTAG()); // set image tag to get by the click listeners

		bgImgView.setOnClickListener(node.getEventClickHandler());

		bgImgView.setImageResource(getEventTypeMappedResId(node));
		
		// Alpha is applied only when transparency is requested. Otherwise the bar stays fully
		// opaque.
		if (isTransparent) {
			bgImgView.setAlpha(getMappedAlpha(node));
		}

		bgImgView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// An empty image view acts as a spacer. Its width is the left padding, which pushes the
		// bar to the exact start position within the first cell.
		leftPaddingImgView = new ImageView(mContext);
		leftPaddingImgView.setLayoutParams(new LinearLayout.LayoutParams(leftPadding, LayoutParams.MATCH_PARENT));		
		leftPaddingImgView.setMinimumWidth(leftPadding);
		
		container = new LinearLayout(mContext);
		// A horizontal container holds the spacer followed by the bar. It is added to the grid
		// spanning the event's columns and rows.
		container.setLayoutParams(new LinearLayout.LayoutParams(mCellWidth*(columnSpan+1), mCellHeight*ROW_COUNT));
		container.setOrientation(LinearLayout.HORIZONTAL);
    	PaddingLayoutLayoutPrms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    	eventLayoutLayoutPrms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    	
    	container.addView(leftPaddingImgView, PaddingLayoutLayoutPrms);
    	container.addView(bgImgView, eventLayoutLayoutPrms);

    	container.measure(mCellWidth*columnSpan, mCellHeight*ROW_COUNT);
    	container.requestLayout();

    	// The grid spec places the container at columnStart/row with the computed spans, and the
    	// container height covers all rows.
    	LayoutParams GridLayoutLayoutPrms = new GridLayout.LayoutParams(rowSpec, colSpec);
    	GridLayoutLayoutPrms.setGravity(GRAVITY_FILL_HORIZONTAL);
    	GridLayoutLayoutPrms.width = mCellWidth;
    	GridLayoutLayoutPrms.height = mCellHeight*ROW_COUNT;
		addView(container, GridLayoutLayoutPrms);
		
	}
	
	
	/**
	 * Plots a single event by delegating to plotEvent_ with the same arguments.
	 */
	private void plotEvent(EventNode node, boolean isTransparent) {
			plotEvent_(node, isTransparent);
	} 
	
	/**
	 * Returns the event's start offset in minutes from the timeline start, using the same midnight
	 * cases as plotEvent_. If only the event crosses midnight, it logs a warning and returns 0.
	 */
	private int getEventStartMinuteOffset(EventNode node) {	

		EventNode rootNode = EventManager.manage(TimeEventManager.Operation.find, 0, null, null);

		int startMinOfDay = 0;
		
		int eventTimeStart = 0;
		
		boolean isCrossedMidNight = rootNode.isCrossMidNight();
		boolean isEventCrossedMidNight = node.isCrossMidNight();		
 
		if (!isCrossedMidNight) {
			if (!isEventCrossedMidNight) {
				startMinOfDay = (node.getStartHour() - mTimeStartHour) * HOUR_MINUTES + (node.getStartMinute() - mTimeStartMinute);
				eventTimeStart = startMinOfDay * MINUTE_SECONDS + node.getStartSecond() - mTimeStartSecond;
			} else {
				Log.w(TAG, "Root Period Not cross Midnight but event period does!, it's not supposed to exist!");
			}
		} else {
			if (!isEventCrossedMidNight) {
				boolean isStartBeforeMidnight = ((node.getStartHour() - mTimeStartHour) * HOUR_MINUTES + node.getStartMinute() - mTimeStartMinute) * MINUTE_SECONDS + node.getStartSecond() - mTimeStartSecond >= 0;
				if(isStartBeforeMidnight) { // event started before 0
					Log.d(TAG, "event before MidNight");	
					startMinOfDay = (node.getStartHour() - mTimeStartHour) * HOUR_MINUTES
									+ (node.getStartMinute() - mTimeStartMinute);
					eventTimeStart = startMinOfDay * MINUTE_SECONDS
						+ (node.getStartSecond() - mTimeStartSecond);
				} else { // event after 0:00
					Log.d(TAG, "event after MidNight");
					startMinOfDay =  (((DAY_HOURS-mTimeStartHour)-1)*HOUR_MINUTES) + (HOUR_MINUTES - mTimeStartMinute);
					startMinOfDay += (node.getStartHour() * HOUR_MINUTES + node.getStartMinute());
					eventTimeStart = startMinOfDay * MINUTE_SECONDS - mTimeStartSecond + node.getStartSecond();
				}
			} else {
				Log.d(TAG, "Root and Event both Cross MidNight");
				// means that the root start time and end time cross the midnight
				startMinOfDay = (node.getStartHour() - mTimeStartHour) * HOUR_MINUTES
								+ (node.getStartMinute() - mTimeStartMinute);
				eventTimeStart = startMinOfDay * MINUTE_SECONDS + node.getStartSecond() - mTimeStartSecond;
			}
		}
		

		return startMinOfDay;
	}
	/**
	 * Same case analysis as getEventStartMinuteOffset, but it returns the offset in seconds,
	 * including the start-second difference.
	 */
	private int getEventStartSecondOffset(EventNode node) {	

		EventNode rootNode = EventManager.manage(TimeEventManager.Operation.find, 0, null, null);

		int startMinOfDay = 0;
		int startSecOfDay = 0;
		boolean isCrossedMidNight = rootNode.isCrossMidNight();
		boolean isEventCrossedMidNight = node.isCrossMidNight();		
 
		if (!isCrossedMidNight) {
			if (!isEventCrossedMidNight) {
				startMinOfDay = (node.getStartHour() - mTimeStartHour) * HOUR_MINUTES + (node.getStartMinute() - mTimeStartMinute);
				startSecOfDay = startMinOfDay * MINUTE_SECONDS + node.getStartSecond() - mTimeStartSecond;			
			} else {
				Log.w(TAG, "Root Period Not cross Midnight but event period does!, it's not supposed to exist!");
			}
		} else {
			if (!isEventCrossedMidNight) {
				boolean isStartBeforeMidnight = ((node.getStartHour() - mTimeStartHour) * HOUR_MINUTES + node.getStartMinute() - mTimeStartMinute) * MINUTE_SECONDS + node.getStartSecond() - mTimeStartSecond >= 0;
				if(isStartBeforeMidnight) { // event started before 0
					Log.d(TAG, "event before MidNight");	
					startMinOfDay = (node.getStartHour() - mTimeStartHour) * HOUR_MINUTES
									+ (node.getStartMinute() - mTimeStartMinute);
					startSecOfDay = startMinOfDay * MINUTE_SECONDS
							+ (node.getStartSecond() - mTimeStartSecond);
				} else { // event after 0:00
					Log.d(TAG, "event after MidNight");
					startMinOfDay =  (((DAY_HOURS-mTimeStartHour)-1)*HOUR_MINUTES) + (HOUR_MINUTES - mTimeStartMinute);
					startMinOfDay += (node.getStartHour() * HOUR_MINUTES  + node.getStartMinute());
					startSecOfDay = startMinOfDay * MINUTE_SECONDS - mTimeStartSecond + node.getStartSecond();
				}
			} else {
				Log.d(TAG, "Root and Event both Cross MidNight");
				// means that the root start time and end time cross the midnight
				startMinOfDay = (node.getStartHour() - mTimeStartHour) * HOUR_MINUTES
								+ (node.getStartMinute() - mTimeStartMinute);
				startSecOfDay = startMinOfDay * MINUTE_SECONDS + node.getStartSecond()
								- mTimeStartSecond;
			}
		}
		
		return startSecOfDay;
	}

	
	
	/**
	 * Clears every child, then re-adds event bars through the tree walk callbacks, then ticks and
	 * labels. Ticks and labels therefore come later in child order than the events.
	 */
	private void repaintAll() {
		removeAllViews();
		EventManager.traceEventNodeTree(this);
		
		plotIndicators();
		plotLabels();
	}

	/**
	 * Drawable per event type: Disconnect and Recording each have their own. A MotionDetect node
	 * with childId -1 uses event_1_bg; a MotionDetect node with children, Multi and any other type
	 * use the multi drawable.
	 */
	private int getEventTypeMappedResId(EventNode node) {
		int[] ColorMap = {
				R.drawable.even_offline_bg,
				R.drawable.event_record_bg,
				R.drawable.event_1_bg,
				R.drawable.event_1_multi_bg
		}; 
		
		return node.getEventType() == EventType.Disconnect.getValue()? ColorMap[0]:
					   node.getEventType() == EventType.Recording.getValue()? ColorMap[1]:
					   		node.getEventType() == EventType.MotionDetect.getValue()? 
					   			(node.getChildId() == -1 ?  ColorMap[2]:ColorMap[3]):ColorMap[3];
		
	}
	
	/**
	 * Disconnect and Recording bars are 0.6 alpha so what lies under them shows through. Every
	 * other type is fully opaque.
	 */
	private float getMappedAlpha(EventNode node) {
		float[] AlphaMap = {
				0.6f,
				0.6f,
				1.0f,
				1.0f
		}; 
		
		return node.getEventType() == EventType.Disconnect.getValue()? AlphaMap[0]:
			   node.getEventType() == EventType.Recording.getValue()? AlphaMap[1]:
			   node.getEventType() == EventType.MotionDetect.getValue()? 
			   (node.getChildId() == -1 ?  AlphaMap[2]:AlphaMap[3]):AlphaMap[3];
	}
	
	/**
	 * Picks an ARGB colour by tree depth. An event whose parent is the root (id 0) gets the first
	 * colour, one whose grandparent is the root gets the second, and deeper nodes get the third.
	 * It relies on the parent lookup returning a node.
	 */
	private int getMappedColor(EventNode node) {
		int[] ColorMap = {
				0x41cccccc,
				0x9191d400,
				0xffffe400
		}; 
		
		EventNode parentNode = EventManager.manage(TimeEventManager.Operation.find, node.getParentId(), null, null);
		int pid = parentNode.getId();
		int gpid = parentNode.getParentId();

		return pid == 0? ColorMap[0]:
			   gpid == 0? ColorMap[1]:
			   			(node.getChildId() == -1 ?  ColorMap[2]:ColorMap[2]);
	}
	
	/**
	 * Only Disconnect and Recording start at row 0. Every other type value maps to row 2.
	 */
	private int getEventTypeMappedStartRow(EventNode node) {
		int[] RowMap = {
				0,
				2
		}; 
		
		return node.getEventType() == EventType.Disconnect.getValue()? RowMap[0]:
			   node.getEventType() == EventType.Recording.getValue()? RowMap[0]:
			   node.getEventType() == EventType.MotionDetect.getValue()? 
			   (node.getChildId() == -1 ?  RowMap[1]:RowMap[1]):RowMap[1];
	}

	/**
	 * Recomputes cell sizes from the real view size and rebuilds all children, so bar widths
	 * always match the current width.
	 */
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG, "onSizeChanged() new-> w:" + w +", h:" + h);
        
        // Same rule as in init. For example, w = 660 with 11 units gives 60 px cells; zero sizes
        // fall back to the minimum cell size.
        mCellWidth  = w > 0 && mIndicatorUnitAmount > 0 ? (int)(w / mIndicatorUnitAmount):MIN_CELL_WIDTH;
		mCellHeight = h > 0 ? (int)(h / ROW_COUNT):MIN_CELL_HEIGHT;
        
        Log.i(TAG, "update cell width:" + mCellWidth +", height:" + mCellHeight);
        
		repaintAll();
    }
	
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d(TAG, "onMeasure() " + widthMeasureSpec + "," + heightMeasureSpec);
    }
	
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
        Log.i(TAG, "onLayout() changed " + changed + ", "+ l  +"," + t + "," + r + "," + b);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        Log.d(TAG, "onDraw()");
    }
    
    /**
     * Zero-pads values below 10, so 5 becomes "05" and 12 stays "12".
     */
    private String getTwoDigit(int i) {
    	return (i >= 10)? ("" + i):("0" + i);
    }  
    
    /**
     * Reads the default display's metrics through the window service. Only the density is used, to
     * set Screen_Density.
     */
    private static DisplayMetrics getScreenDimension(Context ctx) {
		DisplayMetrics dm = null;
		WindowManager winManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		winManager.getDefaultDisplay().getMetrics(dm);
		
		return dm;
	}
    
    /**
     * Converts a dp value to pixels by multiplying by the shared screen density, truncated toward
     * zero.
     */
    private int getScaledDpi(int px) {
    	Log.v(TAG, "Screen_Density " + Screen_Density);
    	return (int) (Screen_Density * px);
    }
    
    /**
     * Converts an "HH:MM:SS" clock time to seconds from the timeline start. All three fields are
     * required. It builds a probe node with id -1 whose start and end are both the given time.
     */
    public int getEventTimeStartSecondOffset(String targetTime) {
    	String[] timeStamp = targetTime.split(":");
    	int h = Integer.parseInt(timeStamp[0]);
    	int m = Integer.parseInt(timeStamp[1]);
    	int s = Integer.parseInt(timeStamp[2]);
    	EventNode node = new EventNode(-1, "", 
       		 -1, h, m, s, h, m, s);
    	
    	return getEventStartSecondOffset(node);
    }
    
    /**
     * Minute-precision version taking "HH:MM". Extra fields are ignored.
     */
    public int getEventTimeStartMinuteOffset(String targetTime) {
    	String[] timeStamp = targetTime.split(":");
    	int h = Integer.parseInt(timeStamp[0]);
    	int m = Integer.parseInt(timeStamp[1]);
    	EventNode node = new EventNode(-1, "", 
       		 -1, h, m, h, m);
    	
    	return getEventStartMinuteOffset(node);
    }  
    
    /**
     * Period length in seconds, with midnight wrap already applied.
     */
    public int getTotalPeriodSeconds() {
    	return mTotalPeriodSeconds;
    }
    
    /**
     * Period length in minutes, with midnight wrap already applied.
     */
    public int getTotalPeriodMinutes() {
    	return mTotalPeriodMinutes;
    }
    
    /**
     * Converts minutes elapsed since the timeline start to "HH:MM:SS". With start 22:30 and 95.5
     * reached, 125.5 minutes gives hour int(22+2.09) = 24, which wraps to 0, minutes 5 and seconds
     * 30, so "00:05:30".
     */
    public String getTimeStampByReachedMinutes(float reached) {
    	
		float reachedFromStart = reached + mTimeStartMinute;
    	int hour = (int)(mTimeStartHour + reachedFromStart / HOUR_MINUTES);
    	int minutes = (int)(reachedFromStart % HOUR_MINUTES);
    	int seconds = (int)((reachedFromStart * MINUTE_SECONDS) % MINUTE_SECONDS);
    	hour %= DAY_HOURS;
    	
    	String timeStamp = getTwoDigit(hour) + ":" + getTwoDigit(minutes) + ":" + getTwoDigit(seconds);
    	
    	return timeStamp;
    }
    
    /**
     * Looks up id 0, the node spanning the whole timeline.
     */
    public EventNode getRootEvent() {
    	return EventManager.manage(TimeEventManager.Operation.find, 0, null, null);
    }
    
    /**
     * Parses the times and inserts an event without a callback handler. Seconds are used only when
     * both strings have three fields; if only one does, both are read to the minute.
     */
    public int addEvent(String eventTAG, EventType eventType, OnClickListener clickHandler, String startTime, String endTime) {
    	
        String[] t_start_ary = startTime.split(":");
        String[] t_end_ary = endTime.split(":");
        
        // Both strings must have more than two fields for the second-precision overload to be
        // used.
        if (t_start_ary.length - 1 > 1 && t_end_ary.length - 1 > 1) {
        	return addEvent(eventTAG, eventType, clickHandler, Integer.parseInt(t_start_ary[0]), Integer.parseInt(t_start_ary[1]),Integer.parseInt(t_start_ary[2]), 
 	    		Integer.parseInt(t_end_ary[0]), Integer.parseInt(t_end_ary[1]), Integer.parseInt(t_end_ary[2]));
        } else {
        	return addEvent(eventTAG, eventType, clickHandler, Integer.parseInt(t_start_ary[0]), Integer.parseInt(t_start_ary[1]), 
 	        		Integer.parseInt(t_end_ary[0]), Integer.parseInt(t_end_ary[1]));
        }

	}
    
    /**
     * Like addEvent, but passes this view as the operation handler, so the manager can call
     * onAddEventNode, which repaints.
     */
    public int addEventAndPlot(String eventTAG, EventType eventType, OnClickListener clickHandler, String startTime, String endTime) {
    	
        String[] t_start_ary = startTime.split(":");
        String[] t_end_ary = endTime.split(":");
        
        if (t_start_ary.length - 1 > 1 && t_end_ary.length - 1 > 1) {
        	return addEvent(eventTAG, eventType, clickHandler, Integer.parseInt(t_start_ary[0]), Integer.parseInt(t_start_ary[1]),Integer.parseInt(t_start_ary[2]), 
 	    		Integer.parseInt(t_end_ary[0]), Integer.parseInt(t_end_ary[1]), Integer.parseInt(t_end_ary[2]), this);
        } else {
        	return addEvent(eventTAG, eventType, clickHandler, Integer.parseInt(t_start_ary[0]), Integer.parseInt(t_start_ary[1]), 
 	        		Integer.parseInt(t_end_ary[0]), Integer.parseInt(t_end_ary[1]), this);
        }
	}
    
    /**
     * Inserts a second-precision node. The id is read back after insertion; the node is created
     * with -1, so any other value comes from the manager.
     */
    private int addEvent(String EventTAG, EventType eventType, OnClickListener clickHandler, int start_hour, int start_minute, int start_second, 
    						int end_hour, int end_minute, int end_second) {
    	EventNode childNode = new EventNode(-1, EventTAG, 
       		 eventType.getValue(), start_hour, start_minute, start_second, end_hour, end_minute, end_second);
    	childNode.setEventClickHandler(clickHandler);
    	
    	EventManager.manage(TimeEventManager.Operation.Insert, -1, childNode, null);
    	return childNode.getId();
    }  
    
    private int addEvent(String EventTAG, EventType eventType, OnClickListener clickHandler, int start_hour, int start_minute, int end_hour, int end_minute) {
    	EventNode childNode = new EventNode(-1, EventTAG, 
         		 eventType.getValue(), start_hour, start_minute, end_hour, end_minute);
    	childNode.setEventClickHandler(clickHandler);
    	EventManager.manage(TimeEventManager.Operation.Insert, -1, childNode, null);
    	return childNode.getId();
    }
    
    /**
     * Same as the second-precision insert, but forwards a handler so the manager can report the
     * insertion back.
     */
    private int addEvent(String EventTAG, EventType eventType, OnClickListener clickHandler, int start_hour, int start_minute, int start_second, 
			int end_hour, int end_minute, int end_second, TimeEventManager.EventOperationHanlder handler) {
		EventNode childNode = new EventNode(-1, EventTAG, 
 		 eventType.getValue(), start_hour, start_minute, start_second, end_hour, end_minute, end_second);
		childNode.setEventClickHandler(clickHandler);

		EventManager.manage(TimeEventManager.Operation.Insert, -1, childNode, handler);
		return childNode.getId();
	}  

	private int addEvent(String EventTAG, EventType eventType, OnClickListener clickHandler, int start_hour, int start_minute, 
			int end_hour, int end_minute, TimeEventManager.EventOperationHanlder handler) {
		EventNode childNode = new EventNode(-1, EventTAG, 
     		 eventType.getValue(), start_hour, start_minute, end_hour, end_minute);
		childNode.setEventClickHandler(clickHandler);
		EventManager.manage(TimeEventManager.Operation.Insert, -1, childNode, handler);
		return childNode.getId();
	}

    /**
     * Removes by id with no handler. onRemoveEventNode does nothing, so the grid keeps the old bar
     * until the next repaintAll.
     */
    public void removeEvent(int EventNodeId) { 
    	EventManager.manage(TimeEventManager.Operation.Remove, EventNodeId, null, null);
    }
 
	/**
	 * Called during the tree walk in repaintAll. It plots every node except the root, fully
	 * opaque.
	 */
	@Override
	public void onFoundEventNode(EventNode FoundedNode) {
		Log.d(TAG, "onFoundEventNode() -> " + FoundedNode.getId());

		if(FoundedNode.getId() != 0) {
			plotEvent(FoundedNode, false);
		}
	}

	/**
	 * Rebuilds the whole grid when a non-root node is added, so overlapping bars are re-laid out
	 * together.
	 */
	@Override
	public void onAddEventNode(EventNode NewNode) {
		Log.d(TAG, "onAddEventNode() -> " + NewNode.getId()); 
		
		if(NewNode.getId() != 0) {
			repaintAll(); 
		}
	}

	/**
	 * Removal needs no immediate redraw here; the view changes at the next repaintAll.
	 */
	@Override
	public void onRemoveEventNode(EventNode RemovedNode) {
	}

	/**
	 * Presets: whole day uses 60-minute columns with a label every 4 hours; day uses 15-minute
	 * columns labelled hourly; hour uses 5-minute columns labelled every 10 minutes; minute uses
	 * half-minute columns labelled every minute.
	 */
	public static TimeLine createTimeLineEntireDay(Context ctx, String startTime, String endTime, int timelineWidth, int timelineHeight, int screenWidth, int screenHeight) {
		return createTimeLine(ctx, INDICATOR_UNIT_QUARTER, TimeUnit.SixtyMinutes, startTime, endTime, timelineWidth, timelineHeight, screenWidth, screenHeight);
	}

	public static TimeLine createTimeLineDay(Context ctx, String startTime, String endTime, int timelineWidth, int timelineHeight, int screenWidth, int screenHeight) {
		return createTimeLine(ctx, INDICATOR_UNIT_QUARTER, TimeUnit.FiftenMinutes, startTime, endTime, timelineWidth, timelineHeight, screenWidth, screenHeight);
	}	

	public static TimeLine createTimeLineHour(Context ctx, String startTime, String endTime, int timelineWidth, int timelineHeight, int screenWidth, int screenHeight) {
		return createTimeLine(ctx, INDICATOR_UNIT_HALF, TimeUnit.FiveMinutes, startTime, endTime, timelineWidth, timelineHeight, screenWidth, screenHeight);
	}

	public static TimeLine createTimeLineMinute(Context ctx, String startTime, String endTime, int timelineWidth, int timelineHeight, int screenWidth, int screenHeight) {
		return createTimeLine(ctx, INDICATOR_UNIT_HALF, TimeUnit.HalfMinute, startTime, endTime, timelineWidth, timelineHeight, screenWidth, screenHeight);
	}
	
	/**
	 * Shared builder for the presets. It is static synchronized, so concurrent calls build one at
	 * a time under the class lock.
	 */
	private synchronized static TimeLine createTimeLine(Context ctx, int indicatUnit, TimeUnit timeUnit, String startTime, String endTime, int timelineWidth, int timelineHeight, int screenWidth, int screenHeight) {
    	TimeLine timeline = new TimeLine(ctx,indicatUnit, timeUnit, startTime, endTime, timelineWidth, timelineHeight);
    	timeline.setLayoutParams(new GridLayout.LayoutParams());
    	// The raw pixel counts are passed as measure specs. Their mode bits are zero, which
    	// Android reads as UNSPECIFIED mode.
    	timeline.measure(screenWidth, screenHeight);
    	return timeline;
    }
	
	/**
	 * Width helpers that match the presets above, so the caller can size the view before creating
	 * it.
	 */
	public static int getAdaptedTimeLineEntireDayWidth(String startTime, String endTime, int viewWidth, int viewHeight) {
		return getAdaptedTimeLineWidth(INDICATOR_UNIT_QUARTER, TimeUnit.SixtyMinutes, startTime, endTime, viewWidth, viewHeight);
	}

	public static int getAdaptedTimeLineDayWidth(String startTime, String endTime, int viewWidth, int viewHeight) {
		return getAdaptedTimeLineWidth(INDICATOR_UNIT_QUARTER, TimeUnit.FiftenMinutes, startTime, endTime, viewWidth, viewHeight);
	}	

	public static int getAdaptedTimeLineHourWidth(String startTime, String endTime, int viewWidth, int viewHeight) {
		return getAdaptedTimeLineWidth(INDICATOR_UNIT_HALF, TimeUnit.FiveMinutes, startTime, endTime, viewWidth, viewHeight);
	}

	public static int getAdaptedTimeLineMinuteWidth(String startTime, String endTime, int viewWidth, int viewHeight) {
		return getAdaptedTimeLineWidth(INDICATOR_UNIT_HALF, TimeUnit.HalfMinute, startTime, endTime, viewWidth, viewHeight);
	}
	
	/**
	 * Repeats the constructor's period and column-count math without building a view. It returns a
	 * width that the column count divides exactly, so no pixels are left over per cell.
	 */
	private static int getAdaptedTimeLineWidth(int indicatUnit, TimeUnit timeUnit, String startTime, String endTime, int viewWidth, int viewHeight) {
		  
		int TimeStartHour = 0;    // 24 hour clock
        int TimeStartMinute = 0;  // 0-59
        int TimeEndHour = 0; // 24 hour clock
        int TimeEndMinute = 0;  // 0-59

        int TimeStartSecond = 0;  // 0-59
        int TimeEndSecond = 0;  // 0-59        
        
        float MinimumTimeMinutes = timeUnit.getValue();
        
        String[] start_ary = startTime.split(":");
        String[] end_ary = endTime.split(":");

        TimeStartHour = Integer.parseInt(start_ary[0]);    // 24 hour clock
        TimeStartMinute = Integer.parseInt(start_ary[1]);  // 0-59
        TimeEndHour = Integer.parseInt(end_ary[0]); // 24 hour clock
        TimeEndMinute = Integer.parseInt(end_ary[1]);  // 0-59
        
        if (start_ary.length - 1 > 1)
        	TimeStartSecond = Integer.parseInt(start_ary[2]);  // 0-59

        if (end_ary.length - 1 > 1)
        	TimeEndSecond = Integer.parseInt(end_ary[2]);  // 0-59
        
        int TotalPeriodSeconds = TimeEndSecond - TimeStartSecond;
        int TotalPeriodMinutes = TimeEndMinute - TimeStartMinute;
        int TotalPeriodHours = TimeEndHour - TimeStartHour;

        if(TotalPeriodHours < 0) {
        	TotalPeriodHours =  DAY_HOURS - TimeStartHour + TimeEndHour;
        } else if (TotalPeriodHours == 0 && TotalPeriodMinutes < 0) {
        	TotalPeriodHours = DAY_HOURS;
        } else if (TotalPeriodHours == 0 && TotalPeriodMinutes == 0 && TotalPeriodSeconds < 0) {
        	TotalPeriodHours = DAY_HOURS;
        }
        
        int TotalPeriodMinutes_Test = TotalPeriodHours * HOUR_MINUTES + TotalPeriodMinutes;
        int TotalPeriodSeconds_Test = TotalPeriodMinutes_Test * MINUTE_SECONDS + TotalPeriodSeconds;

        int IndicatorUnitCounts = (int)(TotalPeriodMinutes_Test/MinimumTimeMinutes);
        
        IndicatorUnitCounts += ((TotalPeriodMinutes_Test % MinimumTimeMinutes) > 0 ? 1 : 0);

        Log.i(TAG, String.format("getAdaptedTimeLineWidth() MinMinutes:%f, Period %d:%d - %d:%d \n Toltal Minutes:%s, Total Seconds:%s, IndicatorUnitType:%d\n View.Width:%d View.Height:%d",
        		MinimumTimeMinutes, TimeStartHour, TimeStartMinute, TimeEndHour, TimeEndMinute,
        		TotalPeriodMinutes_Test, TotalPeriodSeconds_Test, indicatUnit, viewWidth, viewHeight));
        
        int suggestedTimeLineWidth = viewWidth;
        
        // Example: width 700 with 11 units leaves 700 % 11 = 7 spare pixels. 700/11 = 63.6 rounds
        // to 64, giving 704, which can be wider than asked. With 0 units the input width is
        // returned unchanged.
        if (IndicatorUnitCounts > 0 && viewWidth % IndicatorUnitCounts > 0) {
        	float mCalculatedIndicatorWidth = (float)viewWidth/IndicatorUnitCounts;
        	suggestedTimeLineWidth = Math.round(mCalculatedIndicatorWidth) * IndicatorUnitCounts;
        	Log.i(TAG, String.format(" calculated Indicator Width: %f, suggestedTimeLineWidth: %s", mCalculatedIndicatorWidth, suggestedTimeLineWidth));
        }
        
        return suggestedTimeLineWidth;
	}	
}
