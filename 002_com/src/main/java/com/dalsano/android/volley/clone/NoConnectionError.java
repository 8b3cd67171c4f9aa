package com.dalsano.android.volley.clone;

/**
 * Indicates that there was a network error when performing the request.
 * 未连接错误，扩展NetworkError，表明网络错误
 */
public class NoConnectionError extends NetworkError {
	/**
	 * Subtype of NetworkError, so NetworkError handlers also catch it.
	 */
	public NoConnectionError() {
		super();
	}

	public NoConnectionError(Throwable reason) {
		super(reason);
	}
}
