package mk.app.service.media.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mk.app.service.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = SimpleAudioPlayerActivityTest.Host.class)
public class SimpleAudioPlayerActivityTest {
    /** The system takes a copy of the intent at each startService call, as its binder call does. */
    public static class Host extends Application {
        @Override
        public ComponentName startService(Intent service) {
            // Without the copy, a change the caller makes to its intent afterwards would show in
            // the queued one.
            return super.startService(new Intent(service));
        }
    }

    /**
     * Every fake file reports this length, so idling the looper for 60 000 ms ends a track.
     */
    private static final int DURATION = 60000;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ServiceController<DeviceAudioPlayService> playService;
    private ServiceController<SimpleAudioPlayerAgentService> agent;
    private String a, b, c;

    @Before
    public void files() throws Exception {
        // Every player created is recorded, and player() takes the last one as the current player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // a call in a state the platform refuses throws, as on a device
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        a = audio("a.mp3");
        b = audio("b.mp3");
        c = audio("c.mp3");
    }

    private String audio(String name) throws Exception {
        String path = tmp.newFile(name).getAbsolutePath();
        // The shadow player needs info for each data source it is given. Here that is a 60 s track
        // with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        return path;
    }

    /** The host's part: builds each service asked for (once, until it stops itself) and hands it the intent. */
    private void runHost() {
        // Idling comes first so that posted work can start services. The loop ends when nothing
        // more was asked for.
        for (Intent i; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((i = shadowOf(app).getNextStartedService()) == null) return;
            if (i.getComponent().getClassName().equals(DeviceAudioPlayService.class.getName())) {
                // Each service is built once and then reused, as the system does. Every start is
                // given startId 1.
                if (playService == null) playService = Robolectric.buildService(DeviceAudioPlayService.class).create();
                playService.get().onStartCommand(i, 0, 1);
            } else {
                if (agent == null) agent = Robolectric.buildService(SimpleAudioPlayerAgentService.class).create();
                agent.get().onStartCommand(i, 0, 1);
                // An agent that stopped itself is destroyed and dropped, so the next start builds
                // a new one.
                if (shadowOf(agent.get()).isStoppedBySelf()) {
                    agent.destroy();
                    agent = null;
                }
            }
        }
    }

    private ShadowMediaPlayer player() {
        ShadowMediaPlayer p = players.get(players.size() - 1);
        // Asserting STARTED means every check through player() also proves that playback is
        // running.
        assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
        return p;
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static int image(Activity act, int id) {
        // Icons are compared by the drawable resource they were made from.
        return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(Activity act, int id) {
        act.findViewById(id).performClick();
        // The host runs so the services handle the command before the test asserts on them.
        runHost();
    }

    private ActivityController<SimpleAudioPlayerActivity> start(Intent intent) {
        // setup() runs the activity through create, start and resume, and runHost then delivers
        // the service starts it made.
        ActivityController<SimpleAudioPlayerActivity> c = Robolectric.buildActivity(SimpleAudioPlayerActivity.class, intent).setup();
        runHost();
        return c;
    }

    @Test
    public void playsTheListAndItsControlsDriveThePlayer() {
        Activity act = start(new Intent(app, SimpleAudioPlayerActivity.class)
                .putExtra(BaseAudioPlayerActivity.EXTRA_AUDIO_FILE_LIST, new String[] {a, b, c})
                .putExtra(BaseAudioPlayerActivity.EXTRA_PLAY_CATION, "Music")).get();
        assertEquals("Music", text(act, R.id.play_list_caption));
        assertEquals(3, ((ListView) act.findViewById(R.id.play_list)).getAdapter().getCount());
        assertEquals("a.mp3", text(act, R.id.play_title));
        assertEquals(R.drawable.pause, image(act, R.id.control_play));
        assertEquals(DataSource.toDataSource(a), player().getDataSource());

        click(act, R.id.control_next_container);
        assertEquals("b.mp3", text(act, R.id.play_title));
        click(act, R.id.control_prev_container);
        assertEquals(DataSource.toDataSource(a), player().getDataSource());

        // One click sets repeat mode, which is why Next from c wraps to a below.
        click(act, R.id.PlayModeContainer);
        assertEquals(R.drawable.listplay_repeat, image(act, R.id.PlayMode));
        assertEquals(act.getString(R.string.button_listplay_repeat), ShadowToast.getTextOfLatestToast());
        ListView list = act.findViewById(R.id.play_list);
        shadowOf(list).performItemClick(2);
        runHost();
        assertEquals("c.mp3", text(act, R.id.play_title));
        click(act, R.id.control_next_container);
        assertEquals("a.mp3", text(act, R.id.play_title));

        click(act, R.id.control_play_container);
        assertEquals(R.drawable.play, image(act, R.id.control_play));
        // The state is read directly here, because player() would fail on PAUSED.
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(players.size() - 1).getState());
        click(act, R.id.control_play_container);
        assertEquals(R.drawable.pause, image(act, R.id.control_play));

        SeekBar seek = act.findViewById(R.id.play_seek_bar);
        assertEquals(DURATION, seek.getMax());
        // A touch at half the bar's width should seek to 30 000 ms; the check below allows ±600 ms
        // (1 %).
        float half = seek.getWidth() / 2f;
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, half, 0, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, half, 0, 0));
        runHost();
        assertEquals(DURATION / 2, player().getCurrentPositionRaw(), DURATION / 100);

        click(act, R.id.control_volume_container);
        SeekBar volume = (SeekBar) shadowOf(app).getLatestPopupWindow().getContentView();
        // setProgress does not fire onStopTrackingTouch, so the test calls it as a finished drag
        // would.
        volume.setProgress(5);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        runHost();
        assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // the end of a track goes on as Next does (repeat mode, from a)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        runHost();
        assertEquals("b.mp3", text(act, R.id.play_title));
        assertEquals(DataSource.toDataSource(b), player().getDataSource());
    }

    @Test
    public void agentKeepsPlayingBehindANotificationThatRestoresThePlayer() throws Exception {
        ActivityController<SimpleAudioPlayerActivity> screen = start(new Intent(app, SimpleAudioPlayerActivity.class)
                .putExtra(BaseAudioPlayerActivity.EXTRA_AUDIO_FILE_LIST, new String[] {a, b})
                .putExtra(BaseAudioPlayerActivity.EXTRA_PLAY_MODE, AudioPlayManager.PlayMode.REPEAT));
        // The screen goes to the background, and the agent takes over playback and shows the
        // notification.
        screen.pause().stop();
        runHost();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(SimpleAudioPlayerAgentService.AUDIO_PLAY_NOTIFICATION_ID);
        assertEquals("a.mp3", notificationTitle(shown));

        // Track a ends while the screen is gone, and repeat mode moves on to b.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        runHost();
        assertEquals(DataSource.toDataSource(b), player().getDataSource());
        shown = shadowOf(nm).getNotification(SimpleAudioPlayerAgentService.AUDIO_PLAY_NOTIFICATION_ID);
        assertEquals("b.mp3", notificationTitle(shown));

        shown.contentIntent.send();
        runHost();
        Intent restore = shadowOf(app).getNextStartedActivity();
        assertTrue(restore.getBooleanExtra(BaseAudioPlayerActivity.EXTRA_RESTORE_PLAYER, false));
        screen.destroy(); // CLEAR_TOP on a standard activity: the old one is finished, a new one made
        Activity act = start(restore).get();
        assertEquals("b.mp3", text(act, R.id.play_title));
        assertEquals(R.drawable.listplay_repeat, image(act, R.id.PlayMode));
        assertEquals(DataSource.toDataSource(b), player().getDataSource());
        // After the restore, the agent stopped itself and was dropped by runHost, and its
        // notification was cancelled.
        assertNull(agent);
        assertNull(shadowOf(nm).getNotification(SimpleAudioPlayerAgentService.AUDIO_PLAY_NOTIFICATION_ID));
    }

    private String notificationTitle(Notification n) {
        assertNotNull(n);
        // The notification's RemoteViews are inflated so that the shown title can be read.
        View v = n.contentView.apply(app, new FrameLayout(app));
        return ((TextView) v.findViewById(R.id.play_title)).getText().toString();
    }
}
