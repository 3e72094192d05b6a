package mk.app.service.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import mk.app.service.geography.Positioning;

/* 
 * Helper about view regarding animation or initialize configuration 
 */
public class ViewHelper {

    private static String TAG = ViewHelper.class.getSimpleName();

    /*=====================================
     *  Set View Methods
     * =====================================*/
    
    /**
     * set ImageView image resource as the given image resource ID
     * @param imgV ImageView to set
     * @param resID image resource ID to set with
     */
    public static void setViewImageResId(View imgV, int resID){
        // The view must be an ImageView. Only null is guarded against.
        if (imgV != null) {
            ((ImageView)imgV).setImageResource(resID);
        }
    }

    /**
     * Set ImageView image resource as the given image URI
     * @param imgV ImageView to set
     * @param uri image URI to set with
     */
    public static void setViewImageUri(View imgV, Uri uri){
        // A null uri leaves the current image unchanged.
        if (imgV != null && uri != null) {
            ((ImageView)imgV).setImageURI(uri);
        }
    }

    /** Set View's visibility if possible
     * @param v to operate on
     * @param visibility to set with
     * @return whether took effect */ 
    public static boolean setViewVisibility(View v, int visibility) {
        boolean result = false;
        // Returns false only when the view is null.
        if (v != null) {
            v.setVisibility(visibility);
            result = true;
        }
        return result;
    }

    /*=====================================
     * Get View Methods 
     * =====================================*/
    
    /** Get View text (nullable)*/ 
    public static String getViewText(View textV) {
        // There is no type check here. The view must be a TextView or the cast fails. A null view
        // yields null.
        return textV != null? ((TextView)textV).getText().toString() : null;
    }

    /** Set View text if it is a TextView */
    public static void setViewText(View v, String text) {
        // Views that are not TextViews are skipped without error.
        if (v != null && v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }

    /*=====================================
     * Animation 
     * =====================================*/
    
    /**
     * Predefined animation styles used by planAnimation()
     */
    public static final int ANIM_TranslationToLeftEnd     = 0;
    public static final int ANIM_ScaleBiggerToOriginal    = 1;
    /**
     * These are shared timing values in milliseconds.
     */
    public class AnimConfig {
        public static final int DurationShort = 300;
        public static final int DurationMedium = 500;
        public static final int DurationLong = 1000;
        
        public static final int DelayShort = 150;
        public static final int DelayLong = 350;
    }
    
    /**
     * Play predefined animation style
     * 
     * <pre>
     *  To define animation in xml (res/anim/my_animation.xml)
     *  == Sample Code ==
     *  ImageView imgView = (ImageView) findViewById(R.id.animationImg);
     *  imgView.setVisibility(View.INVISIBLE);
     *  ViewHelper.playAnimation(this, imgView, R.anim.my_animation);
     *  =================
     * </pre>
     * 
     * @param context where the target view contained
     * @param view to which will be paid animation effect on
     * @param animationRes animation references to R.anim.xxxx
     */
    public static void playAnimation(Context context, View view, int animationRes) {
        // loadAnimation runs before the null check on the view, so the resource id must be valid
        // even when the view is null.
        Animation anim = AnimationUtils.loadAnimation(context, animationRes);
        if (view != null && anim != null) {
            view.startAnimation(anim);
        }
    }
    
    /**
     * Plan animation to do
     * @param v to be paid animation
     * @param animStyle animation style referenced to ANIM_xxx
     */
    public static void planAnimation(View v, int animStyle) {
        // Any style other than the two ANIM_ constants is ignored. Both handlers need a non-null
        // view.
        switch (animStyle) {
            case ANIM_TranslationToLeftEnd:
                playAnimationTranslationToLeftEnd(v);
                break;
            case ANIM_ScaleBiggerToOriginal:
                playAnimationBiggerToOriginal(v);
                break;
        }
    }
    
    /**
     * Play animation: let view display bigger then get back to its normal size
     * 
     * @param v to be paid animation
     */
    private static void playAnimationBiggerToOriginal(View v) {
        // Measuring with 0 specs (UNSPECIFIED) gives the view's wanted size even before layout, so
        // the pivot lands at its centre. ScaleAnimation takes these pivots as absolute pixels.
        v.measure(0, 0);
        final int pivotX = v.getMeasuredWidth() / 2;
        final int pivotY = v.getMeasuredHeight() / 2;
        
        final float scaleOffset = 1.4F;
        ScaleAnimation anim = new ScaleAnimation(
                scaleOffset, 1.0F, scaleOffset, 1.0F, pivotX, pivotY);

        final int DURATION = 400;
        // 150 / 3 = 50 ms delay before the 1.4x to 1.0x shrink begins.
        final int START_OFFSET = AnimConfig.DelayShort / 3;
        
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(DURATION);
        anim.setStartOffset(START_OFFSET);
        // The view snaps back to its laid-out state when the animation ends.
        anim.setFillAfter(false);
        
        v.startAnimation(anim);
    }
    private static void playAnimationTranslationToLeftEnd(View v) {
        final int x = v.getLeft();
        // Shifting by -left brings the view's left edge to its parent's left edge. For example,
        // left 40 gives -40.
        final int leftOffset = -x;
        TranslateAnimation anim = new TranslateAnimation(0, leftOffset, 0, 0);
        
        final int DURATION = 400;
        final int START_OFFSET = 100;
        
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(DURATION);
        anim.setStartOffset(START_OFFSET);
        anim.setFillAfter(false);
        
        v.startAnimation(anim);
    }
    
    /**
     * get image real file path from Uri
     * 
     * @param context
     * @param imageUri
     * @return path on uri based on image, empty if not found
     */
    public static String getImageRealPathFromURI(Context context, Uri imageUri) {
        String realPath = ""; 
        Cursor cursor = null;
        try{
            String[] projection = {MediaStore.Images.Media.DATA};
            // Only DATA is requested. An empty or unavailable cursor leaves the result as "".
            cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
            if ( Util.isCursorAvailable(cursor)) {            
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                realPath = cursor.getString(idx);
            }
          
        }catch(IllegalArgumentException iae){
            iae.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close(); 
            }
        }
        return realPath;
    }

    /**
     * Load image represented by url in adapter view 
     * 
     * @param adtView
     * @param imgUrl
     * @param viewId
     * @param readyPos
     * @param tag
     * @return true if the position is on screen and loading was attempted
     */
    public static boolean loadAdapterViewVisibleImage(
            AdapterView adtView, String imgUrl, int viewId, int readyPos, String tag) {
        boolean isProcessed = false;

        if (adtView != null) {
            final int first = adtView.getFirstVisiblePosition(); 
            final int last = adtView.getLastVisiblePosition(); 
            // Positions off screen return false without loading, because they have no child view
            // to fill.
            if (first <= readyPos && readyPos <= last) {
                Log.d(TAG, readyPos + " image on screen, load for " + tag);
                String iconUrl = imgUrl; 
                Uri imgUri = CacheManager.instance().getImageCachedUri(iconUrl); 
                Bitmap cacheCtx = null;
                // Children are recycled, so getChildAt takes the index relative to the first
                // visible row, not the adapter position. For example, readyPos 12 with first 10
                // gives child 2.
                boolean tookEffect = SysUtil.loadImageUriFromCache(
                        (ImageView) adtView.getChildAt(readyPos - first).findViewById(viewId), 
                        imgUri, cacheCtx);
                if (!tookEffect) {
                    Log.w(TAG, " decode fail, Cant load image from cache");
                }
                // The result is true once loading was attempted, even if decoding failed.
                isProcessed = true;
            }
        }
        return isProcessed;
    }

    /*=====================================
     * System Window 
     * =====================================*/
    
    /**
     *  Add view to the system window at the top right corner (TYPE_SYSTEM_ALERT)<br>
     *  
     * @require android.permission.SYSTEM_ALERT_WINDOW
     */
    public static void addViewToWindow(Context ctx, ViewGroup viewGroup) {
        Log.d(TAG, "add View to System Window");
        
        final int TYPE_DEFAULT      = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // These flags are distinct single bits, so adding them equals OR-ing them. The window
        // takes no focus, lets touches outside it pass through, and gets notified of those outside
        // touches.
        final int FLAG_DEFAULT      = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                    + WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL 
                                    + WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        final int PIXEL_FORMAT_DEFAULT  = PixelFormat.TRANSLUCENT;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT,
                TYPE_DEFAULT,
                FLAG_DEFAULT, 
                PIXEL_FORMAT_DEFAULT);
        // Places the window at the top right corner of the screen.
        params.gravity = Gravity.RIGHT | Gravity.TOP;

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // Adding a TYPE_SYSTEM_ALERT window needs the SYSTEM_ALERT_WINDOW permission. Remove the
        // view through the same WindowManager.
        wm.addView(viewGroup, params);
    }
    
    /*=====================================
     * Circle Shape Image 
     * =====================================*/
    
    /**
     * Get circle shape image bitmap from image file 
     * @param context
     * @param imgV used to get target ImageView width and height
     * @param imgUri from where to decode bitmap
     * @return image bitmap circle shape
     */
    public static Bitmap getImageBitmapCircleShape(Context context, ImageView imgV, String imgUri) {
        Log.v(TAG, "get Image Bitmap Circle Shape, image:" + imgUri);
        // The 120 fallback covers an ImageView that has not been laid out yet, since its width and
        // height stay 0 until layout.
        int reqWidth = 120, reqHeight = 120;
        if (imgV != null && imgV.getWidth() > 0 && imgV.getHeight() > 0) {
            reqWidth = imgV.getWidth();
            reqHeight = imgV.getHeight();
        }
        Bitmap imgBitmap = null;
        if (imgUri != null) {
            imgBitmap = Util.decodeSampledBitmapFromUri(imgUri, context, reqWidth, reqHeight);
        }
        return makeBitmapCircleShape(imgBitmap);
    }
    
    /**
     * Load image from file and show in circle shape
     * 
     * @param context
     * @param imgV -- ImageView in (mainLayout)
     * @param imgUri -- image Uri like file://com.mk.android.nycubike/files/test.jpg
     */
    public static void loadImageInCircleShape(Context context, ImageView imgV, String imgUri) {
        Log.v(TAG, "load Image In Circle Shape, image:" + imgUri);
        Bitmap imgBitmap = getImageBitmapCircleShape(context, imgV, imgUri); 
        // A null bitmap, from a null uri or a failed decode, leaves the ImageView unchanged.
        if ((imgBitmap != null)) {
            imgV.setImageBitmap(imgBitmap);
        }
    }

    /**
     * Load image from file and show in circle shape
     * 
     * @param context
     * @param imgV - ImageView (mainLayout)
     * @param imgUri - image Uri like file://com.mk.android.nycubike/files/test.jpg
     * @param edgeColor like Color.BLACK or Color.WHITE or 0xffffffff(total opaque)
     */
    public static void loadImageInCircleShapeWithEdge(Context context, ImageView imgV, String imgUri, int edgeColor, int edgeThickness) {
        Log.v(TAG, "loadImageInCircleShapeWithEdge() ->" + imgUri);
        Bitmap bmp = getImageBitmapCircleShape(context, imgV, imgUri);
        if (bmp != null) {
            int width = bmp.getWidth(), height = bmp.getHeight();
            // draw multiple circles to build an edge of the given thickness
            final int MARGIN_OFFSET = Math.min(width, height) / 2;
            final Point centerPnt = new Point(width / 2, height / 2);
            // The rings fill the band just inside the circular clip. For a 120 pixel wide image
            // with edgeThickness 4, r runs 56..59. A thickness of 0 or less draws nothing.
            for (int r = MARGIN_OFFSET - edgeThickness; r < MARGIN_OFFSET; r ++ ) {
                drawCircleOnBitmap(bmp, centerPnt, r, edgeColor, Style.STROKE);
            }
            imgV.setImageBitmap(bmp);
        }else{
            Log.w(TAG, "getImageBitmapCircleShape() result NULL, skip");
        }
    }
    public static void loadTransparentImageWithCircleEdge(ImageView imgV, int edgeColor, int edgeThickness) {
        Log.v(TAG, "loadTransparentImageWithCircleEdge()");
        int width = 120, height = 120;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is erased to transparent so that only the edge rings show.
        bmp = makeBitmapTransparent(bmp);
        final int MARGIN_OFFSET = Math.min(width, height) / 2;
        // The centre is hard-coded to half of the 120x120 size above. Change both together.
        final Point centerPnt = new Point(60, 60);
        for (int r = MARGIN_OFFSET - edgeThickness; r < MARGIN_OFFSET; r ++ ) {
            drawCircleOnBitmap(bmp, centerPnt, r, edgeColor, Style.STROKE);
        }
        imgV.setImageBitmap(bmp);
    }
    
    
    
    /**
     * make bitmap shape to circle 
     * @param imageBitmap
     * @return the same bitmap clipped to a circle, null if input is null
     */
    public static Bitmap makeBitmapCircleShape(Bitmap imageBitmap) {
        Bitmap targetBitmap = null;
        if (imageBitmap == null) {
            return targetBitmap;
        }
        // The input bitmap is altered in place and returned, not copied. Canvas needs it to be
        // mutable.
        targetBitmap = imageBitmap;
        final int MARGIN_OFFSET = Math.min(
                targetBitmap.getWidth(), targetBitmap.getHeight()) / 2; 
        final int RADIUS_OUTTER = (int) Positioning.getDistanceBetween(
                new Point(0, 0), 
                new Point(targetBitmap.getWidth(), targetBitmap.getHeight()));
        final Point centerPnt = new Point(
                targetBitmap.getWidth() / 2, targetBitmap.getHeight() / 2);
        // Without an alpha channel, the cleared pixels would not render as transparent.
        targetBitmap.setHasAlpha(true);
    
        Paint paint = new Paint();
        // DST_IN keeps the bitmap's pixels only where the paint is opaque. With a fully
        // transparent paint, every ring stroked below wipes the pixels it covers to transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paint.setColor(Color.TRANSPARENT);
        paint.setStrokeWidth(2);
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);
        
        // clear everything outside the inner circle ring by ring
        Canvas canvas = new Canvas(targetBitmap);
        // The rings step outward by 1 pixel but are stroked 2 pixels wide, so neighbouring rings
        // overlap and no uncleared gaps are left. The loop starts at half the shorter side and
        // runs up to the value computed from the two corner points, so the corners outside the
        // inscribed circle get cleared. For a 120x120 bitmap it starts at r = 60.
        for (int r = MARGIN_OFFSET; r <= RADIUS_OUTTER; r ++ ) {
            canvas.drawCircle(centerPnt.x, centerPnt.y, r, paint);
        }
        
        return targetBitmap;
    }

    /**
     * make bitmap transparent by erasing all pixels
     * 
     * @param imageBitmap
     * @return imageBitmap
     */
    public static Bitmap makeBitmapTransparent(Bitmap imageBitmap) {
        Bitmap targetBitmap = null;
        if (imageBitmap == null) {
            return targetBitmap;
        }
        targetBitmap = imageBitmap;
        // Clears in place. The same bitmap is returned.
        targetBitmap.eraseColor(Color.TRANSPARENT);
        return imageBitmap;
    }

    /**
     * Draw a circle on bitmap with specified location, color and style
     * 
     * @param panelBitmap
     * @param center
     * @param radius
     * @param color like Color.BLACK
     * @param style Paint.Style.STROKE or Paint.Style.FILL
     */
    public static void drawCircleOnBitmap(
            Bitmap panelBitmap, Point center, float radius, int color, Style style) {
        Log.v(TAG, "drawCircleOnBitmap() " + center.x + "," + center.y + " radius:" + radius);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(style);
        // A stroke of 1.7 pixels is wider than the 1 pixel step the callers use between radii, so
        // their rings blend into one solid edge.
        paint.setStrokeWidth(1.7f);
        paint.setAntiAlias(true);
        
        // Draws straight into panelBitmap, so the bitmap must be mutable and the change is visible
        // to every holder of it.
        Canvas canvas = new Canvas(panelBitmap);
        canvas.drawCircle(center.x, center.y, radius, paint);
    }

    /**
     *  Extract thumbnail bitmap of an image file
     * @param filePath
     * @param width
     * @param height
     * @return thumbnail bitmap, null if unavailable
     */
    public static Bitmap extractFileThumbnail(String filePath, final int width, final int height) {
        Bitmap bitmap = null;
        // Blank paths and non-positive sizes return null without decoding. Any exception from the
        // decode is logged and null is returned.
        if (StringHelper.isAvailable(filePath) && width > 0 && height > 0) {
            try {
                bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), width, height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    
    /*=====================================
     * Special Animation
     * =====================================*/
    
    // summary
    // playTranslationFromRightEnd()
    // playTranslationToLeftEnd()
    // playTranslationFromHorizontalBoundary()
    // playTranslationToHorizontalBoundary()
    
    public static void playTranslationFromRightEnd(View v, int duration, int startDelay) {
        Log.d(TAG, "playTranslationFromRightEnd()");
        final int x = v.getLeft();
        // Starts the view shifted right by left + width and slides it back to where it is laid
        // out. For example, left 40 and width 100 start it 140 to the right.
        int offsetStart = x + v.getWidth();
        playTranslationFromHorizontalBoundary(v, duration, startDelay, offsetStart);
    }
    public static void playTranslationToLeftEnd(View v, int duration, int startDelay) {
        Log.d(TAG, "playTranslationToLefEnd()");
        final int x = v.getLeft();
        // Moves the view fully past the parent's left edge. For example, left 40 and width 100
        // give -140.
        int offsetEnd = -(v.getWidth() + x);
        playTranslationToHorizontalBoundary(v, duration, startDelay, offsetEnd);
    }
    private static void playTranslationToHorizontalBoundary(View v, int duration, int startDelay, int offsetEnd) {
        Log.d(TAG, "playTranslationToHorizontalBoundary()");
        final int x = v.getLeft();
        Log.d(TAG, "view's left:" + x + ", offsetEnd:" + offsetEnd);
        final int DURATION = duration;
        final int START_OFFSET = startDelay;
        // Only an X offset is animated. Since fillAfter is false, the view shows in place again
        // after it leaves.
        TranslateAnimation anim = new TranslateAnimation(0, offsetEnd, 0, 0);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(DURATION);
        anim.setStartOffset(START_OFFSET);
        anim.setFillAfter(false);
        v.startAnimation(anim);
    }
    private static void playTranslationFromHorizontalBoundary(View v, int duration, int startDelay, int offsetStart) {
        Log.d(TAG, "playTranslationFromHorizontalBoundary()");
        final int x = v.getLeft();
        Log.d(TAG, "view's left:" + x + ", offsetStart:" + offsetStart);
        final int DURATION = duration;
        final int START_OFFSET = startDelay;
        TranslateAnimation anim = new TranslateAnimation(offsetStart, 0, 0, 0);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(DURATION);
        anim.setStartOffset(START_OFFSET);
        anim.setFillAfter(false);
        v.startAnimation(anim);
    }
    
    
    
}
