/*
 * Turns two-finger touch sequences into discrete zoom-in or zoom-out calls for subclasses. The
 * first finger's position is stored on down, and the second finger's down sets the base distance.
 * Each move that changes the distance by more than MIN_DIST_DIFF fires one callback and resets the
 * base. onTouch always returns false, so the touch is not consumed.
 */
package mk.app.service.widget;

import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnPinchZoomListener implements View.OnTouchListener{
	private final String TAG = OnPinchZoomListener.class.getSimpleName();
	/**
	 * This flag is static, so all listener instances share one zoom state.
	 */
	private static boolean mZoomMode = false;

	/**
	 * The distances are in pixels. A change must exceed 7 px to count, so small jitter does not
	 * trigger zooming.
	 */
	private final int	   MIN_DIST_DIFF = 7;
	private final int	   MAX_DIST_DIFF = 25;
	private int		       mOtherActionIndex;

	private float          mFirstPointX;
	private float		   mFirstPointY;
	private float 	       mOtherPointX;
	private float		   mOtherPointY;
	private double         mNewPointDist = 0;
	private double         mOldPointDist = 0;
	
	
	public abstract boolean onPinchZoomIn (Point baseZoomPoint);   // Zoom in is picture become large 
	public abstract boolean onPinchZoomOut(Point baseZoomPoint);  
		
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int ACTION_TYPE = event.getAction();			
		switch (ACTION_TYPE)
		{	
			case MotionEvent.ACTION_DOWN:  // primary pointer down
				mFirstPointX = event.getX();
				mFirstPointY = event.getY();
				Log.d(TAG,String.format("primary pointer down, X:%f Y:%f", mFirstPointX, mFirstPointY));
				break;

			// This matches only when the pointer that went down has index 1. The first finger's
			// stored position is not updated during moves, so it stays the zoom anchor.
			case MotionEvent.ACTION_POINTER_2_DOWN:  // second pointer down
				mZoomMode = true;

				mOtherActionIndex = event.getActionIndex();
				mOtherPointX = event.getX(mOtherActionIndex);
				mOtherPointY = event.getY(mOtherActionIndex);
				mNewPointDist = distCalculate(mFirstPointX, mFirstPointY, mOtherPointX, mOtherPointY);
				mOldPointDist = mNewPointDist;

				Log.i(TAG,String.format(" ActionIndex:%d Other Pointer Down, X:%f Y:%f - distance:%f",
						mOtherActionIndex, mOtherPointX, mOtherPointY,
						mNewPointDist));
				break;

			case MotionEvent.ACTION_MOVE:
				if (mZoomMode) {
					Log.i(TAG,"Zoom Mode");
					mOtherPointX = event.getX(mOtherActionIndex);
					mOtherPointY = event.getY(mOtherActionIndex);

					mNewPointDist = distCalculate(mFirstPointX, mFirstPointY, mOtherPointX, mOtherPointY);
					double diffPointDist = mNewPointDist - mOldPointDist;

					Log.i(TAG,"  new distance "+mNewPointDist);
					// Example: a base of 100 px and a new distance of 110 px give a diff of 10,
					// which is more than 7, so zoom in fires and 110 becomes the base. A move to
					// 105 px then gives -5 and fires nothing.
					if (0 != diffPointDist && Math.abs(diffPointDist)>MIN_DIST_DIFF) {
						boolean zoomIN = (0 < diffPointDist);

						Log.i(TAG,diffPointDist+"  diff, Zoom "+(zoomIN?"IN":"OUT"));

						if (Math.abs(diffPointDist)>MAX_DIST_DIFF) diffPointDist = (zoomIN?1:-1) * MAX_DIST_DIFF;

						Point baseZoomPointScreen = new Point((int)mFirstPointX, (int)mFirstPointY);
						mOldPointDist = mNewPointDist;

						if (zoomIN)
							onPinchZoomIn(baseZoomPointScreen);
						else
							onPinchZoomOut(baseZoomPointScreen);
					}
				}
				break;

			// Lifting the second finger clears the distances, so the next two-finger gesture
			// starts from a fresh baseline.
			case MotionEvent.ACTION_POINTER_2_UP: // second pointer up
				mZoomMode = false;
				mOtherPointX = 0;
				mOtherPointY = 0;
				mOldPointDist = 0;
				mNewPointDist = 0;
				break;

			// Any other action, including the final ACTION_UP, leaves zoom mode.
			default:
				Log.w(TAG,"skip action "+ACTION_TYPE);
				mZoomMode = false;
		}		
		return false;
	}


	private double distCalculate(double x1,double y1, double x2, double y2){
		return Math.sqrt(Math.pow(x2-x1, 2) + Math.pow(y2-y1, 2));
	}
	
	@SuppressWarnings("unused")
	private Point getMidPoint(double x1, double y1, double x2, double y2){
		Point point = new Point((int)((x1 + x2) / 2), (int)((y1 + y2) / 2));
		return point;
	}

}
