package com.dalsano.android.volley.clone;

/**
 * Retry policy for a request.
 * 获得当前超时时间和重试次数
 */
public interface RetryPolicy {

    /** 获得当前请求的超时时间 */
    public int getCurrentTimeout();

    /** 获得当前请求的重试次数 */
    public int getCurrentRetryCount();

    /** 
     * 准备重试，不能重试时抛出VolleyError
     */
    public void retry(VolleyError error) throws VolleyError;
}
