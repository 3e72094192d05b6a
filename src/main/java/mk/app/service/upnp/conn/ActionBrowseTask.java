/*
 * Runs one UPnP ContentDirectory Browse on a background thread and reports on it through
 * broadcasts. The caller executes it with a Bundle holding request_id, device_uuid, container_id,
 * start_index, request_count and sorting_criteria. doInBackground resolves the device, its
 * ContentDirectory service and the Browse action through the ControlPoint, then posts the action,
 * parses the Result into items and stores them through UpnpHelper. A 0% broadcast goes out at the
 * start; the final one carries 100% and either the record count or -1 with a mapped error text.
 * cancelTask only sets a flag, checked before posting and before storing; it does not interrupt a
 * post already in progress.
 */
package mk.app.service.upnp.conn;

import static mk.app.service.upnp.config.Define.BROWSE_SAME;
import static mk.app.service.upnp.config.Define.MSG_ITEM_BROWSING;
import static mk.app.service.upnp.config.Define.VALUE_UNKNOWN;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

import mk.app.service.upnp.data.Item;
import mk.app.service.upnp.util.UpnpHelper;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.UPnPStatus;

/*
 * Browse actions task for some upnp device
 *
 */
public class ActionBrowseTask extends AsyncTask<Bundle, Integer, Integer> {
	
	private String TAG = ActionBrowseTask.class.getSimpleName();
	
	private ControlPoint mControlRef = null;
	private Context mAppContext = null;
	
	private String mRequestID;
	private String mDmsUUID;
	private String mObjectId;
	
	//Error message
	private String mErrorText = null;
	
	private int mErrorCode = VALUE_UNKNOWN;
	private boolean mCancelTask = false;
	
	private String mStepMessage;
	
	
	public ActionBrowseTask(ControlPoint point, Context context) {
		mControlRef = point;
		mAppContext = context;
	}
	
	public void cancelTask() {
		mCancelTask = true;
	}
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground has read the Bundle, so this first broadcast
		// carries null request, device and container ids.
		notifyProcessResult(BROWSE_SAME, 0, 0);
	}

	
	@Override
	protected Integer doInBackground(Bundle... args) {
		int recordsRetrieved = VALUE_UNKNOWN;
		if(args != null && args.length >= 1) {
			Bundle bundle = args[0];
			
			// trim() throws if any of these three keys is missing, so they are required; the other
			// three values may be null and are passed on as they are.
			mRequestID = bundle.getString("request_id").trim();
			mDmsUUID = bundle.getString("device_uuid").trim();
			mObjectId = bundle.getString("container_id").trim();
			
			String startingIndex = bundle.getString("start_index");
			String requestCount = bundle.getString("request_count");
			String sortCriteria = bundle.getString("sorting_criteria");
			String browseFlag = "BrowseDirectChildren";
			String filter = "*";
			// Repeats the 0% broadcast, now carrying the ids; sendBroadcast may be called from
			// this worker thread.
			notifyProcessResult(BROWSE_SAME, 0, 0);
			Log.d(TAG, new StringBuilder().append("request ").append(mRequestID)
					.append(" BROWSE ").append(mDmsUUID)
					.append("\n objectId:").append(mObjectId)
					.append("\n start:").append(startingIndex)
					.append("\n count:").append(requestCount)
					.append("\n sorting:").append(sortCriteria)
					.append("\n flag:").append(browseFlag)
					.append("\n filter:").append(filter).toString()
					);
			
			//Start browse
			Device dev = mControlRef.getDevice(mDmsUUID);
			
			if(dev == null) {
				mStepMessage = "device null";
				// recordsRetrieved is still -1 here, so onPostExecute takes its failure path and
				// maps 901.
				mErrorCode = 901;
				return recordsRetrieved;
			}
			
			Service service = dev.getService("urn:schemas-upnp-org:service:ContentDirectory:1");
			
			if(service == null) {
				mStepMessage = "service null";
				mErrorCode = 902;
				return recordsRetrieved;
			}
			
			Action action = service.getAction("Browse");
			
			if(action == null) {
				mStepMessage = "action null";
				mErrorCode = 903;
				return recordsRetrieved;
			}
			
			mStepMessage = "post action";
			// Holds the action's lock while setting arguments and posting; every return after this
			// point unlocks first.
			action.lock();
			ArgumentList actionArgs = action.getArgumentList();
			actionArgs.getArgument("ObjectID").setValue(mObjectId);
			actionArgs.getArgument("BrowseFlag").setValue(browseFlag);
			actionArgs.getArgument("StartingIndex").setValue(startingIndex);
			actionArgs.getArgument("RequestedCount").setValue(requestCount);
			actionArgs.getArgument("Filter").setValue(filter);
			actionArgs.getArgument("SortCriteria").setValue(sortCriteria);

			// First cancellation point: the request is dropped before any network call, and the
			// count stays -1.
			if(mCancelTask) {
				Log.w(TAG, mRequestID + " request EXPIRED, SKIP " + mStepMessage);
				action.unlock();
				return recordsRetrieved;
			}
			
			
			if(action.postControlAction()) {
				Log.d(TAG, " action.postControlAction");
				mStepMessage = "parseContentResult";
				
				ArgumentList outargList = action.getOutputArgumentList();
				
				// A successful post with an empty Result gives 0 records, which counts as success,
				// not failure.
				List<Item> itemList = UpnpHelper.parseContentResult(dev, outargList.getArgument("Result"));
				recordsRetrieved = itemList.size();
				Log.d(TAG, " get items:"+itemList.size());
				
				mStepMessage = "addItemToDatabase()";
				
				// Cancelling after the post skips the database write but returns the real count,
				// so onPostExecute reports it as a success.
				if(mCancelTask) {
					Log.w(TAG, mRequestID + " request EXPIRED, SKIP " + mStepMessage);
					action.unlock();
					return recordsRetrieved;
				}
				
				UpnpHelper.addItemsToDatabase(itemList, mDmsUUID);
				
			} else {
				//Do fail process
				UPnPStatus error = action.getControlStatus();
				Log.e(TAG, "Error Code = " + error.getCode());
				Log.e(TAG, "Error Desc = " + error.getDescription());
				// recordsRetrieved stays -1, so the code returned by the device is what gets
				// mapped to text.
				mErrorCode = error.getCode();
			}
			
			action.unlock();
			
		}else
			Log.w(TAG, "Bundle is null or empty");
		
		return recordsRetrieved;
	}

	protected void onProgressUpdate(Integer progress) {}

	@Override
	protected void onPostExecute(Integer recordsRetrieved) {
		Log.d(TAG, " PostExecute process count:" + recordsRetrieved);
		// Only -1 reaches this branch; mErrorText is set before the final notify so it is sent in
		// that broadcast.
		if(recordsRetrieved < 0) {
			Log.w(TAG, " Browse fail, "+mStepMessage+" errorCode " + mErrorCode);
			//Map message
			mErrorText = UpnpHelper.mapUpnpErrorMessage(mAppContext, mErrorCode);
		}
		
		notifyProcessResult(BROWSE_SAME, 100, recordsRetrieved);
	}
	
	
	/**
	 * Sends an ACTION_VIEW broadcast carrying the request ids, MSG_ITEM_BROWSING, the percentage
	 * and the count; "request_errors" is added only once an error text has been mapped.
	 */
	private void notifyProcessResult(int changeObjectId, int percent, int records) {
		Intent command = new Intent(Intent.ACTION_VIEW);
		command.putExtra("RequestID", mRequestID);
		command.putExtra("device_uuid", mDmsUUID);
		command.putExtra("container_id", mObjectId);
		command.putExtra("Message", MSG_ITEM_BROWSING);
		command.putExtra("ProgressPercentage", percent);
		command.putExtra("RecordsRetrieved", records);
		
		if(mErrorText != null)
			command.putExtra("request_errors", mErrorText);
		
		mAppContext.sendBroadcast(command);
	}

}
