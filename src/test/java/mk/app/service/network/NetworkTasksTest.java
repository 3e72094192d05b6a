package mk.app.service.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import mk.app.service.pic.TaskResultCallBack;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<String>();
    private LoopbackServer server;
    private String closed;

    private final TaskResultCallBack callback = new TaskResultCallBack() {
        public void taskFinished(Object resp) { }
        public void taskFinishedForId(String taskType, int jobID, Object resp) { results.add(taskType + " " + jobID + " " + resp); }
        public void taskFinishedForId(String taskType, Object jobID) { }
    };

    @Before
    public void setUp() throws Exception {
        // This URL points at a server that has already stopped, so connecting to it fails.
        LoopbackServer gone = new LoopbackServer();
        closed = gone.url("/gone");
        gone.stop();
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File file(String name) {
        return new File(app.getCacheDir(), name);
    }

    @Test
    public void tasksFetchPostAndSave() throws Exception {
        HttpTask post = new HttpTask(app, "post", 7, HttpTask.METHOD_POST);
        post.setTargetURL(server.url("/api"), null, "UTF-8");
        // Expected form body below: the non-ASCII name is sent as its UTF-8 bytes percent-encoded,
        // and the space as "+".
        post.setHeaders(new Header[] {new BasicHeader("name", "\u5f35 san"), new BasicHeader("pwd", "1")});
        post.setCallBack(callback);
        post.start();
        post.join();
        // The server's reply has no trailing newline; the "\n" in this expected string comes from
        // the task, not the server.
        assertEquals("[post 7 POST /api name=%E5%BC%B5+san&pwd=1\n]", results.toString());
        assertEquals(post.Stop, post.getTaskState());

        HttpFileTask page = new HttpFileTask(app, "file", 8);
        page.setTargetURL(server.url("/page"), null, null);
        page.setOutputAsFile(file("page.txt").getPath());
        page.start();
        page.join();
        // An empty request body leaves only a trailing space after the path.
        assertEquals("GET /page ", LoopbackServer.read(new FileInputStream(file("page.txt"))));
        assertFalse(page.isRunning() || page.isPaused());

        HttpSimpleTask simple = new HttpSimpleTask(app, "simple", 9, HttpSimpleTask.METHOD_GET);
        simple.setTargetURL(server.url("/simple"), null, null);
        simple.start();
        simple.join();
        assertEquals(simple.Stop, simple.getTaskState());

        HttpRequestThread thread = new HttpRequestThread(server.url("/thread"), 2000, "GET");
        thread.start();
        thread.join();
        assertEquals(200, thread.getResponseCode());
        assertEquals("GET /thread ", thread.getResult());
        assertEquals(0, thread.getStatus());

        FileDownloadTask download = new FileDownloadTask(app, "dl");
        download.setDownloadJob(server.url("/dl"), file("dl.bin").getPath(), new Intent("downloaded"));
        download.start();
        download.join();
        assertTrue(download.getDownloadJobResult());
        assertEquals("GET /dl ", LoopbackServer.read(new FileInputStream(file("dl.bin"))));
        // The intent given to setDownloadJob is broadcast once the file is saved.
        assertEquals("downloaded", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Five tasks ran, so five requests should have reached the server.
        assertEquals(5, server.requests.size());
    }

    @Test
    public void failuresAreReported() throws Exception {
        HttpTask get = new HttpTask(app, "get", 1, HttpTask.METHOD_GET);
        get.setTargetURL(closed, null, null);
        get.setCallBack(callback);
        get.start();
        get.join();
        // A failed request still calls back, with null as the result.
        assertEquals("[get 1 null]", results.toString());

        HttpFileTask page = new HttpFileTask(app, "file", 2);
        page.setTargetURL(closed, null, null);
        page.setOutputAsFile(file("none.txt").getPath());
        page.start();
        page.join();
        // A failed file task is left paused rather than stopped.
        assertTrue(page.isPaused());

        HttpSimpleTask simple = new HttpSimpleTask(app, "simple", 3, HttpSimpleTask.METHOD_GET);
        simple.setTargetURL(closed, null, null);
        simple.start();
        simple.join();
        assertEquals(simple.Paused, simple.getTaskState());

        HttpRequestThread thread = new HttpRequestThread(server.url("/status/404"), 2000, "GET");
        thread.start();
        thread.join();
        assertEquals(404, thread.getResponseCode());
        // On a 404 the response code is still reported, but the result is null and the status is
        // -1.
        assertNull(thread.getResult());
        assertEquals(-1, thread.getStatus());

        FileDownloadTask download = new FileDownloadTask(app, "dl");
        download.setDownloadJob(closed, file("none.bin").getPath(), new Intent("downloaded"));
        download.start();
        download.join();
        assertFalse(download.getDownloadJobResult());
        // A failed download sends no broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
