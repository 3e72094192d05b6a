package mk.app.service.conn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mk.app.service.network.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicWebApiTest {
    private final List<String> results = new ArrayList<String>();
    /**
     * Two requests can run at once; poolRefusesDuplicatesAndOverflowUntilTasksEnd fills it.
     */
    private final BasicWebApi api = new BasicWebApi(2);
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private BaseHttpRequestHandler handler(int requestCode) {
        return new BaseHttpRequestHandler(requestCode) {
            public void onSuccess(String result) { results.add("ok " + result); }
            public void onFail(String statusCode, String body) { results.add("fail " + statusCode + " " + body); }
        };
    }

    private <T extends BaseRequest> T at(T request, int port) {
        request.setHostName("127.0.0.1");
        request.setPort(port);
        return request;
    }

    private String send(BaseRequest request, int requestCode) throws InterruptedException {
        // openConnection returns at once; the outcome arrives later through the handler.
        assertEquals(BasicWebApi.RESULT_OK, api.openConnection(at(request, server.port()), handler(requestCode)));
        return await();
    }

    private String await() throws InterruptedException {
        // Handler calls are posted to the main looper, so it is idled while waiting, for up to 20
        // s; remove(0) throws if nothing arrived.
        for (long end = System.currentTimeMillis() + 20000; results.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(5))
            shadowOf(Looper.getMainLooper()).idle();
        return results.remove(0);
    }

    private String lastType() {
        String last = server.requests.get(server.requests.size() - 1);
        // Takes the text between the first space after index 5 and either ';' or the last space,
        // so it depends on how LoopbackServer records a request.
        return last.substring(last.indexOf(' ', 5) + 1, last.indexOf(';') > 0 ? last.indexOf(';') : last.lastIndexOf(' '));
    }

    @Test
    public void getAndPostsReachTheServer() throws Exception {
        Map<String, String> payload = new LinkedHashMap<String, String>();
        payload.put("name", "a b&c");
        payload.put("page", "2");
        GetRequest get = new GetRequest(server.url("/items"));
        api.setGetParams(get, payload);
        // Values are form-encoded (space as '+', '&' as %26) in insertion order; the trailing
        // space is the empty body a GET echoes.
        assertEquals("ok GET /items?name=a+b%26c&page=2 ", send(get, 1));

        PostRequest form = new PostRequest(server.url("/form"));
        api.setPostParams(form, payload);
        assertEquals("ok POST /form name=a+b%26c&page=2", send(form, 1));
        assertEquals("application/x-www-form-urlencoded", lastType());

        PostRequest json = new PostRequest(server.url("/json"));
        api.setPostJson(json, "{\"a\":1}");
        assertEquals("ok POST /json {\"a\":1}", send(json, 2));
        assertEquals("application/json", lastType());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("file body".getBytes("UTF-8"));
        out.close();
        PostRequest upload = new PostRequest(server.url("/file"));
        upload.addFileParams(file.getPath());
        assertEquals("ok POST /file file body", send(upload, 3));

        PostRequest bytes = new PostRequest(server.url("/bytes"));
        bytes.addByteArrayParam(new byte[] {'x', 'y'});
        assertEquals("ok POST /bytes xy", send(bytes, 4));
        assertEquals("application/octet-stream", lastType());
    }

    @Test
    public void statusCodesDecideSuccessOrFailure() throws Exception {
        // 204 counts as success, with an empty result.
        assertEquals("ok ", send(new GetRequest(server.url("/status/204")), 1));
        // A non-2xx status goes to onFail with the code and the echoed body.
        assertEquals("fail 404 GET /status/404 ", send(new GetRequest(server.url("/status/404")), 1));
        assertEquals("fail 500 POST /status/500 ", send(new PostRequest(server.url("/status/500")), 1));
        int closedPort = server.port();
        server.stop();
        api.openConnection(at(new GetRequest("http://127.0.0.1:" + closedPort + "/"), closedPort), handler(1));
        // A refused connection reports status "0" and an empty body.
        assertEquals("fail 0 ", await());
    }

    @Test
    public void poolRefusesDuplicatesAndOverflowUntilTasksEnd() throws Exception {
        ServerSocket stall = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1")); // accepts, never answers
        String url = "http://127.0.0.1:" + stall.getLocalPort() + "/";
        assertEquals(BasicWebApi.RESULT_OK, api.openConnection(at(new GetRequest(url), stall.getLocalPort()), handler(1)));
        // A second request with a running request code is refused; code 2 is accepted.
        assertEquals(BasicWebApi.RESULT_ALREADY_RUNNING, api.openConnection(at(new GetRequest(url), stall.getLocalPort()), handler(1)));
        assertEquals(BasicWebApi.RESULT_OK, api.openConnection(at(new GetRequest(url), stall.getLocalPort()), handler(2)));
        // A third distinct request is refused while two are running.
        assertEquals(BasicWebApi.RESULT_POOL_FULL, api.openConnection(at(new GetRequest(url), stall.getLocalPort()), handler(3)));
        // A null request is refused before the pool is checked for space.
        assertEquals(BasicWebApi.RESULT_EMPTY_REQUEST, api.openConnection(null, handler(4)));
        // Closing the stalled socket fails both pending requests with status 0 and frees their
        // slots.
        stall.close();
        assertEquals("fail 0 ", await());
        assertEquals("fail 0 ", await());
        assertEquals(0, api.getRunningTasksInPool());
        // The pool takes requests again once its tasks have ended.
        assertEquals("ok GET / ", send(new GetRequest(server.url("/")), 1));
    }
}
