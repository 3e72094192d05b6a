/*
 * Shows one decoded bitmap and lets the user pan and zoom it by drawing only a source rectangle of
 * the bitmap, mSourceRect, stretched into the view's display rectangle. Zooming shrinks or grows
 * that rectangle around a touch point, and panning shifts its origin. Both go through
 * updateSourceRect, which keeps the rectangle inside the bitmap. Touch input goes first to the
 * pinch listener, then to drag and double-tap handling, and mSourceLeft and mSourceTop carry the
 * rectangle's origin between events. The constructor needs an Activity context because it casts to
 * one.
 */
package mk.app.service.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import mk.app.service.util.SysUtil;
import mk.app.service.util.Util;

public class ImageViewer extends View {
    private final String TAG = "ImageViewer";
    private int mSystemStatusBarHeight = 40;

    /**
     * Bounds handed to the sampled decode in setImage.
     */
    private final int MAX_WITH = 2048;
    private final int MAX_HEIGHT = 1024;
    /**
     * Drag steps smaller than this many raw pixels are treated as no movement.
     */
    private final int MIN_OFFSET_DIFF = 3;
    /**
     * Two taps count as a double tap when their points are under 20 pixels apart and their down
     * events under 800 ms apart.
     */
    private final int MAX_AVILABLE_TAPS_DIFF = 20;
    private final int MIN_TAP_TIME_DIFF = 800;

    /**
     * Zoom-in stops when the bitmap is more than four times the source rectangle in either
     * dimension.
     */
    private final int MAX_ZOOM = 4;
    /**
     * A zoom-in step multiplies the source rectangle by 0.96, showing 4% less of the bitmap and so
     * magnifying it; zoom-out uses 1.04 to show more.
     */
    private final double DEFAULT_ZOOMIN = 0.96;
    private final double DEFAULT_ZOOMOUT = 1.04;

    private OnPinchZoomListener mViewPinchListener;

    private Bitmap mRawBitmap;
    private Rect mDisplayRect;
    private Rect mSourceRect;
    private Paint mPaint;

    /**
     * Last raw screen position accepted as the drag origin; it moves only when a drag step is
     * applied.
     */
    private float mStartX;
    private float mStartY;
    private float mOffsetX;
    private float mOffsetY;

    private Point mLastTap;
    private long mTapTimeDiff;
    private long mLastTapTime;

    /**
     * Origin of mSourceRect in bitmap pixels, kept between touch events.
     */
    private int mSourceLeft;
    private int mSourceTop;

    private int mBitmapWidth;
    private int mBitmapHeight;

    private float mAspectRatio;
    private float mScreenDensity;

    public ImageViewer(Context context) {
        super(context);
        mPaint = new Paint();
        mViewPinchListener = new OnPinchZoomListener() {
            @Override
            public boolean onPinchZoomIn(Point basePointer) {
                Log.i(TAG, "Zoom In detected base:" + basePointer.x+","+basePointer.y);
                zoomPicView(true, basePointer, 1.0);
                return true;
            }

            @Override
            public boolean onPinchZoomOut(Point basePointer) {
                Log.i(TAG, "Zoom Out detected base:" + basePointer.x+","+basePointer.y);
                zoomPicView(false, basePointer, 1.0);
                return true;
            }
        };

        // Initialize a tentative Rect
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        mSystemStatusBarHeight = Util.getStatusBarHeight((Activity)context);
        mScreenDensity = SysUtil.getScreenDensity();

        int displayWidth = display.getWidth();
        // The status bar height is taken off the screen height for this first display rectangle,
        // which onDraw later replaces with the view's laid-out size.
        int displayHeight = display.getHeight() - mSystemStatusBarHeight;

        updateDisplayRect(displayWidth, displayHeight);
        mSourceLeft = 0;
        mSourceTop = 0;
        // A size of -1 is rejected, and with no image loaded yet the source rectangle takes the
        // display size at origin 0,0.
        updateSourceRect(0, 0, -1, -1);

        Log.d(TAG, String.format("display Rect width %d height %d, StatusBarHeight:%d",
                displayWidth, displayHeight, mSystemStatusBarHeight));
    }

    public void setImage(Uri uri) {
        // recycle the previous bitmap
        if(mRawBitmap != null) mRawBitmap.recycle();
        // The old bitmap is recycled even when the new decode returns null; onDraw then draws
        // nothing.
        mRawBitmap = Util.decodeSampledBitmapFromFile(uri.getPath(), MAX_WITH, MAX_HEIGHT);

        if(mRawBitmap != null ) {
            mBitmapWidth = mRawBitmap.getWidth();
            mBitmapHeight = mRawBitmap.getHeight();
            mSourceLeft = 0;
            mSourceTop = 0;
            // Cleared so that the fallback in updateSourceRect uses the display size rather than
            // the previous image's rectangle.
            mSourceRect = null;
            updateSourceRect(0, 0, -1, -1);
            invalidate();
        }

    }

    private void updateDisplayRect(int width, int height) {
        if( width >= 0 && height >= 0) {
            // The rectangle is rebuilt only when the size changes. Example: 1080 by 1800 gives an
            // aspect ratio of 0.6.
            if (mDisplayRect == null || (mDisplayRect.width() != width || mDisplayRect.height() != height)) {
                mDisplayRect = new Rect(0, 0, width, height);
                mAspectRatio = (float) mDisplayRect.width() / mDisplayRect.height();
            }
        }
    }

    private void updateSourceRect(int startX, int startY, int width, int height) {
        // check the rect compatibility if located beyond the image,
        // re-aspectRatio as << displayRect >>
        int srcWidth = mDisplayRect.width();
        int srcHeight = mDisplayRect.height();
        // A requested size is used only when it is positive and no larger than the bitmap;
        // otherwise the current size is kept, or the display size if there is none yet.
        if(width > 0 && height > 0 && width <= mBitmapWidth && height <= mBitmapHeight) {
            srcWidth = width;
            srcHeight = height;
        } else {
            Log.w(TAG, "updateSourceRect INVALID width " + width + ", height" + height);
            if(mSourceRect != null && mSourceRect.width() > 0 && mSourceRect.height() > 0) {
                srcWidth = mSourceRect.width();
                srcHeight = mSourceRect.height();
            }
        }

        int top = 0;
        int left = 0;

        // Each axis is clamped so the rectangle ends at the bitmap edge, and when it is at least
        // as large as the bitmap the origin stays 0. Example: bitmap width 2000, width 800 and
        // startX 1500 give left 1200. A negative start within range passes through unchanged, so
        // callers keep it non-negative.
        if(srcWidth < mBitmapWidth) {
            if(startX + srcWidth <= mBitmapWidth) {
                left = startX;
            } else {
                left = mBitmapWidth - srcWidth;
            }
        }

        if(srcHeight < mBitmapHeight) {
            if(startY + srcHeight <= mBitmapHeight) {
                top = startY;
            } else {
                top = mBitmapHeight - srcHeight;
            }
        }

        mSourceRect = new Rect(left, top, left + srcWidth, top + srcHeight);

        Log.d(TAG, String.format("update source Rect() startX %d  startY %d,  " +
                        "Rect left %d top %d, width:%d, height:%d, bitmap.width%d  bitmap.height %d",
                startX, startY, left, top, srcWidth, srcHeight, mBitmapWidth, mBitmapHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(mRawBitmap != null) {
            // Replaces the screen-based rectangle from the constructor with the view's size. The
            // bitmap region is then stretched to fill it, so proportions change unless the two
            // rectangles share an aspect ratio.
            updateDisplayRect(getWidth(), getHeight());
            // Original Bitmap will re-scale to fill the View Size
            canvas.drawBitmap(mRawBitmap, mSourceRect, mDisplayRect, mPaint);
        }
    }

    /**
     * Returns the new source origin that keeps the bitmap point under the touch at the same place
     * on screen after the rectangle is resized.
     */
    private Point getNewLeftTopForZoomed(Point dispZoomPoint, Rect dispRect,
                                         int orgLeft, int orgTop, int newWidth, int newHeight,
                                         int OldWidth, int OldHeight) {
        // Example: touch x 250 in a 1000-wide display gives a ratio of 0.25. The old width 1000
        // maps to 250 and the new width 960 to 240, so left moves right by 10.
        float xDispPosRatio = (float)dispZoomPoint.x/dispRect.width();
        float yDispPosRatio = (float)dispZoomPoint.y/dispRect.height();

        // With raw photo image, Pos of ratio on the Width * ratio ->X
        // Pos of ratio on height * ratio -> Y
        int oldSrcLogicX = (int)(OldWidth * xDispPosRatio);
        int oldSrcLogicY = (int)(OldHeight * yDispPosRatio);

        int newSrcLogicX = (int)(newWidth * xDispPosRatio);
        int newSrcLogicY = (int)(newHeight * yDispPosRatio);

        int newLeft = orgLeft + (oldSrcLogicX-newSrcLogicX);
        // The result is then clamped into the bitmap, and Math.max keeps the origin at 0 when the
        // new rectangle is wider or taller than the bitmap.
        int newTop = orgTop + (oldSrcLogicY-newSrcLogicY);

        // Check if New Rect exceeds the bounds
        if(newLeft < 0) {
            newLeft = 0;
        } else if(newLeft + newWidth > mBitmapWidth) {
            Log.w(TAG, "exeed, newLeft corrected!");
            newLeft = Math.max(0, mBitmapWidth - newWidth);
        }

        if(newTop < 0) {
            newTop = 0;
        } else if(newTop + newHeight > mBitmapHeight) {
            Log.w(TAG, "exeed, newTop corrected!");
            newTop = Math.max(0, mBitmapHeight - newHeight);
        }

        Log.i(TAG, String.format("xPosRatio:%f yPosRatio:%f OldSrc (%d,%d) NewSrc(%d,%d), new " +
                "Left%d Top %d", xDispPosRatio, yDispPosRatio, oldSrcLogicX, oldSrcLogicY, newSrcLogicX,
                newSrcLogicY, newLeft, newTop));

        return new Point(newLeft, newTop);
    }

    private void zoomPicView(boolean zoomIn, Point zoomPointScreen, double zoomCoefficient) {
        // Refer bitmap width, adjust current source offset for x
        // Refer bitmap height, adjust current source offset for y
        Log.i(TAG, "Zoom Mode");
        int newSrcRectWidth = 0;
        int newSrcRectHeight = 0;

        double zoomInRatio = (DEFAULT_ZOOMIN * zoomCoefficient);
        double zoomOutRatio = (DEFAULT_ZOOMOUT * zoomCoefficient);
        // Example: a double tap passes 0.9, so its ratio is 0.96 * 0.9 = 0.864, a stronger step
        // than a pinch.
        double operator = (zoomIn) ? zoomInRatio : zoomOutRatio;
        newSrcRectWidth = (int)(mSourceRect.width()*operator);
        newSrcRectHeight = (int)(mSourceRect.height()*operator);

        // try if new rect would be exceeded, if exceeds adjust it
        boolean outofBounds = false;
        // Example: with a 2000-wide bitmap, a 520-wide source shrinks to 499, and 2000 / 499 is
        // about 4.01, past the limit. A width of 0 gives an infinite ratio and also counts.
        outofBounds |= (((float) mBitmapWidth) / newSrcRectWidth) > MAX_ZOOM ? true : false;
        outofBounds |= (((float) mBitmapHeight) / newSrcRectHeight) > MAX_ZOOM ? true : false;

        // Only zoom-in is limited. Passing the limit resets the size to the display rectangle, and
        // updateSourceRect still rejects that size if it is larger than the bitmap.
        if (zoomIn && outofBounds) {
            Log.i(TAG, "out of bounds, skip zoom, restore to no scale");
            newSrcRectWidth = mDisplayRect.width();
            newSrcRectHeight = mDisplayRect.height();
        }
        // get zoomIn Point                 original rect  | new W/H
        Point newLeftTop = getNewLeftTopForZoomed(zoomPointScreen, mDisplayRect, mSourceLeft, mSourceTop,
                newSrcRectWidth, newSrcRectHeight, mSourceRect.width(), mSourceRect.height());

        // update source Rect

        mSourceLeft = newLeftTop.x;
        mSourceTop = newLeftTop.y;
        updateSourceRect(mSourceLeft, mSourceTop, newSrcRectWidth, newSrcRectHeight);

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;

        // The pinch listener sees each event first; when it reports handling it, drag and tap
        // logic is skipped.
        if(mViewPinchListener.onTouch(this, event)) {
            ret = true;
        } else {

            // as for single touch behaviours (MOVE, BUTTON_DBLCLK)
            int action_type = event.getAction();
            boolean needRePaint = false;
            switch (action_type) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = event.getRawX();
                    mStartY = event.getRawY();
                    // for double tap check
                    mTapTimeDiff = event.getDownTime() - mLastTapTime;
                    mLastTapTime = event.getDownTime();
                    Log.d(TAG, String.format("primary pointer down, X:%f Y:%f", mStartX, mStartY));
                    break;

                case MotionEvent.ACTION_UP:
                    // Uses the recorded start point, which after an accepted drag is the last
                    // accepted position rather than where the finger lifted.
                    Point tapPoint = new Point((int)mStartX, (int)mStartY);
                    if(mLastTap != null) {
                        double distDiff = distCalculate(mLastTap, tapPoint);
                        Log.d(TAG, "tap time diff " + mTapTimeDiff
                                + " distance diff " + distDiff);
                        if (distDiff < MAX_AVILABLE_TAPS_DIFF && mTapTimeDiff < MIN_TAP_TIME_DIFF) {
                            zoomPicView(true, tapPoint, 0.9);
                        }
                    }
                    // Stored after every up, so each further quick tap near the last one zooms in
                    // again.
                    mLastTap = tapPoint;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // raw x,y means actually refer to the (x,y) the screen!!
                    float x = event.getRawX();
                    float y = event.getRawY();

                    // Offsets run from the last accepted position, so rejected steps add up until
                    // they pass the checks below.
                    mOffsetX = x - mStartX;
                    mOffsetY = y - mStartY;

                    // Ignore Small Touch Move
                    mOffsetX = Math.abs(mOffsetX) < MIN_OFFSET_DIFF ? 0 : mOffsetX;
                    mOffsetY = Math.abs(mOffsetY) < MIN_OFFSET_DIFF ? 0 : mOffsetY;

                    // Offsets are scaled by screen density and negated so the image follows the
                    // finger. Example: dragging 10 pixels right at density 2 moves the origin 20
                    // bitmap pixels left.
                    int tmpLeft = mSourceLeft;
                    int tmpTop = mSourceTop;

                    // As for device PPI(Pixel Per Inch), Caculate Offset Based Screen Density
                    tmpLeft = (int)(tmpLeft+(-1.0f)*mOffsetX*mScreenDensity);
                    tmpTop = (int)(tmpTop+(-1.0f)*mOffsetY*mScreenDensity);

                    // Each axis moves on its own, and only while the origin stays from 0 up to but
                    // not including the bitmap size minus the source size. The start point
                    // advances only when the step is applied.
                    if(mOffsetX != 0 && tmpLeft >= 0 && tmpLeft < mBitmapWidth-mSourceRect.width()){
                        mSourceLeft = tmpLeft;
                        mStartX = x;
                        needRePaint = true;
                    }
                    if(mOffsetY != 0 && tmpTop >= 0 && tmpTop < mBitmapHeight-mSourceRect.height()){
                        mSourceTop = tmpTop;
                        mStartY = y;
                        needRePaint = true;
                    }

                    if(needRePaint) updateSourceRect(mSourceLeft, mSourceTop,
                            mSourceRect.width(), mSourceRect.height());

                    Log.v(TAG, String.format("touch offsetX %f offsetY %f, StartLeft %d StartTop %d",
                            mOffsetX, mOffsetY, mSourceLeft, mSourceTop));


                    break;

                // Other actions, including cancel and pointer actions since getAction is not
                // masked, return false and are not consumed.
                default:
                    // skip other cases
                    return ret;
            }

            if (needRePaint) invalidate();
            ret = true;
        }

        return ret;
    }

    /**
     * Euclidean distance between the two points, in pixels.
     */
    private double distCalculate(Point pnt1, Point pnt2) {
        return Math.sqrt(Math.pow(pnt2.x-pnt1.x, 2) + Math.pow(pnt2.y-pnt1.y, 2));
    }
}
