/*
 * Callbacks for DLNA service events. DLNABroadcastReceiver calls each one except the two Start
 * methods, passing the request ID, device UUIDs, item counts, and renderer position or volume
 * unpacked from broadcasts.
 */
package mk.app.service.upnp.conn;

public interface IDLNAServiceActionObserver
{
	public void onSSDPPacketReceive();
	public void onDeviceFound(String iscontentType);
	public void onDeviceMatch(String dmsUUID, String dmrUUID);
	public void onItemBrowsing(String requestID,String dms_uuid,String containerId,int itemCount,int progressTotal);
	public void onItemSearching(String requestID,String dms_uuid,String containerId,int itemCount,int progressTotal);
	public void onAVPlayPositionUpdate(int position,int duration);
	public void onAVPlayVolumeUpdate(int volume);
	public void onAVPlaying();
	public void onAVPaused();
	public void onItemBrowseStart(String requestID);
	public void onItemSearchStart(String requestID);
	
}
