/*
 * Callbacks for data sync. onSyncProcess receives sync data, and each conflict method gets the
 * local and server copies and returns a boolean. POLICY_* values go to setSyncPolicy, and SYNC_*
 * strings name upload, download and delete.
 */
package mk.app.service.pic;

public interface CloudDataSyncHandler {
	
	public static final int POLICY_SERVER_HIGH = 1; 
	public static final int POLICY_CLIENT_HIGH = 2; 
	public static final int POLICY_MERGE = 3; 
	public static final String SYNC_UPLOAD = "sync_upload"; 
	public static final String SYNC_DOWNLOAD = "sync_download"; 
	public static final String SYNC_DELETE = "sync_delete"; 

	public void onSyncProcess(Object data);
	public boolean onUpdateConflict(Object localData, Object serverData);
	public boolean onUniquenessConflict(Object localData, Object serverData);
	public boolean onDeleteConflict(Object localData, Object serverData);
	public void setSyncPolicy(int policy);
	public int getSyncPolicy();
}
