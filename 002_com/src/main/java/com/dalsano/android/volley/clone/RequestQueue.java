/*
 * Runs each added request on a fixed pool of four threads. The network performs the request, the
 * request parses the response on that same thread, and the delivery hands either the result or the
 * VolleyError to the main thread.
 */
package com.dalsano.android.volley.clone;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A request dispatch queue: runs each request on a network thread and delivers the result.
 * 请求队列，在网络线程执行请求，再通过ResponseDelivery分发结果
 */
public class RequestQueue {

    /** 网络线程数 */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    private final Network mNetwork;
    private final ResponseDelivery mDelivery;
    private final ExecutorService mDispatchers =
            Executors.newFixedThreadPool(DEFAULT_NETWORK_THREAD_POOL_SIZE);

    public RequestQueue(Network network, ResponseDelivery delivery) {
        mNetwork = network;
        mDelivery = delivery;
    }

    /** 加入请求队列 */
    public <T> Request<T> add(final Request<T> request) {
        mDispatchers.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkResponse networkResponse = mNetwork.performRequest(request);
                    // Parsing happens on the pool thread, so only delivery touches the main
                    // thread.
                    mDelivery.postResponse(request, request.parseNetworkResponse(networkResponse));
                } catch (VolleyError error) {
                    // Only VolleyError is caught; any other exception from parsing ends the task
                    // without a delivery.
                    mDelivery.postError(request, error);
                }
            }
        });
        // Returns at once; the result arrives later through the listeners.
        return request;
    }
}
