/*
 * Callbacks for request outcomes; BasicCloudServiceConnector calls onConnected, onAuthenticated,
 * onDataIncoming and onError, and the constants are conflictType values.
 */
package mk.app.service.pic;

public interface CloudConnectionListener	{

	public static final int UPDATE_CONFLICT = 1; 
	public static final int UNIQUE_CONFLICT = 2; 
	public static final int DELETE_CONFLICT = 3; 

	public void onProcessing(int requestCode, int progress);
	public void onDataIncoming(int requestCode, Object data);
	public void onError(int error);
	public void onConflict(int requestCode, int conflictType);
	public void onDisconnected();
	public void onConnected();
	public void onAuthenticated();
}
