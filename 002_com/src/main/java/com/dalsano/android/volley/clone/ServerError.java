package com.dalsano.android.volley.clone;

/**
 * Indicates that the server responded with an error.
 * 服务端错误
 */
public class ServerError extends VolleyError {
	/**
	 * Parent of ClientError, so catching ServerError also covers client errors.
	 */
	public ServerError(NetworkResponse response) {
		super(response);
	}

	public ServerError() {
		super();
	}
}
