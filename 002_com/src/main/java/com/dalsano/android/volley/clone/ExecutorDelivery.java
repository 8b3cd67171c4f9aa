/*
 * Hands results from the network threads to the thread of the Handler it was built with. Each post
 * wraps the work in a Runnable that calls the request's deliverResponse or deliverError there,
 * then an optional follow-up. Errors are turned into a failed Response, so both kinds take the
 * same path.
 */
package com.dalsano.android.volley.clone;

import android.os.Handler;

/**
 * Delivers responses and errors on the thread of the given Handler (the main thread).
 * 在Handler所在线程（主线程）分发结果
 */
public class ExecutorDelivery implements ResponseDelivery {
    private final Handler mHandler;

    public ExecutorDelivery(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(final Request<?> request, final Response<?> response,
            final Runnable runnable) {
        mHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // The cast is unchecked because the type argument is erased; the result came from
                // this request's own parseNetworkResponse.
                if (response.isSuccess()) {
                    ((Request<Object>) request).deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
                // The follow-up runs after delivery, on the same thread.
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        postResponse(request, Response.error(error));
    }
}
