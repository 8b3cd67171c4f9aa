package com.dalsano.android.volley.clone;

/**
 * Indicates that there was an error with the request.
 * 客户端请求错误
 */
public class ClientError extends ServerError {
	/**
	 * Subclass of ServerError, so handlers that catch ServerError also receive client errors.
	 */
	public ClientError(NetworkResponse response) {
		super(response);
	}
	
	public ClientError() {
		super();
	}
}
