/*
 * A request whose body is decoded to a String on the network thread and handed to a listener on
 * the delivery thread.
 */
package com.dalsano.android.volley.clone;

import java.nio.charset.Charset;

/**
 * A request for retrieving the response body as a String, read as UTF-8.
 * 以字符串形式返回响应数据的请求
 */
public class MyStringRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    public MyStringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Decodes as UTF-8 whatever charset the headers name, and passes a null cache entry.
        return Response.success(new String(response.data, Charset.forName("UTF-8")), null);
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener would throw here; only the error listener is null-checked in Request.
        mListener.onResponse(response);
    }
}
