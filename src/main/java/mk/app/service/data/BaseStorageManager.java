/*
 * Reports how much space is used on two storage roots, inner storage and the external SD card,
 * whose paths come from the DeviceFileSystem given at construction. Used space is the root's total
 * bytes minus its free bytes, read through java.io.File. getStorageInfoList packs capacity, free
 * space, label, icon and access permission for each root into SystemStorageInfo entries.
 * Subclasses supply the labels, icons and permission checks.
 */
package mk.app.service.data;

import android.content.Context;
import android.util.Log;

import com.lornerex.solution.android.DeviceFileSystem;

import java.io.File;
import java.util.ArrayList;

import mk.app.service.system.SystemStorageInfo;

public abstract class BaseStorageManager {
	private final String TAG = BaseStorageManager.class.getSimpleName();
	/**
	 * Divides sizes only for the megabyte figures in the log; every returned value stays in bytes.
	 */
	private final long MBytes = 1024*1024;  // 1MBytes
	
	protected Context mContext;
	protected DeviceFileSystem mDeviceFileSystem;
	
	public BaseStorageManager(Context context, DeviceFileSystem dfs){
		
		mContext = context;
		mDeviceFileSystem = dfs;
	} 
	
	/**
	 * get inner storage consumption.
	 * 
	 * @return used inner storage space in Bytes
	 */
	public long getInnerStorageConsumption(){
		File innerStorageRoot = new File(mDeviceFileSystem.getInnerStorageRoot());
		return getStorageConsumption(innerStorageRoot);
		
	}
	
	/**
	 * get external storage consumption.
	 * 
	 * @return used external storage space in Bytes
	 */
	public long getExtStorageConsumption(){
		File extStorageRoot = new File(mDeviceFileSystem.getExtSdCardRoot());
		return getStorageConsumption(extStorageRoot);
	}
	
	/**
	 * An auxiliary function of {@link #getInnerStorageConsumption} and {@link #getExtStorageConsumption}
	 * 
	 * @param root the storage root directory
	 * @return used space (total minus free) in Bytes
	 */
	private long getStorageConsumption(File root){
		Log.d(TAG, "getStorageConsumption at " + root.getPath());
		long mFreeSpace = root.getFreeSpace();
		long mTotal = root.getTotalSpace();
		long mUsable = root.getUsableSpace();
		Log.d(TAG, root.getPath() + String.format(" free:%d, total:%d, usable:%d", mFreeSpace/MBytes, mTotal/MBytes, mUsable/MBytes));
		
		// Counts free space, not usable space, so any space not usable by the app still counts as
		// unused; for example 8192 MB total and 2048 MB free gives 6144 MB used. A path that names
		// no partition makes File report 0 for both values, so this returns 0.
		return (mTotal - mFreeSpace);
	}
	/**
	 * 
	 * @return Internal/External storage devices info
	 */
	public ArrayList<SystemStorageInfo> getStorageInfoList(){
		// Always holds exactly two entries, inner storage first and external second, whether or
		// not each root exists.
		ArrayList<SystemStorageInfo> list = new ArrayList<SystemStorageInfo>();
		
		File innerStorageRoot = new File(mDeviceFileSystem.getInnerStorageRoot());
		SystemStorageInfo innerSt = new SystemStorageInfo(SystemStorageInfo.Type.InnerStorage, getInnerStorageLabel(), getInnerStorageIcon(), innerStorageRoot.getPath());
		innerSt.setCapacityBytes(innerStorageRoot.getTotalSpace())
			   .setFreeSpaceBytes(innerStorageRoot.getFreeSpace())
			   .setAccessPermission(hasInnerStoragePermission());
		list.add(innerSt);
		
		File extStorageRoot = new File(mDeviceFileSystem.getExtSdCardRoot());
		SystemStorageInfo extSt = new SystemStorageInfo(SystemStorageInfo.Type.ExtStorage, getExternalStorageLabel(), getExternalStorageIcon(), extStorageRoot.getPath());
		extSt.setCapacityBytes(extStorageRoot.getTotalSpace())
		     .setFreeSpaceBytes(extStorageRoot.getFreeSpace())
		     .setAccessPermission(hasExternalStoragePermission());
		list.add(extSt);
		
		return list;
	}
	
	/**
	 * Hooks called once per root while building the list in getStorageInfoList.
	 */
	protected abstract String getInnerStorageLabel();
	protected abstract String getExternalStorageLabel();
	protected abstract int getInnerStorageIcon();
	protected abstract int getExternalStorageIcon();
	protected abstract boolean hasInnerStoragePermission();
	protected abstract boolean hasExternalStoragePermission();
	
}
