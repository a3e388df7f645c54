package com.valleren.zq;

import com.valleren.core.http.OkHttpClientImpl;

import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's server for the tests, on this machine at the address the build gives ServerConfig
 * (system property valleren.server): answers each path with the JSON a test sets, "{}" otherwise,
 * and keeps every request it got.
 */
public final class FakeServer {
    private static MockWebServer server;
    private static final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private static final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();

    private FakeServer() {
    }

    /** Starts the server once and forgets the answers and requests of earlier tests. */
    public static synchronized void start() throws Exception {
        answers.clear();
        requests.clear();
        if (server != null) {
            return;
        }
        URI uri = URI.create(System.getProperty("valleren.server"));
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getPath();
                int query = path.indexOf('?');
                String answer = answers.get(query < 0 ? path : path.substring(0, query));
                return new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody(answer == null ? "{}" : answer);
            }
        });
        server.start(InetAddress.getByName(uri.getHost()), uri.getPort());
    }

    /** The JSON the server answers to a path such as "/account/login". */
    public static void answer(String path, String json) {
        answers.put(path, json);
    }

    /** Runs the main looper until the app has sent a request to the path (5 s at most), and returns it. */
    public static RecordedRequest await(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (RecordedRequest request : requests) {
                if (request.getPath().startsWith(path)) {
                    settle();
                    return request;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no request to " + path + "; got " + paths());
    }

    /**
     * Waits (5 s at most) until the app's HTTP client has no call in flight, so every answer has
     * been handed to the main thread, and runs the main thread; a callback may send the next request.
     */
    public static void settle() throws InterruptedException {
        okhttp3.Dispatcher calls = OkHttpClientImpl.getInstance().getClient().dispatcher();
        long end = System.currentTimeMillis() + 5000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
            quiet = calls.runningCallsCount() == 0 ? quiet + 1 : 0;
        }
    }

    private static String paths() {
        StringBuilder sb = new StringBuilder();
        for (RecordedRequest request : requests) {
            sb.append(request.getPath()).append(' ');
        }
        return sb.toString();
    }
}
