/*
 * Lists media servers read from the database in a ListView and handles taps on them. The list is
 * rebuilt from a fresh cursor on start, on swipe-to-refresh and on request code 4, and a device
 * search is requested from initData, onStart and each swipe. onActivityCreated runs
 * initController, initData and initView in that order, and initView must run first because later
 * callbacks use mServerList and mSwipeRefresh. A tapped server becomes the source device and is
 * handed to the main activity, except the phone's own entry, which opens a file-manager prompt.
 */
package mk.app.service.upnp.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import mk.app.service.upnp.AnalysisHelper;
import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.R;
import mk.app.service.upnp.adapter.DmsListAdapter;
import mk.app.service.upnp.data.DataManager;
import mk.app.service.upnp.util.DialogHelper;
import mk.app.service.upnp.util.UpnpHelper;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.SysUtil;
import mk.app.service.util.Util;

/**
 * <p>Media Server Lister
 * <p>Devices are read from the database in state order.
 */
public class DigitalMediaServerFragment extends AllPlayAppFragment {

	// Logger Tag
	private final String TAG = DigitalMediaServerFragment.class.getSimpleName();
	
	// DLNA Device
	private Cursor mDeviceCursor;
	
	/**
	 * Pull-to-refresh container around the list; onDataUpdated and a handled back press both
	 * switch its spinner off.
	 */
	private SwipeRefreshLayout mSwipeRefresh;
	
	// UI Widget
	private ListView mServerList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");
		// initView looks up its widgets inside mMainLayout, so this inflate has to happen before
		// onActivityCreated runs.
		mMainLayout = inflater.inflate(R.layout.media_server_fragment, container, false);
		mContext = getActivity();
		return mMainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
		
		// initView comes last, so the search requested in initData starts before the list widgets
		// are looked up.
		initController();
		initData();
		initView();
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStart()
	 */
	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
		
		// onStart runs after onActivityCreated, so mServerList already exists when the cursor is
		// reloaded here.
		updateServerList();
		
		// regular search
		UpnpHelper.requestDevicesSearch(getActivity());
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();

		// redraw the list items
		mServerList.invalidateViews();
	}

	@Override
	public void onDataUpdated(int requestCode, int requestID, Uri uri, String TAG) {
		// Codes 2 and 3 only redraw the current rows, while code 4 fetches a new cursor; every
		// code, 7 included, ends with the spinner switched off by the last statement.
		switch (requestCode) {
		case 2:
		case 3:
			mServerList.invalidateViews();
			break;

		case 4:
			updateServerList();
			break;
			
		case 7:
			mSwipeRefresh.setRefreshing(true);
			// All fall through here.
		default:
			break;
		}
		
		mSwipeRefresh.setRefreshing(false);
	}

	@Override
	public void initController() {
		super.initController();
	}

	@Override
	public void initData() {
		super.initData ();
		
		UpnpHelper.requestDevicesSearch(getActivity ());
	}

	@Override
	public void initView() {
		super.initView();
		
		mServerList = (ListView) mMainLayout.findViewById(R.id.dms_lister);
		
		mSwipeRefresh = (SwipeRefreshLayout) mMainLayout.findViewById(R.id.swipe_refresh_layout);
		// A swipe reloads what the database already holds and then asks for a new device search,
		// telling the user with a short toast.
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				updateServerList();
				
				UpnpHelper.requestDevicesSearch (getActivity ());
				SysUtil.toastMessageShort(getActivity(), getString(R.string.message_discovering_media_server));
			}
			
		});
	}
	
	@Override
	public boolean onBackPressedAction() {
		// Returns true only when a visible spinner was dismissed, so the caller can treat the back
		// press as used; otherwise it returns false.
		boolean handledCancelRefresh = false;
		if(mSwipeRefresh.isRefreshing()) {
			// hide refresh
			mSwipeRefresh.setRefreshing(false);
			handledCancelRefresh = true;
		}
		
		return handledCancelRefresh;
	}
	
	//-----------------------------------------------------------------
	//-------------------- Methods - Private -------------------------
	//-----------------------------------------------------------------
	
	/**
	 * Update the Media Server to the List.
	 */
	private void updateServerList () {
		Log.d(TAG, "updateServerList()");
		
		// when refresh the UI, temporarily disable the UI Server List
		mServerList.setEnabled(false);
		
		// The top row is saved so the same scroll spot comes back after the adapter is swapped,
		// for example row 5 stays at the top.
		int yPos = mServerList.getFirstVisiblePosition ();
		
		// Empty column and view mappings are handed to the adapter constructor.
		String[] from = new String[] {  };
		int[] to = new int[] {  };
		
		// close old cursor
		if(Util.isAvailable(mDeviceCursor)) {
			// The old cursor is closed before the field is replaced, so only one device cursor
			// stays open at a time.
			mDeviceCursor.close();
		}
		
		mDeviceCursor = DataManager.instance().fetchMediaSourceCursorInStateOrder();
		if(Util.isAvailable(mDeviceCursor)) {
			Log.i(TAG, " DMS cursor.count " + mDeviceCursor.getCount());
			
			// reuse the existing adapter if there is one
			if (mServerList.getAdapter() != null) {
				// An existing adapter keeps its listeners and only swaps in the new cursor, so
				// scroll and click handling stay as they were.
				Log.i(TAG, " Server List update cursor");

				((DmsListAdapter) mServerList.getAdapter()).updateCursor(mDeviceCursor);
				((DmsListAdapter) mServerList.getAdapter()).notifyDataSetChanged();

				mServerList.invalidateViews();
				
			} else {
				// pass media downloader to adapter
				DmsListAdapter DmsAdapter = new DmsListAdapter(
						R.layout.dms_list_item, 
						getActivity(), 
						mDeviceCursor, 
						from, 
						to, 
						0);
				// The new adapter gets the media downloader and the UDN of the current source
				// device before it is set on the list.
				DmsAdapter.setMediaDownloader(getMediaDownloader());
				
				// apply the current source
				DmsAdapter.setCurrentSource(getSourceDevice());

				mServerList.setAdapter(null);	//first.
				mServerList.setAdapter(DmsAdapter);

				// Click and scroll listeners are attached only when the adapter is first created;
				// later refreshes take the branch above.
				mServerList.setOnItemClickListener(mOnServerItemClickListener);
				mServerList.setOnScrollListener(mDefaultListScrollListener);
			}
		} else {
			// With no usable cursor the adapter is removed, so the list shows nothing until a
			// later refresh finds servers.
			Log.d(TAG, " DMS cursor.count is zero");
			mServerList.setAdapter(null);
		}
		
		// reset UI position
		mServerList.setSelection(yPos);
		
		// enable the server list after items updated.
		mServerList.setEnabled(true);
	}
	
	/**
	 * Default Media Server(DMS) item click listener. 
	 */
	private AdapterView.OnItemClickListener mOnServerItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterV, View v, int pos, long id) {
			// Taps that arrive while the fragment is not active are ignored.
			if(isFragmentActive()) {
				Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		        vibrator.vibrate(30);

				// Pending downloader requests are dropped before the source changes.
				getMediaDownloader().dropAllRequests();

				// Name and UDN are read back from the row's text views, so this depends on the row
				// layout filling dms_name and dms_uuid.
				TextView tvDMSTitle = (TextView) v.findViewById(R.id.dms_name);
				TextView tvDMSUUID = (TextView) v.findViewById(R.id.dms_uuid);
				String dmsTitle = tvDMSTitle.getText().toString();
				String dmsUDN = tvDMSUUID.getText().toString();

				// set and apply for DMS view immediately.
				setSourceDevice(dmsUDN);
				((DmsListAdapter) mServerList.getAdapter()).setCurrentSource(dmsUDN);
				
				mServerList.invalidateViews();
				
				String pid = SysUtil.getPhoneDeviceId (getActivity ());
				// A UDN equal to the phone's own device id marks the local device, which goes to
				// the file-manager prompt instead of browsing.
				if(dmsUDN.equals(pid)) {
					handlePhoneDeviceClick();
				} else {
					// request the MAIN to switch the default media server's UI.
					Bundle requestExtra = new Bundle();
					requestExtra.putString("extra_media_server", dmsUDN);
					// In UPnP ContentDirectory, object ID "0" is the root container, so browsing
					// starts at the top of the chosen server.
					requestExtra.putString("extra_object_id", "0");
					((MainActivity) getActivity()).switchMenuFunction(1, requestExtra, true);
				}
				
				Log.d(TAG, "DMS click " + dmsUDN + ", " + dmsTitle);
				
				// The selection is logged with both UDN and title after the switch has been
				// requested.
				AnalysisHelper.logEventSelectMediaSource(getActivity(), dmsUDN, dmsTitle);
			}
		}
		
	};

	/**
	 * Handle the PhoneDevice click in DMS: offer to launch the File Manager,
	 * or to install it when it is missing.
	 */
	private void handlePhoneDeviceClick () {
		Log.d(TAG, "phone device item click");
		
		// invoke the dialog tool class
		DialogHelper dlgHelper = new DialogHelper(getActivity());
		try {
			// Whether the launch dialog or the install dialog is shown depends on this package
			// being installed.
			boolean hasJFS = appUtil.isPackageExists(getActivity(), "mk.app.service.search");
			
			if (hasJFS) {
				// ask whether to launch the File Manager
				dlgHelper.popLaunchFileManagerDialog(
						new DialogHelper.OnConfirmListener() {
							
							@Override
							public void onYes() {
								Intent intent = getActivity().
										getPackageManager().
										getLaunchIntentForPackage("mk.app.service.search");
								startActivity(intent);
							}
							
							@Override
							public void onNo() {
							}
						});
			} else {
				// ask if yes go to the jFS's Market page
				dlgHelper.popInstallFileManagerDialog(new DialogHelper.OnConfirmListener() {

					@Override
					public void onYes() {
						// Opens the store page for that package, so the user can install it.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=mk.app.service.search")));
					}

					@Override
					public void onNo() {
					}
				});
			}
		} catch (Exception e) {
			// Any exception raised while building or showing the dialogs is printed and swallowed,
			// so a tap never crashes the list.
			e.printStackTrace();
		}
	}

}
