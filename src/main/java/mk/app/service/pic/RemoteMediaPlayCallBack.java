/*
 * Receives play, pause, stop, volume and timestamped position events from remote media playback.
 */
package mk.app.service.pic;

public interface RemoteMediaPlayCallBack
{
    void onRemoteMediaStop();
    
    void onRemoteMediaPlay();

    void onRemoteMediaPause();
    
    void onRemoteMediaVolumeChange(int volume);
    
    void onRemoteMediaPositionUpdate(long timestamp, long position);
}
