/*
 * Callbacks DeviceAudioMessageReceiver calls for each broadcast from the audio service;
 * onPreAction and onPostAction run around every one, even when its code matches no other callback.
 */
package mk.app.service.media.play;

public interface IDeviceAudioObserver {
    /**
     * Action before handling the message from service.
     */
    public void onPreAction();

    /**
     * Action after handling the message from service.
     */
    public void onPostAction();

    public void onAVBuffering();

    public void onAVPlay(String title, String thumbnail, String itemUri);

    public void onAVPause();

    public void onAVStop();

    public void onAVInfo(String title, String thumbnail, String itemUri);

    public void onAVVolumeUpdate(int volume);

    /**
     * status receives the av_playing extra, false when the broadcast omits it.
     */
    public void onAVPositionUpdate(String title, String thumbnail,
                                   String itemUri, int position, int duration, boolean status);

    public void onAVComplete();

    public void onAVError(int error);

}
