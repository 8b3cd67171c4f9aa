/*
 * Base for requests. It holds the method index, the URL and the error listener, plus a retry
 * policy of its own that the network consults on timeouts and the HTTP stack reads for its
 * timeouts. Subclasses parse the raw response on a network thread and deliver the typed result.
 */
package com.dalsano.android.volley.clone;

import java.util.Collections;
import java.util.Map;

/**
 * Base class for all network requests.
 * 网络请求的基类，T为解析后的响应类型
 */
public abstract class Request<T> {

    /** 请求方法，0: GET */
    private final int mMethod;

    /** 请求地址 */
    private final String mUrl;

    /** 错误回调 */
    private final Response.ErrorListener mErrorListener;

    /** 重试策略 */
    private final RetryPolicy mRetryPolicy = new DefaultRetryPolicy();

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /** 额外的请求头 */
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Subclasses may override this to add headers; HurlStack copies these first, so extra
        // headers passed to it win on equal names.
        return Collections.emptyMap();
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /** 当前的超时时间 */
    public final int getTimeoutMs() {
        // Reads the policy's current value, so the attempt after a retry uses the grown timeout.
        return mRetryPolicy.getCurrentTimeout();
    }

    /** 在网络线程解析响应数据 */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** 在主线程分发解析好的数据 */
    protected abstract void deliverResponse(T response);

    /** 在主线程分发错误 */
    public void deliverError(VolleyError error) {
        // With a null listener the error is dropped.
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
