package com.dalsano.android.volley.clone;

/**
 * Indicates that the server did not respond to a request in time
 * 超时错误，继承VolleyError
 */
public class TimeoutError extends VolleyError {
    /**
     * Carries no response; only the type tells a timeout apart.
     */
    public TimeoutError() {
        super();
    }
}
