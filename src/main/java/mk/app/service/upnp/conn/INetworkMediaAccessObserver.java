/*
 * Adds image, device icon and renderer icon load callbacks to the network access callbacks, as
 * dispatched by NetworkMediaAccessBroadcastReceiver.
 */
package mk.app.service.upnp.conn;

public interface INetworkMediaAccessObserver extends INetworkAccessObserver
{
	public void onImageThumbnailLoaded(String Message,String Url);
	public void onImageLargeLoaded(String Message,String Url);
	public void onDeviceIconLoaded();
	public void onRenderIconLoaded();
}
