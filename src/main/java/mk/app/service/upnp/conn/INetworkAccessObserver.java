/*
 * Callbacks for an SSDP packet arriving and for WiFi connecting or disconnecting.
 */
package mk.app.service.upnp.conn;

public interface INetworkAccessObserver
{
	public void onSSDPPacketReceive();
	public void onWiFiConnected();
	public void onWiFiDisconnected();
}
