/*
 * Runs a UPnP ContentDirectory Search on a background thread for one media server and stores the
 * items it finds. doInBackground reads the request from the first Bundle. It builds a criteria
 * string that matches every keyword word in any of six metadata fields, posts the Search action
 * through the shared ControlPoint, parses the Result argument with UpnpHelper and saves the items.
 * onPostExecute then broadcasts message 14 with the request identifiers and item count, which
 * DLNABroadcastReceiver turns into onItemSearching. cancelTask may be called at any time; its flag
 * is checked just before the action is posted and again before the database write.
 */
package mk.app.service.upnp.conn;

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

public class ActionSearchTask extends AsyncTask<Bundle, Integer, Integer>
{
	private String TAG = ActionSearchTask.class.getSimpleName();
	/**
	 * Used only to look up the target device by UUID; the device must already be known to it, or
	 * the task ends at the "device null" step.
	 */
	private ControlPoint mControlRef = null;
	private final static String AND = " and ";
	private final static String OR = " or ";
	private final static String CONTAINS = " contains ";
	private final static String SORT_DATE = "+dc:date";
	private final static String SORT_TITLE = "+dc:title"; // sort by title
	private Context mAppContext;
	/**
	 * Name of the last step reached, so that onPostExecute can log where a failed search stopped.
	 */
	private String mStepMessage;
	private String mSearchKeyword;
	/**
	 * Rebuilt on each run of doInBackground, then also sent back in the result broadcast and
	 * stored with the found items.
	 */
	private String mSearchCriteria;
	private String mRequestID;
	private String mDmsUUID;
	private String mObjectId;
	/**
	 * Set by cancelTask and only polled, so a search already posted is not interrupted.
	 */
	private boolean mIsCancelTask = false;

	public ActionSearchTask(final ControlPoint cp, final Context ctx)
	{
		mControlRef = cp;
		mAppContext = ctx;
	}
	
	public void cancelTask(){
		mIsCancelTask = true;
	}

	@Override
	protected void onPreExecute()
	{
		Log.d(TAG, "onPreExecute()");
	}

	@Override
	protected Integer doInBackground(Bundle... bundles)
	{
		// initialize
		int iResult = -1;
		// Only the first Bundle is used. request_id, device_uuid, container_id and search_keyword
		// must be present, because getString gives null for a missing key and trim would then
		// throw.
		if (null != bundles && bundles.length >= 1)
		{
			final Bundle bSearch = bundles[0];
			mRequestID = bSearch.getString("request_id").trim();
			mDmsUUID = bSearch.getString("device_uuid").trim();
			mObjectId = bSearch.getString("container_id").trim();
			mSearchKeyword = bSearch.getString("search_keyword").trim();
			// Index and count go to the server as the strings given, with no parsing or range
			// check.
			String StartingIndex = bSearch.getString("start_index");
			String RequestedCount = bSearch.getString("request_count");
			bSearch.getString("sorting_criteria");
			String Filter = "*";
			// Sorting is fixed to ascending title, and the Filter of "*" asks for all properties.
			String SortCriteria = "+dc:title";
			
			String[] miniWords = mSearchKeyword.split(" ");
			String[] fields_search = new String[]{"dc:title","dc:description","upnp:album","upnp:artist","upnp:actor","upnp:author"};
			// each field matches all words (and), the fields are combined with or
			String contains_s;
			// For keyword "blue sky" the first field gives dc:title contains "blue" and dc:title
			// contains "sky". Each later field is appended as or (upnp:album contains "blue" and
			// upnp:album contains "sky") and so on, so an item matches when any one field holds
			// all the words.
			for(int i=0;i<fields_search.length;i++){
				 contains_s ="";
				String each_s = fields_search[i] + CONTAINS + "\"%s\"";
				if(miniWords!=null){
					for(int j=0;j<miniWords.length;j++){
						// Empty pieces from repeated spaces are skipped, so "blue  sky" still
						// yields exactly two conditions per field.
						if(miniWords[j]!=null && miniWords[j].trim().length()>0){
							if(j>0){
								contains_s+=AND;
							}
							contains_s+=String.format(each_s, escapeCriteriaValue(miniWords[j]));
						}
					}
				}else{
					contains_s+=String.format(each_s, escapeCriteriaValue(mSearchKeyword));
				}
				
				
				if(i>0){
					// other field, need or query words
					mSearchCriteria += " or ";
					mSearchCriteria +="("+ contains_s+")";
				}else{
					mSearchCriteria = contains_s;
				}
			}

			
			Log.d(TAG, " CDS Action.search "+mDmsUUID +"\n objectId:" + mObjectId + "\n start:" + StartingIndex + "\n count:" + RequestedCount
					+ "\n sorting:"+SortCriteria +"\n criteria(keyword):"+ mSearchCriteria + "\n filter:" + Filter);
			// Each failure below leaves iResult at -1 and records its step in mStepMessage for
			// onPostExecute to log.
			final Device dev = mControlRef.getDevice(mDmsUUID);
			if (null == dev)
			{
				mStepMessage = "device null";
			}
			else
			{
				// get contentDirectory Service from Device
				final Service service = dev.getService("urn:schemas-upnp-org:service:ContentDirectory:1");
				if (null == service)
				{
					mStepMessage = "service null";
				}
				else
				{
					final Action action = service.getAction("Search");
					if (null == action)
					{
						mStepMessage = "action null";
					}
					else
					{
						mStepMessage = "post action";
						// set Arguments for action
						action.lock();
						try
						{
						final ArgumentList argumentList = action.getArgumentList();
						argumentList.getArgument("ContainerID").setValue(mObjectId);
						argumentList.getArgument("SearchCriteria").setValue(mSearchCriteria);
						argumentList.getArgument("StartingIndex").setValue(StartingIndex);
						argumentList.getArgument("RequestedCount").setValue(RequestedCount);
						argumentList.getArgument("Filter").setValue(Filter);
						argumentList.getArgument("SortCriteria").setValue(SortCriteria);
						
						// A request cancelled here returns -1 without posting anything.
						if (mIsCancelTask) {
							Log.w(TAG, mRequestID + " request EXPIRED, SKIP "+mStepMessage);
							return iResult;
						}
						
						// postControlAction sends the request and waits for the reply, which is
						// why it runs on this background thread.
						if (action.postControlAction() == true)
						{
							Log.d(TAG, " action.postControlAction");
  							// parse result pairs data
							mStepMessage = "parseContentResult"; // used for indicate the current step
							final ArgumentList outArgList = action.getOutputArgumentList();
							List<Item> lSearchItems = UpnpHelper.parseContentResult(dev, outArgList.getArgument("Result"));
							// The returned count is the number of items parsed from this page, not
							// the server's TotalMatches, which is only logged.
							iResult = lSearchItems.size();
							Log.d(TAG, " found items:" + lSearchItems.size());
							Log.d(TAG, 	String.format(" Number Returned:%s  Total Matched:%s",
									outArgList.getArgument("NumberReturned").getValue(),
									outArgList.getArgument("TotalMatches").getValue()));
		
							// save the found items into database
							mStepMessage = "addSearchFoundItemsToDatabase()";
							
							// If cancelled after parsing, the item count is still returned but
							// nothing is written to the database.
							if (mIsCancelTask) {
								Log.w(TAG, mRequestID + " request EXPIRED, SKIP "+mStepMessage);
								return iResult;
							}
							
							// Items are saved under the device UUID together with the exact
							// criteria string built above.
							UpnpHelper.addSearchFoundItemsToDatabase(lSearchItems, mDmsUUID, mSearchCriteria);
						}
						else
						{
							// Handle and display the error
							UPnPStatus err = action.getControlStatus();
							Log.e(TAG, "Error Code = " + err.getCode());
							Log.e(TAG, "Error Desc = " + err.getDescription());

						}
						}
						finally
						{
							action.unlock();
						}
					}
				}
			}
		}
		else
		{
			Log.w(TAG, "Bundle is null or empty");
		}
		return iResult;
	}

	// backslash and double quote have to be escaped inside a quoted search value
	private static String escapeCriteriaValue(String value)
	{
		// Backslashes are doubled first so the backslashes added for quotes are not doubled again:
		// a"b\ becomes a\"b\\.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	protected void onProgressUpdate(Integer progress)
	{
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		Log.d(TAG, " PostExecute process count:" + result);
		// A negative count means the search did not complete, and mStepMessage names the last step
		// reached.
		if(result<0){
			Log.w(TAG, " Search fail, " + mStepMessage);
		}
		// Sent on success and on failure alike; receivers tell them apart by RecordsRetrieved,
		// which is -1 on failure.
		notifyProcessResult(0, 100, result);
	}
	
	/**
	 * update all kinds of information to register observer side like Activity, Service or other component.
	 * 
	 * @param progress
	 *            current progress index
	 * @param total
	 *            total progress of the process
	 * @param resultCount
	 *            how many items has been processed, if it's available
	 */
	private void notifyProcessResult(final int progress, final int total, final int resultCount)
	{
		// process finished, send message with keyword & object ID to UI thread
		Intent cmd = new Intent(Intent.ACTION_VIEW);
		// setPackage limits delivery to receivers in this app's own package. Message 14 marks a
		// search result, and ProgressPercentage carries the total argument, here 100.
		cmd.setPackage(mAppContext.getPackageName());
		cmd.putExtra("RequestID", mRequestID);
		cmd.putExtra("device_uuid", mDmsUUID);
		cmd.putExtra("container_id", mObjectId);
		cmd.putExtra("search_keyword", mSearchKeyword);
		cmd.putExtra("search_criteria", mSearchCriteria);
		// search result message
		cmd.putExtra("Message", 14);
		cmd.putExtra("ProgressPercentage", total);
		cmd.putExtra("RecordsRetrieved", resultCount);
		mAppContext.sendBroadcast(cmd);
	}

}
