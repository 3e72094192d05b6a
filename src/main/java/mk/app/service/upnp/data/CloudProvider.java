/*
 * Implements the cloud service interface on the Firebase Realtime Database; only init and connect
 * write anything. init sets the "message" node to a fixed text, and connect sets the "status" node
 * to a text carrying the app version name. The constructor stores the context and then calls init,
 * so building an instance already writes to the database.
 */
package mk.app.service.upnp.data;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import mk.app.service.pic.CloudConnectionListener;
import mk.app.service.pic.CloudDataSyncHandler;
import mk.app.service.pic.CloudServiceProvider;
import mk.app.service.util.SysUtil;

public class CloudProvider implements CloudServiceProvider {

	/**
	 * Set once here at construction and again in init, both times from getInstance.
	 */
	FirebaseDatabase fireDatabase = FirebaseDatabase.getInstance();
	/**
	 * Kept only so that connect can read the app version name.
	 */
	Context mContext;
	
	public CloudProvider(Context context) {
		mContext = context;
		// Runs after mContext is set, so init writes the "message" node on every construction.
		init(context);
	}
	
	@Override
	public void init(Context context) {
		fireDatabase = FirebaseDatabase.getInstance();
	    // setValue replaces whatever the node held, so repeated construction rewrites the same
	    // text.
	    fireDatabase.getReference("message").setValue("Hello, FireBase first message");
		
	}

	@Override
	public void connect() {
		DatabaseReference myRef = fireDatabase.getReference("status");
		// Each call overwrites the "status" node; the version comes from the context stored by the
		// constructor.
		myRef.setValue("App version "+SysUtil.getVersionName(mContext)+" is On-Line");		
	}

	@Override
	public void disconnect() {
		
	}

	@Override
	public boolean isConnecting() {
		return false;
	}

	@Override
	public boolean isServiceAvailable() {
		return false;
	}

	@Override
	public void setHost(String host, int port) {
		
	}

	@Override
	public boolean isRegistered() {
		return false;
	}

	@Override
	public boolean isAuthenticated() {
		return false;
	}

	@Override
	public void register(Object registerData) {
		
	}

	@Override
	public void register(Object registerData,
			CloudConnectionListener registerListener) {
		
	}

	@Override
	public void authenticate(Object authenticateData) {
		
	}

	@Override
	public void authenticate(Object authenticateData,
			CloudConnectionListener authenticateListener) {
		
	}

	@Override
	public void sendData(int dataServiceCode, Object serviceData,
			CloudConnectionListener connectionListener) {
		
	}

	@Override
	public void syncAllData(int pendingAction,
			CloudConnectionListener connectionListener) {
		
	}

	@Override
	public void syncAllData(int pendingAction,
			CloudConnectionListener connectionListener,
			CloudDataSyncHandler dataSyncHandler) {
		
	}

	@Override
	public void setDefaultConnectionListener(
			CloudConnectionListener connectionListener) {
		
	}

	@Override
	public void setConnListener(int serviceCode,
			CloudConnectionListener connectionListener) {
		
	}

	@Override
	public CloudConnectionListener getConnListener(int serviceCode) {
		return null;
	}

	@Override
	public void setDefaultDataSyncHandler(CloudDataSyncHandler dataSyncHandler) {
		
	}

}
