package com.dalsano.android.volley.clone;

/**
 * Indicates that there was a network error when performing the request.
 * 网络错误
 */
public class NetworkError extends VolleyError {
    public NetworkError() {
        super();
    }

    /**
     * Carries the IOException raised after a status line had been read.
     */
    public NetworkError(Throwable cause) {
        super(cause);
    }
}
