package mk.app.service.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mk.app.service.R;

public class Util {
    private static final String TAG = Util.class.getSimpleName();

    /**
     * A cursor is available when it is open and has at least one row.
     */
    /** Registers a receiver of the app's own broadcasts; from Android 13 other apps can't reach it. */
    public static void registerPrivateReceiver(Context ctx, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED exists only from API 33, so older platforms use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
    }

    public static boolean isAvailable(Cursor cursor) {
        return cursor != null && !cursor.isClosed() && cursor.getCount() > 0;
    }

    public static boolean isAvailable(ContentValues[] values) {
        // Only the first element is checked; later null entries still count as available.
        return values != null && values.length > 0 && values[0] != null;
    }

    public static boolean isCursorAvailable(Cursor cursor) {
        return isAvailable(cursor);
    }

    public static boolean isContentValuesAvailable(ContentValues[] values) {
        return isAvailable(values);
    }

    /**
     * Creates the folder when it is missing; true when a writable folder is there afterwards.
     */
    public static boolean isFolderAvailable(String path) {
        if (path == null || path.length() == 0)
            return false;
        File folder = new File(path);
        if (!folder.exists() && !folder.mkdirs())
            Log.w(TAG, "can't create folder " + path);
        // A mkdirs failure is only logged and the result rests on this check, so a path that names
        // a file gives false.
        return folder.isDirectory() && folder.canWrite();
    }

    /**
     * Seconds as zero-padded hh:mm:ss, e.g. 3725 gives "01:02:05".
     */
    public static String getTimeInString(int second) {
        // Hours don't wrap at 24 and may exceed two digits: 90000 gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", second / 3600, (second % 3600) / 60, second % 60);
    }

    /**
     * Parses "h:mm:ss(.xxx)" or fewer fields into seconds; the fraction is dropped, a bad field gives 0.
     */
    public static long getTimeInSecond(String time) {
        long seconds = 0;
        if (time == null || time.trim().length() == 0)
            return 0;
        try {
            // Each field shifts the total by 60, so "1:02:03.5" gives (1*60+2)*60+3 = 3723, and
            // the cast truncates each fraction. An empty field, as in "1::03", fails to parse and
            // gives 0.
            for (String field : time.trim().split(":"))
                seconds = seconds * 60 + (long) Double.parseDouble(field.trim());
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad time " + time);
            return 0;
        }
        return seconds;
    }

    public static String getDateTimestamp(long millis) {
        // Uses the device's default time zone, and Locale.US keeps ASCII digits. A fresh formatter
        // per call shares no state between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        // The platform dimension is looked up by name; 0 when the platform has none.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }

    /**
     * Decodes the cached file to the view's size (120 px before layout); on failure the view gets
     * defaultBitmap when one is given.
     */
    public static boolean loadImageUriFromCache(ImageView v, Uri imgUri, Bitmap defaultBitmap) {
        Bitmap bitmap = null;
        if (imgUri == null || v == null) {
            Log.w(TAG, " can't load null uri");
        } else {
            // Width and height are 0 before layout, hence the 120 px fallback.
            int imgWidth = v.getWidth() > 0 ? v.getWidth() : 120;
            int imgHeight = v.getHeight() > 0 ? v.getHeight() : 120;
            // Only the Uri's path is used, so it must name a local file.
            bitmap = decodeBitmapImmutable(imgUri.getPath(), imgWidth, imgHeight);
        }
        if (bitmap != null)
            v.setImageBitmap(bitmap);
        else if (v != null && defaultBitmap != null)
            v.setImageBitmap(defaultBitmap);
        return bitmap != null;
    }

    public static Bitmap decodeSampledBitmapFromFile(String fPath, int reqWidth, int reqHeight) {
        return decodeFile(fPath, reqWidth, reqHeight, true);
    }

    public static Bitmap decodeBitmapImmutable(String fPath, int reqWidth, int reqHeight) {
        return decodeFile(fPath, reqWidth, reqHeight, false);
    }

    private static Bitmap decodeFile(String fPath, int reqWidth, int reqHeight, boolean mutable) {
        if (fPath == null || !new File(fPath).isFile())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels. An outWidth <= 0 means the
        // file isn't a decodable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fPath, options);
        if (options.outWidth <= 0)
            return null;
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = mutable;
        return BitmapFactory.decodeFile(fPath, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * The largest power of two that keeps both sides at least the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0)
            return inSampleSize;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        // A 4000x3000 image asked at 500x500 gives 4, which decodes to 1000x750. A non-positive
        // request keeps 1, full size.
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
            inSampleSize *= 2;
        return inSampleSize;
    }

    /**
     * Opens content://, file:// and android.resource:// URIs through the ContentResolver; null
     * when the URI can't be opened or decoded.
     */
    public static Bitmap decodeSampledBitmapFromUri(String uri, Context ctx, int reqWidth, int reqHeight) {
        try {
            Uri imgUri = Uri.parse(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = ctx.getContentResolver().openInputStream(imgUri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0)
                return null;
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // The bounds pass consumed the stream, so a second one is opened for the real decode.
            options.inJustDecodeBounds = false;
            options.inMutable = true;
            in = ctx.getContentResolver().openInputStream(imgUri);
            Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bmp;
        } catch (Exception e) {
            Log.w(TAG, "can't decode uri " + uri + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Plain Base64 or a "data:image/...;base64," URI; null when it is not an image.
     */
    public static Bitmap getImageFromBase64(String data) {
        try {
            // Everything up to the first comma is the data URI header and the rest is the Base64
            // payload. decodeByteArray gives null for bytes that aren't an image.
            if (data.startsWith("data:"))
                data = data.substring(data.indexOf(',') + 1);
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "bad Base64 image data");
            return null;
        }
    }

    /**
     * Whole text of an asset file as UTF-8, "" when it can't be read.
     */
    public static String readAssetFileText(Context ctx, String assetName) {
        try {
            InputStream in = ctx.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.w(TAG, "can't read asset " + assetName + ": " + e.getMessage());
            return "";
        }
    }

    /**
     * A 240x46 dp SeekBar shown below the anchor; the SeekBar is the window's content view.
     */
    public static PopupWindow createSeekBarWindow(Context ctx, View anchor, SeekBar.OnSeekBarChangeListener listener, int maxValue) {
        // Sizes in dp are converted to pixels with the screen density.
        int barWidth = (int) (240 * SysUtil.getScreenDensity());
        int barHeight = (int) (46 * SysUtil.getScreenDensity());

        SeekBar volumeBar = new SeekBar(ctx);
        volumeBar.setLayoutParams(new ViewGroup.LayoutParams(barWidth, barHeight));
        volumeBar.setMax(maxValue);
        volumeBar.setOnSeekBarChangeListener(listener);

        // Focusable, so it takes input while shown. The caller dismisses it through the returned
        // window.
        PopupWindow popupWin = new PopupWindow(volumeBar, barWidth, barHeight, true);
        popupWin.setTouchable(true);
        popupWin.setOutsideTouchable(true);
        popupWin.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.panel_bg));
        popupWin.showAsDropDown(anchor);
        return popupWin;
    }

    /**
     * Posts an ongoing notification showing the given view; -1 as id asks for a new one. Tapping it
     * starts the intent as a service when intentForService is true, else as an activity.
     */
    public static int createPlayPanelNotification(Context context, String ticker, int icon, RemoteViews view,
            Intent intent, int notificationID, boolean intentForService) {
        // A new id comes from the clock truncated to int. It is returned so the caller can update
        // or cancel the same notification.
        int id = (-1 == notificationID) ? (int) System.currentTimeMillis() : notificationID;
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. With request code
        // 0, calls whose intents match apart from extras share one PendingIntent, and
        // FLAG_UPDATE_CURRENT gives it the latest extras.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent contentIntent = intentForService ?
                PendingIntent.getService(context, 0, intent, flags) :
                PendingIntent.getActivity(context, 0, intent, flags);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContent(view)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
        return id;
    }

    public static void cancelPlayPanelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }
}
