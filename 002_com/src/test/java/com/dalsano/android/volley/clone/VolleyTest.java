/*
 * Exercises the request queue against a local HttpServer whose request path names the status to
 * answer with. It checks that listeners run on the main thread, that statuses and refused
 * connections map to the right error classes, and that a hanging server ends in TimeoutError after
 * exactly two attempts. Each get adds one request and waits until a listener has recorded
 * something.
 */
package com.dalsano.android.volley.clone;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.dalsano.android.volley.clone.toolbox.Volley;
import com.dalsano.pay.Results;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clone under RM_Pay, against a local server: /200, /404, /503 answer so; /slow never in time. */
@RunWith(RobolectricTestRunner.class)
public class VolleyTest {
    /**
     * Counts requests the server saw, retries included.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Written by listeners and read by the test, so a thread-safe list is used.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<Object>();
    private HttpServer server;
    private RequestQueue queue;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor keeps a sleeping /slow handler from blocking the retry's connection.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                // The path without its leading slash, such as "404", is both the status and the
                // switch for the slow case.
                String status = exchange.getRequestURI().getPath().substring(1);
                if (status.equals("slow")) {
                    try {
                        // Ten seconds outlasts both attempts, 2500 ms and then 5000 ms, so each
                        // attempt times out.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Every status gets the same UTF-8 body, which checks MyStringRequest's decoding.
                byte[] body = "支付成功".getBytes("UTF-8");
                exchange.sendResponseHeaders(Integer.parseInt(status), body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** What reaches the listeners, or a note that it came off the main thread. */
    private Object get(String url) throws InterruptedException {
        // Method 0 is GET.
        queue.add(new MyStringRequest(0, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A marker replaces the answer when delivery is off the main thread, so the
                // assertions would fail.
                answers.add(onMainThread() ? response : "off the main thread");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                answers.add(onMainThread() ? error : "off the main thread");
            }
        }));
        // Waits until a listener has added an entry; removing it leaves the list empty for the
        // next get.
        Results.idleUntil(answers);
        return answers.remove(0);
    }

    private static boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void answersArriveOnTheMainThread() throws Exception {
        assertEquals("支付成功", get(url("/200")));
    }

    @Test
    public void errorsByStatusAndConnection() throws Exception {
        // Error listeners record the VolleyError itself, so its class shows the mapping: 404 to
        // ClientError, 503 to ServerError.
        assertEquals(ClientError.class, get(url("/404")).getClass());
        assertEquals(ServerError.class, get(url("/503")).getClass());
        // Binding and closing a socket frees a port with nothing listening, so the connection is
        // refused before any response, giving NoConnectionError.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals(NoConnectionError.class,
                get("http://127.0.0.1:" + closed.getLocalPort() + "/200").getClass());
    }

    @Test
    public void timesOutAfterTheRetries() throws Exception {
        assertEquals(TimeoutError.class, get(url("/slow")).getClass());
        // One first try plus one retry, as DefaultRetryPolicy allows a single retry.
        assertEquals(2, hits.get());
    }
}
