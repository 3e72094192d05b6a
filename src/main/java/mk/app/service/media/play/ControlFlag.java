/*
 * Mutable holder of the playback state shared by the player screens: item path, position, mode,
 * source root, MIME type, sorting, source type, title, and the loading, reach-end, device-playing
 * and agent flags. Each setter returns the same instance so calls can be chained, as initData does
 * when it loads launch extras. getFlagContent formats the main fields as text for logging.
 */
package mk.app.service.media.play;

public class ControlFlag {
    @SuppressWarnings("unused")
    private final String TAG = ControlFlag.class.getSimpleName();
    private String PlayTitle = "";
    private String PlayItemPath;
    private String PlaySourceRoot;
    private int PlayPosition = 0;
    /**
     * Defaults to 0, which equals AudioPlayManager.PlayMode.LINEAR.
     */
    private int PlayMode = 0;
    private String PlayMimeType;
    private int SortingMethod;
    private int PlaySourceType;
    private boolean isItemReachEnd = false;
    private boolean isItemLoading = false;
    /**
     * Read by BaseAudioPlayerActivity.onStop to decide whether the background agent takes over.
     */
    private boolean isDeviceAudioPlaying = false;
    private boolean isAgentAutoPilot = false;

    public ControlFlag() {
        super();
    }

    /**
     * Copies the persistent settings and the agent flag; the title and the loading, reach-end and
     * device-playing flags are not copied and keep their defaults (empty title, false). Needs a
     * non-null source.
     */
    public ControlFlag(ControlFlag oldFlags) {
        super();
        this.PlayMimeType = oldFlags.getPlayMimeType();
        this.SortingMethod = oldFlags.getSortingMethod();
        this.PlayPosition = oldFlags.getPlayPosition();
        this.PlayItemPath = oldFlags.getPlayItemPath();
        this.PlaySourceRoot = oldFlags.getPlaySourceRoot();
        this.PlayMode = oldFlags.getPlayMode();
        this.isAgentAutoPilot = oldFlags.isAgentAutoPilot();
        this.PlaySourceType = oldFlags.getPlaySourceType();
    }

    public String getPlayItemPath() {
        return PlayItemPath;
    }

    public String getPlayMimeType() {
        return PlayMimeType;
    }

    public String getPlaySourceRoot() {
        return PlaySourceRoot;
    }

    public int getSortingMethod() {
        return SortingMethod;
    }

    public int getPlayPosition() {
        return PlayPosition;
    }

    public int getPlayMode() {
        return PlayMode;
    }

    public ControlFlag setPlayPosition(int playPosition) {
        this.PlayPosition = playPosition;
        return this;
    }

    public ControlFlag setPlayItemPath(String playItemPath) {
        PlayItemPath = playItemPath;
        return this;
    }

    public ControlFlag setPlayMode(int playMode) {
        PlayMode = playMode;
        return this;
    }

    /**
     * True only when the stored mode equals the given value, e.g. a stored 2 checked against
     * PlayMode.SHUFFLE.
     */
    public boolean isPlayModeMatch(int playMode) {
        return this.getPlayMode() == playMode;
    }

    public ControlFlag setItemLoading(boolean isItemLoading) {
        this.isItemLoading = isItemLoading;
        return this;
    }

    public ControlFlag setItemReachEnd(boolean isItemReachEnd) {
        this.isItemReachEnd = isItemReachEnd;
        return this;
    }

    public ControlFlag setDeviceAudioPlaying(boolean isDeviceAudioPlaying) {
        this.isDeviceAudioPlaying = isDeviceAudioPlaying;
        return this;
    }

    public boolean isItemReachEnd() {
        return isItemReachEnd;
    }

    public boolean isItemLoading() {
        return isItemLoading;
    }

    public boolean isDeviceAudioPlaying() {
        return isDeviceAudioPlaying;
    }

    public boolean isAgentAutoPilot() {
        return isAgentAutoPilot;
    }

    public ControlFlag setAgentAutoPilot(boolean isAgentAutoPilot) {
        this.isAgentAutoPilot = isAgentAutoPilot;
        return this;
    }

    public int getPlaySourceType() {
        return PlaySourceType;
    }

    public ControlFlag setPlayMimeType(String playMimeType) {
        PlayMimeType = playMimeType;
        return this;
    }

    public ControlFlag setPlaySourceRoot(String playSourceRoot) {
        PlaySourceRoot = playSourceRoot;
        return this;
    }

    public ControlFlag setPlaySourceType(int playSourceType) {
        PlaySourceType = playSourceType;
        return this;
    }

    public ControlFlag setSortingMethod(int sortingMethod) {
        SortingMethod = sortingMethod;
        return this;
    }

    public ControlFlag setPlayTitle(String playTitle) {
        PlayTitle = playTitle;
        return this;
    }

    public String getPlayTitle() {
        return PlayTitle;
    }

    /**
     * Each field goes on its own line, led by a newline and two spaces, e.g. "\n  PlayPosition:3";
     * the boolean flags and source type are left out, and null strings print as "null".
     */
    public String getFlagContent() {
        StringBuilder flagContent = new StringBuilder();
        flagContent.append("\n  ").append("PlayTitle:").append(PlayTitle);
        flagContent.append("\n  ").append("PlayPosition:").append(PlayPosition);
        flagContent.append("\n  ").append("PlayItemPath:").append(PlayItemPath);
        flagContent.append("\n  ").append("PlaySourceRoot:").append(PlaySourceRoot);
        flagContent.append("\n  ").append("PlayMode:").append(PlayMode);
        flagContent.append("\n  ").append("PlayMimeType:").append(PlayMimeType);
        flagContent.append("\n  ").append("SortingMethod:").append(SortingMethod);
        return flagContent.toString();
    }
}
