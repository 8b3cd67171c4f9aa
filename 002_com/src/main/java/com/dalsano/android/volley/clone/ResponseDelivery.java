package com.dalsano.android.volley.clone;

/**
 * Delivers responses and errors.
 * 分发请求解析后的Response data和Error
 */
public interface ResponseDelivery {

    /** 解析Request的Response成功 */
    public void postResponse(Request<?> request, Response<?> response);

    /** 解析Request的Response成功，附带Runnable */
    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    /** 解析Request的Response失败 */
    public void postError(Request<?> request, VolleyError error);
}
