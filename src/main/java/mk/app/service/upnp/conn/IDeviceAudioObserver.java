/*
 * Callbacks for local audio playback events. DeviceAudioMessageReceiver wraps each event between
 * onPreAction and onPostAction, passing the item title, thumbnail URL, URI, position, volume or
 * error code.
 */
package mk.app.service.upnp.conn;

public interface IDeviceAudioObserver
{
    abstract void onPreAction();
    
    abstract void onPostAction();
    
    abstract void onAVPositionUpdate(String title, String thumbnailUrl, String uri,int pos,int duration,boolean playing);
    abstract void onAVPlay(String title, String thumbnailUrl, String uri);
    abstract void onAVPause();
    abstract void onAVStop();
    abstract void onAVVolumeUpdate(int cur_volume);
    abstract void onAVComplete();
    abstract void onAVBuffering();
    abstract void onAVError(int error);
    abstract void onAVInfo(String title, String thumbnailUrl, String uri);
    
    
}
