package mk.app.service.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mk.app.service.data.FileCacheManager;
import mk.app.service.network.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyDownloadRequest.class)
public class MediaBufferTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    /**
     * Each callback is recorded as one string, so a test can check the whole order of events with
     * a single assertion. The "ready" entry also records whether the cached file existed when the
     * callback ran.
     */
    private final MediaBuffer.MeidaPrepareEventListener listener = new MediaBuffer.MeidaPrepareEventListener() {
        public void onMediaIsReady(String URL, Uri uri, int mediaIndex) { events.add("ready " + mediaIndex + " " + new File(uri.getPath()).exists()); }
        public void onMediaIsDownloaing(String URL, int progress, int mediaIndex) { events.add("loading " + mediaIndex + " " + progress); }
        public void onMediaPrepareFail(String URL, int mediaIndex) { events.add("failed " + mediaIndex); }
    };
    private ShadowDownloadManager downloads;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Both singletons are cleared so each test starts with an empty queue and a new cache
        // manager.
        ReflectionHelpers.setStaticField(MediaBuffer.class, "mInstance", null); // new process
        ReflectionHelpers.setStaticField(FileCacheManager.class, "sInstance", null);
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so that a later test does not aim at this test's stopped server.
        System.clearProperty("media.controller.host");
    }

    /** Plays the system's download service: fetches each new request into its destination and broadcasts the end. */
    private void runDownloads() throws Exception {
        // Ids are scanned from 0, and ids with no request are skipped. The request count is read
        // again on every round, so a request enqueued when an earlier one ends is handled in the
        // same call.
        for (long id = 0, seen = 0; seen < downloads.getRequestCount(); id++) {
            if (downloads.getRequest(id) == null)
                continue;
            seen++;
            ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
            // Requests that have already ended are skipped, so a second pass does not fetch them
            // again.
            if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL || request.getStatus() == DownloadManager.STATUS_FAILED)
                continue;
            HttpURLConnection http = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            // Any status other than 200 counts as failed, and no file is written for it.
            request.setStatus(http.getResponseCode() == 200 ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            if (http.getResponseCode() == 200) {
                File file = new File(request.getDestination().getPath());
                file.getParentFile().mkdirs();
                InputStream in = http.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                // The body is written back as UTF-8 text, which holds only because the test server
                // always replies with text.
                out.write(LoopbackServer.read(in).getBytes("UTF-8"));
                out.close();
                in.close();
            }
            // The broadcast is sent for failures too, so the buffer hears of both outcomes.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Idling runs the receiver before the next request is fetched, so downloads end one at
            // a time in id order.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void controllerImagesAreDownloadedIntoTheCache() throws Exception {
        System.setProperty("media.controller.host", server.url(""));
        new MediaController(app);
        assertEquals(3, downloads.getRequestCount()); // at most three downloads at once
        runDownloads();
        // Seven fetches with only three started at first means each completion started the next
        // waiting download.
        assertEquals(7, server.requests.size());
        ArrayList<HashMap<String, String>> queue = MediaBuffer.instance().getMediaQueue();
        assertEquals(7, queue.size());
        for (HashMap<String, String> media : queue) {
            String url = media.get(MediaBuffer.KEY_URL);
            assertTrue(url, url.startsWith(server.url("/")));
            Uri cached = MediaBuffer.instance().getMediaUri(url, MediaBuffer.MIME_IMAGE);
            // The server's reply, and so the cached file, is "GET <path> " with an empty body
            // after the space.
            assertEquals("GET " + url.substring(server.url("").length()) + " ", LoopbackServer.read(new FileInputStream(cached.getPath())));
        }
    }

    @Test
    public void listenerHearsProgressReadinessAndFailure() throws Exception {
        MediaBuffer buffer = MediaBuffer.instance();
        buffer.init(app);
        buffer.setEventListener(listener);
        buffer.start();
        String clip = server.url("/clip"), missing = server.url("/status/404");
        assertEquals(0, buffer.addQueueMedia(clip, MediaBuffer.MIME_VIDEO, "clip", true));
        assertEquals(1, buffer.addQueueMedia(missing, MediaBuffer.MIME_IMAGE, "missing", true));
        // A URL already in the queue and an empty URL are both refused with -1.
        assertEquals(-1, buffer.addQueueMedia(clip, MediaBuffer.MIME_VIDEO, "again", true));
        assertEquals(-1, buffer.addQueueMedia("", MediaBuffer.MIME_VIDEO, "empty", true));
        // There is no Uri until the download has ended.
        assertNull(buffer.getMediaUri(clip, MediaBuffer.MIME_VIDEO));
        runDownloads();
        // Both entries report progress 0 before either download ends, and the 404 entry reports
        // failure.
        assertEquals("[loading 0 0, loading 1 0, ready 0 true, failed 1]", events.toString());
        assertTrue(buffer.getMediaUri(clip, MediaBuffer.MIME_VIDEO).getPath().endsWith(FileCacheManager.md5(clip) + ".mp4"));
        assertNull(buffer.getMediaUri(missing, MediaBuffer.MIME_IMAGE));

        buffer.finish();
        // The poll below gives finish up to 200 × 50 ms = 10 s to remove the download folder.
        File folder = new File(FileCacheManager.instance().getDownloadPath());
        for (int i = 0; i < 200 && folder.exists(); i++)
            Thread.sleep(50);
        assertFalse(folder.exists());
    }

    @Test
    public void aDownloadEndingAfterItsEntryWasRemovedReachesNoOtherEntry() throws Exception {
        MediaBuffer buffer = MediaBuffer.instance();
        buffer.init(app);
        buffer.setEventListener(listener);
        buffer.start();
        String first = server.url("/first"), second = server.url("/second");
        buffer.addQueueMedia(first, MediaBuffer.MIME_IMAGE, "first", true);
        buffer.addQueueMedia(second, MediaBuffer.MIME_IMAGE, "second", true);
        // Once first is removed, second moves to index 0. The "ready 0" below is second's, and
        // first's own completion must not be reported against it.
        buffer.removeQueueMedia(first);
        runDownloads();
        assertEquals("[loading 0 0, loading 1 0, ready 0 true]", events.toString());
        // Image entries are cached with ".jpg" and video entries with ".mp4".
        assertTrue(buffer.getMediaUri(second, MediaBuffer.MIME_IMAGE).getPath().endsWith(FileCacheManager.md5(second) + ".jpg"));
    }
}
