package com.dalsano.android.volley.clone;

/**
 * Encapsulates a parsed response for delivery.
 * 解析好的Response数据，包含结果数据或错误信息
 */
public class Response<T> {

    /** 成功响应时的回调 */
    public interface Listener<T> {
        /** Called when a response is received. */
        public void onResponse(T response);
    }

    /** 错误响应时的回调 */
    public interface ErrorListener {
        /**
         * Called when an error has occurred.
         */
        public void onErrorResponse(VolleyError error);
    }

    /** 成功响应成功数据 */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        // The error stays null, so isSuccess reports true even when result is null.
        return new Response<T>(result, cacheEntry);
    }

    /** 错误时的数据 */
    public static <T> Response<T> error(VolleyError error) {
        // Error responses carry no result and no cache entry.
        return new Response<T>(error);
    }

    /** 结果数据 */
    public final T result;

    /** Cache metadata for this response, or null for an error response. */
    public final Cache.Entry cacheEntry;

    /** 错误信息 */
    public final VolleyError error;

    /** Whether this response is an intermediate one. */
    public boolean intermediate = false;

    /** Returns whether this response is considered successful. */
    public boolean isSuccess() {
        // Success depends only on error; a null result still counts as success.
        return error == null;
    }
    
    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }
    
    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

}
