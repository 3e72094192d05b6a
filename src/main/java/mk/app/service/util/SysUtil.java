/*
 * Gathers static helpers for the app: trial and license state, share and set-as intents, zip
 * extraction and recursive file copy, storage sizes, URL download, MD5 and AES, locale and package
 * queries, toasts, soft keyboard and system bar control, and default SharedPreferences access.
 * Most methods stand alone. The shared state is the screen metrics cached by Init and read back
 * through getScreenDensity by toastCustomizedView, the license flag set by the confirm methods,
 * and a trial counter that isTrialExpired and useFreeCount keep in default preferences. Image
 * decoding and several other helpers forward to Util, and the share paths find local files through
 * CacheManager and FileDownloadManager.
 */
package mk.app.service.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;

import org.apache.http.util.ByteArrayBuffer;

public class SysUtil {
	private static final String TAG = SysUtil.class.getSimpleName();

	private static final String ALGORITHM_AES = "AES";

	/**
	 * Display size and density cached by Init; density stays 1.0 until Init runs, so toast offsets
	 * computed earlier use unscaled pixels.
	 */
	private static int LargeView_Height = 0;
	private static int LargeView_Width = 0;
	private static float Screen_Density = 1.0f;
	
	/**
	 * License state: -1 before any check, 0 after confirmIllegalLicense, 1 after
	 * confirmLegalLicense; only 1 counts as licensed.
	 */
	private static int mCopyLicensed = -1;
	
	/**
	 * Mirror of the persisted "pref_free_trial_count" value, reloaded from preferences on every
	 * trial check or use.
	 */
	private static int mUseCopyFreeCount = 0;

	/**
	 * Call once with a context that can reach the window service, before anything reads
	 * getScreenDensity.
	 */
	public static void Init(Context ctx) {

		DisplayMetrics dspMetrics = getScreenDimension(ctx);
		LargeView_Height = dspMetrics.heightPixels;
		LargeView_Width = dspMetrics.widthPixels;
		Screen_Density = dspMetrics.density;

		return;
	}

	public static boolean isCopyLicensed() {
		// Both the unchecked state (-1) and the illegal state (0) return false here.
		return (mCopyLicensed > 0);
	}

	public static void confirmLegalLicense() {
		mCopyLicensed = 1;
	}

	public static void confirmIllegalLicense() {
		mCopyLicensed = 0;
		Log.w(TAG, "Illegal license, it is a not authorized copy");
	}

	public static boolean isTrialExpired(Context ctx) {
		
		// Counter values 0, 4, 8 and so on report expired, so a fresh install with no stored count
		// is already expired until useFreeCount raises it to 1; counts 1 to 3 then pass and 4
		// blocks again.
		mUseCopyFreeCount = getPrefInt("pref_free_trial_count", 0, ctx);
		// yield 3/4 opportunity it will be good to go, the other 1/4 will not
		return (mUseCopyFreeCount % 4 == 0);
	}

	public static void useFreeCount(Context ctx) {
		// Reads, increments and writes back with a synchronous commit, so the next isTrialExpired
		// sees the new value; two calls from different threads can both read the same old count.
		mUseCopyFreeCount = getPrefInt("pref_free_trial_count", 0, ctx);
		mUseCopyFreeCount++;
		setPrefInt("pref_free_trial_count", mUseCopyFreeCount, ctx);
		Log.d(TAG, "Trial count " + mUseCopyFreeCount);
	}
	
	/**
	 * Time conversion, bitmap decoding, sample size and status bar height are pass-throughs to
	 * Util with unchanged arguments.
	 */
	public static String getTimeInString(int second) {
		return Util.getTimeInString(second);
	}

	public static long getTimeInSecond(String timeinString) {
		return Util.getTimeInSecond(timeinString);
	}

	/**
	 * Returns true only when a chooser or ringtone update was actually started. Images go to an
	 * ACTION_ATTACH_DATA chooser, audio becomes the default ringtone, and any other MIME type is
	 * logged and returns false; sourcePath is not read.
	 */
	public static boolean setAs(Context ctx, String path, String thumbNailPath,
			String title, String mimeType, String sourcePath) {
		boolean ret = false;
		if (path == null) {
			Log.w(TAG, "path is null, can't share");
		} else {
			String shareTitle = title;

			String shareMimeType = null;
			Uri shareURI = null;
			// Branch choice uses substring matching, so "image/png" and "image/jpeg" both take
			// this path.
			if (mimeType.contains("image")) {
				shareMimeType = "image/*";
				// get image from cache
				shareURI = CacheManager.instance().getImageCachedUri(path);
				if (shareURI == null) {
					// image hasn't been cached, try the thumbnail
					shareURI = CacheManager.instance().getImageCachedUri(thumbNailPath);
				}
				if (shareURI != null) {
					// Change URI from content to file
					shareURI = Uri.fromFile(new File(shareURI.getPath()));
				}
				Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
				if (shareURI == null) {
					Log.w(TAG, "parsed Uri is null, can't set, skip");
				} else {
					setAs.setDataAndType(shareURI, shareMimeType);
					setAs.putExtra("mimeType", shareMimeType);
					setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					ctx.startActivity(Intent.createChooser(setAs, shareTitle));
					Log.d(TAG,
							" set as " + setAs.toString()
									+ shareURI.toString());
					ret = true;
				}
			}
			else if (mimeType.contains("audio")){
				shareMimeType = "audio/*";
				// Download location is looked up before and after queuing the download; only a
				// non-null second lookup leads to the ringtone step, otherwise the call returns
				// false.
				String localMedia = CacheManager.instance().getFileDownloadLocation(path, title, mimeType, null);
				if (localMedia == null) {
					// local file copy hasnt been created yet
					FileDownloadManager.instance().addDownload(path, title, mimeType);
				} 
				localMedia = CacheManager.instance().getFileDownloadLocation(path, title, mimeType, null);
				if (localMedia == null) {
					Log.w(TAG, "local file copy hasnt been created yet");
				} else {
					File file = new File(localMedia);
					ret = setAsRingTone(ctx, file, title, shareMimeType);
				}
			}
			else {
				// not support other types for now
				Log.w(TAG, "Not support Set as for Video now");
			}
		}
		return ret;
	}

	/**
	 * Registers the file in MediaStore flagged as ringtone, notification and alarm but not music,
	 * then makes the new row the default phone ringtone. Returns false if the insert gives no URI
	 * or setting the default throws.
	 */
	public static boolean setAsRingTone(Context ctx, File audioFile, String title, String shareMimeType) {

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, audioFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, shareMimeType);
		values.put(MediaStore.MediaColumns.SIZE, audioFile.length());
		values.put(MediaStore.Audio.Media.ARTIST, title);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		//Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath());
        final Uri newUri = ctx.getContentResolver().insert(uri, values);
        if (newUri == null) {
            Log.w(TAG, "ringtone entry not inserted, skip");
            return false;
        }

        try {
			RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE, newUri);
		} catch (Throwable e) {
			Log.w(TAG, "set ringtone exception", e);
			return false;
		}
        Log.d(TAG,"set ringtone as " + newUri);
        return true;
	}

	/**
	 * Sends an ACTION_SEND chooser with the item as EXTRA_STREAM. Images come only from the cache
	 * with no thumbnail fallback, so an uncached image is skipped; video, audio and other types
	 * share the parsed path directly. Unknown types keep the caller's MIME type; sourcePath is not
	 * read.
	 */
	public static void shareItem(Context ctx, String path,
			String title, String mimeType, String sourcePath) {
		if (path == null) {
			Log.w(TAG, "path is null, can't share");
		} else {
			Intent share = new Intent(Intent.ACTION_SEND);
			String shareTitle = title;

			String shareMimeType = mimeType;
			Uri shareURI = null;
			if (mimeType.contains("image")) {
				shareMimeType = "image/*";
				// get image from cache
				shareURI = CacheManager.instance().getImageCachedUri(path);
				if (shareURI != null) {
					// Change URI from content to file
					shareURI = Uri.fromFile(new File(shareURI.getPath()));
				}
			}
			else if (mimeType.contains("video")) {
				shareMimeType = "video/*";
				shareURI = Uri.parse(path);
			} 
			else if (mimeType.contains("audio")) {
				shareMimeType = "audio/*";
				shareURI = Uri.parse(path);			
			}
			else {
				shareURI = Uri.parse(path);
			}
			
			if (shareURI == null) {
				Log.w(TAG, "parsed Uri is null, can't share, skip");
			} else {
				share.setType(shareMimeType);
				share.putExtra(Intent.EXTRA_STREAM, shareURI);
				ctx.startActivity(Intent.createChooser(share, shareTitle));
				Log.d(TAG,
						"try to share " + share.toString() + shareURI.toString());
			}
		}
	}

	/**
	 * Null URL returns false without touching the view; otherwise the cached URI, which may be
	 * null, is handed to Util.
	 */
	public static boolean loadImageFromCache(ImageView v, String URL,
			Bitmap defaultBitmap) {
		boolean ret = false;
		if (URL == null) {
			Log.w(TAG, " can't load null url");
		} else {
			Uri imageUri = CacheManager.instance().getImageCachedUri(URL);
			ret = loadImageUriFromCache(v, imageUri, defaultBitmap);
		}
		return ret;
	}
	
	public static boolean loadImageUriFromCache(ImageView v, Uri imgUri, Bitmap defaultBitmap) {
		return Util.loadImageUriFromCache(v, imgUri, defaultBitmap);
	}
	
	public static Bitmap decodeSampledBitmapFromFile(String fPath, int reqWidth, int reqHeight)
	{
		return Util.decodeSampledBitmapFromFile(fPath, reqWidth, reqHeight);
	}

	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) 
	{
		return Util.decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		return Util.calculateInSampleSize(options, reqWidth, reqHeight);
	}

	/**
	 * Extracts zipname into path and returns the total bytes written. Entry names are appended to
	 * path without a separator, so path is expected to end with one. On an IOException the loop
	 * stops and the bytes counted so far are returned.
	 */
	public static long unpackZip(String path, String zipname) {
		InputStream is;
		ZipInputStream zis;
		long unzipedfileSize = 0;
		try {

			is = new FileInputStream(zipname);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			byte[] buffer = new byte[1024];
			int count;
			// canonical destination root, entries must stay inside it
			String destRoot = new File(String.valueOf(path)).getCanonicalPath();
			if (String.valueOf(path).endsWith(File.separator)) {
				// Trailing separator is kept so a sibling such as "/sdcard/app2" cannot pass the
				// prefix test for "/sdcard/app/".
				destRoot += File.separator;
			}
			while ((ze = zis.getNextEntry()) != null) {

				String filename = ze.getName();
				String nextfile = path + filename;
				Log.v(TAG, "unzip next path:" + nextfile);

				if (!new File(nextfile).getCanonicalPath().startsWith(destRoot)) {
					Log.w(TAG, "skip zip entry outside destination:" + filename);
					zis.closeEntry();
					continue;
				}

				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) {
					File fmd = new File(nextfile);
					if (!fmd.exists()) {
						fmd.mkdirs();
					}
					continue;
				}

				// Parent folders are made here too, because a zip may list a file before, or
				// without, the directory entry for its folder.
				File parentDir = new File(nextfile).getParentFile();
				if (parentDir != null && !parentDir.exists()) {
					parentDir.mkdirs();
				}
				FileOutputStream fout = new FileOutputStream(nextfile);
				while ((count = zis.read(buffer)) != -1) {
					fout.write(buffer, 0, count);
					unzipedfileSize += count;
				}
				 
				fout.close();
				zis.closeEntry();
			}
			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return unzipedfileSize;
	}
	
	
	/**
	 * Children are removed first because File.delete fails on a non-empty directory; listFiles
	 * gives null for a plain file, which skips the loop. Delete failures are ignored.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
	    File[] children = fileOrDirectory.listFiles();
	    if (fileOrDirectory.isDirectory() && children != null){
	        for (File child : children) {
	            deleteRecursive(child);
	        }
	    }
	    fileOrDirectory.delete();
	}
	
	/**
	 * Copies the tree under source into dest and returns the number of files copied, counting
	 * nested folders, or -1 when source is missing or not a readable directory. Files whose copy
	 * fails are left out of the count but do not stop the walk.
	 */
	public static int copyRecursive(String source, String dest){
		Log.d(TAG, String.format("copyRecursive src:%s dest:%s", source, dest));
		
		int fileCopied = 0;
		
		File sourceF = new File(source);
		File[] children = sourceF.listFiles();
		if (sourceF.exists() && sourceF.isDirectory() && children != null) {
			
			File fileDest = new File(dest);
		    if(!fileDest.exists()){
		    	fileDest.mkdirs();
		    }
		    
		    for(File child : children){
		    	// Child paths are built with "/" directly, matching Android file paths.
		    	String newFilePath = dest + "/" + child.getName();
		    	File newDirOrFile = new File(newFilePath);
		    	if (child.isDirectory()){
		    		newDirOrFile.mkdir();
		    		int fileNum = copyRecursive(child.getAbsolutePath(), newDirOrFile.getAbsolutePath());
		    		fileCopied += fileNum;
		    	}
		    	else {
		    		if (copyFile(child,newDirOrFile)) fileCopied++;
		    	}
		    }
			Log.d(TAG, fileCopied + " file has been copied");
		}
		else {
			Log.w(TAG, "source isn't a folder");
			fileCopied = -1;
		}
	    return fileCopied;
	}
	
	/**
	 * Byte copy in 1 KB chunks that overwrites fDest; returns false on any exception, and a
	 * destination file created before the failure is left behind.
	 */
	public static boolean copyFile(File fSrc, File fDest)
	{	
	    boolean ok = false;
	    
	    try {
	    	
		    InputStream in = new FileInputStream(fSrc);
		    OutputStream out = new FileOutputStream(fDest);
		    
		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0){
		    	out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		    
		    ok = true;
	    }
	    catch (Exception e) {
	        ok = false;
	    }

	    return ok;
	}
	
	public static boolean isExternalStorageSharing() {
		// "shared" is the external storage state while the volume is exposed to a computer over
		// USB mass storage, when its size can't be read.
		return Environment.getExternalStorageState().equals("shared");
	}
	
	/**
	 * Despite the name, this and getInternalStorageFreeSpace measure the primary external storage
	 * directory.
	 */
	public static long getInternalStorageSize() {
		return getStorageCapacity(Environment.getExternalStorageDirectory().getAbsolutePath());
	}
	
	public static long getInternalStorageFreeSpace() {
		return getStorageFreeSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
	}
	
	/**
	 * Reads a fixed SD card mount path; returns 0 while storage is shared or when StatFs throws,
	 * for example on devices without that path.
	 */
	public static long getExternalStorageSize() {
		long spaceSize = 0;
		if (!isExternalStorageSharing()) {
			
			String extStoragePath = "/storage/extSdCard";
			try {
				spaceSize = getStorageCapacity(extStoragePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return spaceSize;
	}
	
	public static long getExternalStorageFreeSpace() {
		long freeSpace = 0;
		if (!isExternalStorageSharing()) {
			
			String extStoragePath = "/storage/extSdCard";
			try {
				freeSpace = getStorageFreeSpace(extStoragePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return freeSpace;
	}
	
	/**
	 * Capacity is block size times total block count, computed in long: 4096-byte blocks times
	 * 2,000,000 blocks gives 8,192,000,000 bytes, which would overflow an int.
	 */
	public static long getStorageCapacity(String storagePath) {
		Log.v(TAG, "capacity of path:" + storagePath);
		StatFs statFs = new StatFs(storagePath);

		// Get the block size in bytes
		long blockSize = statFs.getBlockSize();
		// Get the total number of blocks
		long availableSize = statFs.getBlockCount();

		long totalSize = blockSize * availableSize; // Get the size in bytes.
		return totalSize;
	}
	
	/**
	 * Free space counts only blocks available to apps, so it can be lower than the raw free total.
	 */
	public static long getStorageFreeSpace(String storagePath) {
		Log.v(TAG, "free space of path:" + storagePath);
		StatFs statFs = new StatFs(storagePath);

		// Get the block size in bytes
		long blockSize = statFs.getBlockSize();
		// Get the number of free blocks
		long availableSize = statFs.getAvailableBlocks();

		long freeSpace = blockSize * availableSize; // Get the freespace in bytes.
		return freeSpace;
	}	
	
	/**
	 * Loads the whole response into memory one byte at a time, then writes it to fileName in a
	 * single call. A malformed URL or any I/O error returns false, and the file is only created
	 * once the full body has been read.
	 */
	public static boolean DownloadFromUrl(String imageURL, String fileName) {
		boolean success = false;
		try {
			URL url = new URL(imageURL);
			File file = new File(fileName);

			long startTime = System.currentTimeMillis();
			Log.d(TAG, "downloaded file:" + fileName);

			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();

			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			ByteArrayBuffer baf = new ByteArrayBuffer(128);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			/* Write the bytes read to the file. */
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.close();
			Log.d(TAG, "download ready in "
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " sec");
			success = true;

		} catch (IOException e) {
			Log.d(TAG, "Error: " + e.getMessage());
		}

		return success;
	}
 	
	/**
	 * Returns the uppercase hex MD5 of the string's bytes in the platform default charset, always
	 * 32 characters, or null for null input or a missing MD5 provider.
	 */
	public static String md5(String s) {
		String MD5H = null;
		if (s != null) {
			MessageDigest digest;

			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, "NoSuchAlgorithmException");
				return MD5H;
			}

			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF stops sign extension, so byte -1 prints as "FF" rather than a
				// negative value.
				hexString.append(String.format("%02X",
						0xFF & messageDigest[i]));
			}

			MD5H = hexString.toString();
		}
		return MD5H;
	}

	/**
	 * Returns "ISO3|display name", for example "eng|English" for an English locale; a part whose
	 * ISO3 code is unavailable leaves that side empty.
	 */
	public static String getLanguage() {
		String ISOLanguage = "";
		String DisplayLanguage = "";
		try {
			ISOLanguage = Locale.getDefault().getISO3Language();
			DisplayLanguage = Locale.getDefault().getDisplayLanguage();
		} catch (MissingResourceException mre) {
			mre.printStackTrace();
		}
		Log.d(TAG, String.format("System language: ISO %s, Display %s,",
				ISOLanguage, DisplayLanguage));

		return ISOLanguage + "|" + DisplayLanguage;
	}

	public static String getCountry() {
		// getISO3Country can throw MissingResourceException, which is not caught here.
		return Locale.getDefault().getISO3Country();
	}

	/**
	 * Metrics come from the default display of the window service, so on some devices they may
	 * exclude system decorations.
	 */
	public static DisplayMetrics getScreenDimension(Context ctx) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		return metrics;
	}
	
	public static float getScreenDensity() {
		return Screen_Density;
	}

	public static int getVersionCode(Context ctx) {
		// -1 and "" in the next method are the fallbacks if the app's own package is not found.
		int versionCode = -1;
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getVersionName(Context ctx) {
		String versionName = "";
		try {
			PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static int getStatusBarHeight(Activity activity)
	{
		return Util.getStatusBarHeight(activity);
	}

	/**
	 * True unless the package manager reports the name as unknown; GET_ACTIVITIES only widens the
	 * returned info, not the check.
	 */
	public static boolean isPackageExists(Context ctx, String targetPackage) {
		boolean exists = true;
		PackageManager pm = ctx.getPackageManager();
		try {
			pm.getPackageInfo(targetPackage,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			exists = false;
		}
		return exists;
	}
	
	public static boolean isServiceRunning(Context context, String serviceClassName){
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services; the match is against the fully
        // qualified class name.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        boolean running = false ;
        
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
        	if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
        		running = true;
        		break;
        	}
        }
        return running;
    }
	
	/**
	 * resourceName must be a decimal resource id: "abc" fails parsing and an id unknown to these
	 * resources throws NotFoundException, and both return false.
	 */
	public static boolean isAvailableDrawableId(Context ctx, String resourceName){
		boolean ret = false;
		if (!StringHelper.isAvailable(resourceName)){
			return ret;
		}
		
		int resourceId;
		try {
			resourceId = Integer.valueOf(resourceName);
		}
		catch(NumberFormatException e){
			return ret;
		}
		
		try {
		String res = ctx.getResources().getResourcePackageName(resourceId);
			if (res != null) {
				ret = true;
			}
		}
		catch (Resources.NotFoundException notFoundException) {
			return ret;
		}
		return ret;
	}
	
	public static final Uri getUriOfDrawable(@NonNull Context context, @AnyRes int drawableId) 
	{    
		Uri imageUri = Uri.parse("android.resource://" + context.getResources().getResourcePackageName(drawableId) 
	        + '/' + context.getResources().getResourceTypeName(drawableId) 
	        + '/' + context.getResources().getResourceEntryName(drawableId) );
		
	    return imageUri;
	} 	
	
	public static void toastMessageLong(Context context, String messageString)
	{
	        Toast.makeText(context, messageString, Toast.LENGTH_LONG).show();
	}	
	
	public static void toastMessageShort(Context context, String messageString)
	{
	        Toast.makeText(context, messageString, Toast.LENGTH_SHORT).show();
	}		
	
	public static void toastViewLong(Context context, View view)
	{
		toastCustomizedView(context, view, Toast.LENGTH_LONG);
	}	
	
	public static void toastViewShort(Context context, View view)
	{
		toastCustomizedView(context, view, Toast.LENGTH_SHORT);
	}	
	
	public static void toastCustomizedViewLayout(Context context, int cvLayout)
	{
		 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         View layout = inflater.inflate(cvLayout, null);
         toastCustomizedView(context, layout, Toast.LENGTH_LONG);
	}		
	
	/**
	 * Places the toast at the bottom, lifted 20 density-independent pixels: density 2.0 gives a
	 * 40-pixel offset, scaled by the value Init cached.
	 */
	public static void toastCustomizedView(Context context, View view, int displayTime)
	{
		Toast toast = new Toast(context); 
	 	toast.setGravity(Gravity.BOTTOM, 0, (int)(SysUtil.getScreenDensity() * 20));
		toast.setDuration(displayTime);
		toast.setView(view);
	    toast.show();
	}		
	
	/**
	 * All preference helpers use the app's default SharedPreferences, so keys here share one
	 * namespace with the settings screens.
	 */
	public static int getPrefInt(String key, int defVal, Context ctx) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return pref.getInt(key, defVal);
	}

	public static void setPrefInt(String key, int value, Context ctx) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(key, value);
		// commit writes synchronously, so the value is on disk before the method returns.
		edit.commit();
	}	

	public static long getPrefLong(String key, long defVal, Context ctx) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return pref.getLong(key, defVal);
	}

	public static void setPrefLong(String key, long value, Context ctx) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(key, value);
		edit.commit();
	}		
	
	public static boolean getPrefBoolean(String key, boolean defVal,
			Context ctx) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return pref.getBoolean(key, defVal);
	}

	public static void setPrefBoolean(String key, boolean value, Context ctx) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}

	public static void setPrefString(String key, String value, Context ctx) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, value);
		edit.commit();
	}

	public static String getPrefString(String key, Context ctx) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Missing keys read as null; there is no default parameter for strings.
		return pref.getString(key, null);
	}

	public static void showIME(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
		imm.showSoftInput(view,
				InputMethodManager.SHOW_FORCED);		
	}

	public static void hideIME(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen.
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);		
	}
	
    /**
     * Sets the decor view to fullscreen and hides the action bar; showSystemBar reverses both.
     */
    public static void hideSystemBar(Activity activity)
    {
    	if (activity != null) {
    		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    		ActionBar actionBar = activity.getActionBar();
    		actionBar.hide();
    	}
    }
    
    public static void showSystemBar(Activity activity)
    {
    	if (activity != null) {
    		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    		ActionBar actionBar = activity.getActionBar();
    		actionBar.show();
    	}
    }

	/**
	 * Line number may be null or empty when the SIM does not store it.
	 */
	public static String getDevicePhoneNumber(Context ctx) {
		TelephonyManager TeleMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String sPhoneNumber = TeleMgr.getLine1Number();

		return sPhoneNumber;
	}

	public static String getPhoneDeviceId(Context ctx) {
		TelephonyManager TeleMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = TeleMgr.getDeviceId();
		return deviceId;
	}

	/**
	 * Reads the default Bluetooth adapter's address from the Bluetooth system service.
	 */
	public static String getPhoneBluetoothMac(Context ctx) {
		BluetoothManager btManager = (BluetoothManager) ctx.getSystemService(Context.BLUETOOTH_SERVICE);
		String bluetoothMac = btManager.getAdapter().getAddress();
		
		return bluetoothMac;
	}

	/**
	 * Logs operator, line number, call state, device id, network country and network type in one
	 * info line; the empty fourth field keeps the format's slot count.
	 */
	public static void dumpDevicePhoneInfo(Context ctx) {
		TelephonyManager teleMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (teleMgr != null) {
			Log.i(TAG, String.format(
					"Device Phone Information:%s, %s, %s, %s, %s, %s, %s",
					teleMgr.getSimOperatorName(), teleMgr.getLine1Number(),
					teleMgr.getCallState(), "",
					teleMgr.getDeviceId(), teleMgr.getNetworkCountryIso(),
					teleMgr.getNetworkType()));
		}
	}
	
	/**
	 * Uses the provider's default mode and padding for "AES", encodes input as UTF-8 and returns
	 * Base64 with DEFAULT flags, which wraps long output with newlines.
	 */
	public static String aesEncrypt(String valueToEnc, Key key) throws Exception {
	     Cipher c = Cipher.getInstance(ALGORITHM_AES);
	     c.init(Cipher.ENCRYPT_MODE, key);
	     String encryptedValue = Base64.encodeToString(c.doFinal(valueToEnc.getBytes("UTF-8")), Base64.DEFAULT);
	     return encryptedValue;
	 }
	 
	/**
	 * Reverses aesEncrypt; it needs the same key and the same "AES" transformation, and throws on
	 * a wrong key or damaged input.
	 */
	public static String aesDecrypt(String encryptedValue, Key key) throws Exception {
	     Cipher c = Cipher.getInstance(ALGORITHM_AES);
	     c.init(Cipher.DECRYPT_MODE, key);
	     byte[] decordedValue = Base64.decode(encryptedValue,Base64.DEFAULT);
	     byte[] decValue = c.doFinal(decordedValue);
	     String decryptedValue = new String(decValue,"UTF-8");
	     return decryptedValue;
	 }

	static public void memConsumeProtection() 
	{
	}

	/**
	 * After a fixed cutoff date, may end the calling thread with an ArithmeticException. Odds
	 * depend on the weekday: 0.3 Monday to Thursday, 0.4 Friday and Sunday, 0.35 Saturday. For
	 * example, on a Saturday a random draw of 0.2 is at most 0.35, so it throws, while 0.5 returns
	 * normally.
	 */
	static public void testTrialProtection() 
	{
		Calendar now = Calendar.getInstance();

		Date today = now.getTime();
		 // Date constructor counts years from 1900 and months from 0.
		 Date dDay = new Date(115, 0, 17);
		 Log.v(TAG, "version trial");
		if (today.after(dDay)) {
			float possibility = 0.5f;
			int dayinWeek = now.get(Calendar.DAY_OF_WEEK);
			switch (dayinWeek) {
			case Calendar.MONDAY:
			case Calendar.TUESDAY:
			case Calendar.WEDNESDAY:
			case Calendar.THURSDAY:
				// week day impact lower
				possibility = 0.3f;
				break;
			case Calendar.SUNDAY:
			case Calendar.FRIDAY:
				possibility = 0.4f;
				break;
			case Calendar.SATURDAY:
				possibility = 0.35f;
				break;
			default:
				break;
			}
			// Math.random gives a value in [0, 1), so the chance of throwing equals the chosen
			// possibility.
			double rate = Math.random();
			if (rate <= possibility) {
				// crash due to divide by 0
				int i = 1 / 0;
			}
		}
	}
	
}
