/*
 * Base of the network errors; it keeps the response that caused it when there was one.
 */
package com.dalsano.android.volley.clone;

/**
 * Exception style class encapsulating Volley errors.
 * 所有网络错误的基类
 */
public class VolleyError extends Exception {
    /**
     * Only the response constructor sets this; the others leave it null.
     */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
